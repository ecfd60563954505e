/*
 * Shows the user's daily step goal and sleep goal, lets each be edited in a picker dialog, and
 * saves both to the app's preferences when Done is tapped. After saving, the activity opens a
 * share dialog. It answers that dialog's callbacks by opening Twitter or LINE with a text message,
 * by opening FacebookActivity, or by building a JPEG from a goal layout and handing it to the
 * system share chooser. The JPEG is written to a fixed external path and registered in MediaStore,
 * and onDestroy removes both. The goal values live in three protected fields that the dialogs read
 * and update until Done commits them.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.NetWorkUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.common.Consts;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.FbFlag;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;
import jp.co.velbemex.android.elefit_fujitsu.fragment.dialog.SettingSleepGoalDialogFragment;
import jp.co.velbemex.android.elefit_fujitsu.fragment.dialog.SettingStepsGoalDialogFragment;
import jp.co.velbemex.android.elefit_fujitsu.fragment.dialog.ShareGoalDialogFragment;

/**
 * 目標設定画面
 *
 * イベント処理クラス
 *
 */
public class BaseGoalSettingActivity extends AppBaseActivity implements SettingStepsGoalDialogFragment.StepsGoalDialogListener
													  , SettingSleepGoalDialogFragment.SleepGoalDialogListener
													  , ShareGoalDialogFragment.ShareGoalDialogListener{

	private LinearLayout headerLayout;
	private TextView titleView;
	private Button backButton;
	private TextView saveButton;

	private TextView stepsText;
	private TextView sleepText;
	private SettingStepsGoalDialogFragment stepsGoalDialogFragment;
	private SettingSleepGoalDialogFragment sleepGoalDialogFragment;
	/**
	 * Set to the current instance in onCreate; the static addImageAsApplication uses it to reach a
	 * ContentResolver, so that method relies on an instance having been created first.
	 */
	private static Context context;
	/**
	 * Working copies of the goals: the dialogs read and change these, and they reach
	 * SharedPreferences only when the Done button is pressed.
	 */
	protected int currentSteps = 0;
	protected int currentSleepHour = 0;
	protected int currentSleepMinute = 0;
	private ShareGoalDialogFragment shareGoalDialogFragment;
	private SharedPreferences sp;

	/**
	 * The shared image always has this name in PATH, so each new share overwrites the last image
	 * and onDestroy knows exactly which file and MediaStore row to remove.
	 */
	private static final String FILE_NAME = "goal_declare.jpg";
	private static final String TAG = GoalSettingActivity.class.getSimpleName();
	private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final String PATH =  Environment.getExternalStorageDirectory().toString() + "/VELBEMEX/SHARE";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_goal_setting);
		sp = getSharedPreferences(
				ElefitPreference.ELEFIT_PREFERENCE.name(), MODE_PRIVATE);

		// Starts from the saved goals, or from the Consts defaults when nothing has been stored
		// yet.
		currentSteps = sp.getInt(ElefitPreference.STEPS_GOAL.name(), Consts.DEFAULT_STEPS_GOAL);
		currentSleepHour = sp.getInt(ElefitPreference.SLEEP_GOAL_HOUR.name(), Consts.DEFAULT_SLEEP_HOUR_GOAL);
		currentSleepMinute = sp.getInt(ElefitPreference.SLEEP_GOAL_MINUTE.name(), Consts.DEFAULT_SLEEP_MINUTE_GOAL);


		// The three dialogs are created once and reused; each click replaces the dialog's
		// arguments before showing it.
		shareGoalDialogFragment = new ShareGoalDialogFragment();
		stepsGoalDialogFragment = new SettingStepsGoalDialogFragment();
		sleepGoalDialogFragment = new SettingSleepGoalDialogFragment();


		stepsText = findViewById(R.id.goalSetting_textView_steps);
		stepsText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isClickEvent is a shared guard against repeated taps; every handler here checks
				// it, and the delayed runnable clears it again after 200 ms.
				if (!isClickEvent) {
					isClickEvent = true;


					Bundle args = new Bundle();
					// The steps dialog works in thousands, so 8000 steps is passed as 8 and 7500
					// as 7 by integer division; a goal of 0 is sent as 1 instead.
					if (currentSteps != 0) {
						args.putInt(ParamsKey.GOAL_STEPS.name(), (currentSteps / 1000));
					} else {
						args.putInt(ParamsKey.GOAL_STEPS.name(), 1);
					}
					stepsGoalDialogFragment.setArguments(args);
					stepsGoalDialogFragment.show(getFragmentManager(), TAG);

					//連打防止タイマー実行
					Runnable run = new Runnable() {
						@Override
						public void run() {
							isClickEvent = false;
						}
					};
					new Handler().postDelayed(run, 200);
				}
			}
		});
		showSteps();

		sleepText = findViewById(R.id.goalSetting_textView_sleep);
		sleepText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClickEvent) {
					isClickEvent = true;

					Bundle args = new Bundle();
					args.putInt(ParamsKey.GOAL_SLEEP_HOUR.name(), currentSleepHour);
					// The sleep dialog counts minutes in 15-minute steps, so 45 minutes is passed
					// as index 3 and 0 stays 0.
					args.putInt(ParamsKey.GOAL_SLEEP_MINUTE.name(), (currentSleepMinute == 0 ? currentSleepMinute : (currentSleepMinute / 15)));
					sleepGoalDialogFragment.setArguments(args);
					sleepGoalDialogFragment.show(getFragmentManager(), TAG);

					//連打防止タイマー実行
					Runnable run = new Runnable() {
						@Override
						public void run() {
							isClickEvent = false;
						}
					};
					new Handler().postDelayed(run, 200);
				}
			}
		});
		showSleep();

		headerLayout = findViewById(R.id.view_header);
		titleView = findViewById(R.id.text_header_title);
		titleView.setText(getString(R.string.view_title_goal_setting));

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(backListener);

		saveButton = findViewById(R.id.btn_ok);
		saveButton.setOnClickListener(saveListener);
		saveButton.setText(getString(R.string.header_btn_done));

		setViewColor();
		// Walks the whole layout tree from the root so every text view gets its size adjusted once
		// the views are set up.
		fixFontSize(findViewById(R.id.goalSetting_rootLayout));
	}

	public void setButtonText(String txt){
		saveButton.setText(txt);
	}

	/**
	 * 各画面の表示色を設定します。
	 */
	private void setViewColor() {
		int header = getResources().getColor(R.color.theme_header);
		int blue = getResources().getColor(R.color.theme_text_blue_1);

		headerLayout.setBackgroundColor(header);

		sleepText.setTextColor(blue);
		stepsText.setTextColor(blue);

	}

	/**
	 * ヘッダーの戻るクリックイベントです。
	 */
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClickEvent) {
				isClickEvent = true;
				// The guard is not cleared here because the activity is finishing.
				finish();
			}
		}
	};

	/**
	 * ヘッダーの完了クリックイベントです。目標を保存し、シェアダイアログを表示します。
	 */
	private OnClickListener saveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClickEvent) {
				isClickEvent = true;
				// The three values are committed one by one before the share dialog opens, so
				// makeSendText and imgCreate, which read the preferences again, see the new goals.
				sp.edit().putInt(ElefitPreference.STEPS_GOAL.name(), currentSteps).commit();
				sp.edit().putInt(ElefitPreference.SLEEP_GOAL_HOUR.name(), currentSleepHour).commit();
				sp.edit().putInt(ElefitPreference.SLEEP_GOAL_MINUTE.name(), currentSleepMinute).commit();
				shareGoalDialogFragment.show(getFragmentManager(), TAG);

				//連打防止タイマー実行
				Runnable run = new Runnable() {
					@Override
					public void run() {
						isClickEvent = false;
					}
				};
				new Handler().postDelayed(run, 200);
			}
		}
	};

	/**
     * 目標歩数設定ダイアログ OKボタン押下イベント
     */
	@Override
	public void onStepsGoalPositiveClicked(DialogFragment dialog, int selectSteps) {

	       dialog.dismiss();
	       // Turns the dialog's thousands back into steps, for example 9 becomes 9000; the value
	       // is not saved until Done is pressed.
	       currentSteps = selectSteps * 1000;
	       showSteps();

	}
	protected void showSteps() {

		// Only the exact Japan locale (ja_JP) joins the number and unit with no space; every other
		// locale gets a space, as in "8000 steps".
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			stepsText.setText(String.valueOf(currentSteps) + getString(R.string.unit_steps));
		} else {
			stepsText.setText(String.valueOf(currentSteps) + " " + getString(R.string.unit_steps));
		}
	}
	protected void showSleep() {

		String sleepGoalText = null;
		// For 7 hours 30 minutes the Japanese form is "7" + unit_hour + "30" + unit_minute; the
		// minute part is left out whenever it is 0.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			sleepGoalText = currentSleepHour + getString(R.string.unit_hour);
			if(currentSleepMinute != 0) {
				sleepGoalText += currentSleepMinute + getString(R.string.unit_minute);
			}
		} else {
			sleepGoalText = currentSleepHour + " " + getString(R.string.unit_hour);
			if(currentSleepMinute != 0) {
				sleepGoalText += " " + currentSleepMinute + " " + getString(R.string.unit_minute);
			}
		}
		sleepText.setText(sleepGoalText);
	}

	 /**
     * 目標睡眠設定ダイアログ OKボタン押下イベント
     */
	@Override
	public void onSleepGoalPositiveClicked(DialogFragment dialog, int selectHour, int selectMinute) {

		dialog.dismiss();
		currentSleepHour = selectHour;
		// Turns the 15-minute index back into minutes, for example 2 becomes 30.
		currentSleepMinute = selectMinute * 15;
		showSleep();

	}

	/**
	 * フォントサイズを調整する
	 *
	 * @param view
	 */
	private void fixFontSize(View view) {
		if(view instanceof TextView) {
			TextView textView = (TextView)view;
			Util.fixTextViewFontSize(this, textView);
		} else if(view instanceof EditText) {
			EditText editText = (EditText)view;
			Util.fixEditTextFontSize(this, editText);
		} else if(view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton)view;
            Util.fixRadioButtonFontSize(this, radioButton);
        }

		// After the view's own font is adjusted, a ViewGroup is recursed into, child by child, so
		// nested layouts are covered too.
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			int size = vg.getChildCount();
			for(int i = 0; i < size; i++) {
				fixFontSize(vg.getChildAt(i));
			}
		}
	}

	@Override
	public void onDialogCloseClicked(DialogFragment dialog) {

		// Dismisses only if the share dialog is still showing, then hands control to
		// returnActivity.
		if(shareGoalDialogFragment.isVisible()) {
			shareGoalDialogFragment.dismiss();
		}

		returnActivity();
	}

	/**
	 * Does nothing here; it is protected so a subclass can decide what happens after the share
	 * dialog closes.
	 */
	protected void returnActivity() {

	}

	@Override
	protected void onDestroy() {
		try {
			// Removes the share image made by addImageAsApplication, clearing its MediaStore row
			// first so the gallery does not keep an entry for a missing file.
			File fImage = new File(PATH, FILE_NAME);
			if( fImage.exists() ) {
				String[] projection = {BaseColumns._ID, MediaStore.Images.Media.DATA};
				String selection = MediaStore.Images.Media.DATA + " = ?";
				String[] selArgs = {PATH + "/" + FILE_NAME};
				// Finds the MediaStore row whose DATA column equals the full file path;
				// managedQuery ties the cursor to this activity, which is why super.onDestroy
				// comes last.
				Cursor c = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selArgs, null);
				if(c.getCount() != 0) {
					c.moveToFirst();
					long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
					Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					getContentResolver().delete(deleteUri, null, null);
				}
				fImage.delete();
			}
			// ファイルを参照
			File fDir = new File(PATH);
			// File.delete succeeds on a directory only when it is empty, so the folder stays if
			// anything else is still in it; errors in this cleanup are swallowed so that
			// super.onDestroy still runs.
			if( fDir.exists() && fDir.isDirectory() ) {
				// ディレクトリを削除
				fDir.delete();
			}
		} catch (Exception e) { }
		// Last, so that it also closes the managed cursor above
		super.onDestroy();
	}

	/**
     * 画像を外部ストレージに保存し画像の情報を返します。
     *
     * @param cr
     * @param bm
     * @return
     */
    public Uri addImageAsApplication(ContentResolver cr, Bitmap bm) {
        long dateTaken = System.currentTimeMillis();

        // Uses FILE_NAME as both the title and the file name, the current time as the date taken,
        // and the Bitmap path with no raw JPEG bytes.
        return addImageAsApplication(cr, FILE_NAME, dateTaken, PATH, FILE_NAME, bm, null);
    }


    /**
     * 画像を追加します。
     *
     * @param cr
     * @param title
     * @param dateTaken
     * @param directory
     * @param filename
     * @param source
     * @param jpegData
     * @return
     */
    public static Uri addImageAsApplication(ContentResolver cr, String title, long dateTaken, String directory, String filename, Bitmap source, byte[] jpegData) {
        OutputStream outputStream = null;
        String filePath = directory + "/" + filename;
        try {
            File dir = new File(directory);
            // mkdirs also creates any missing parent folders of the VELBEMEX share path.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(directory, filename);
            // An earlier image with the same name is deleted, together with its MediaStore Files
            // row matched by path, before the new one is written, so the index does not point at
            // stale data.
            if (file.exists()) {
                if( file.delete() ) {
                	context.getContentResolver().delete(
                			MediaStore.Files.getContentUri("external"),
                			MediaStore.MediaColumns.DATA + "=?",
                			new String[] { filePath });
                }
            }
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                if (source != null) {
                	// When a Bitmap is given it is written as JPEG at quality 75; only when it is
                	// null are the raw jpegData bytes written as they are.
                	source.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                } else {
                    outputStream.write(jpegData);
                }
            }
        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
            return null;
        } catch (IOException ex) {
            Log.w(TAG, ex);
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                }
            }
        }
        // Any IO failure has already returned null; otherwise the file is registered with its
        // title, display name, date taken, MIME type and path, and the Uri of the inserted row is
        // returned.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        return cr.insert(IMAGE_URI, values);
    }

    /**
     * シェア画面からTwitterの操作をした際に呼び出される処理
     */
	@Override
	public void onDialogTwitterClicked(DialogFragment dialog) {
		String urlString = "http://twitter.com/share?text=" + makeSendText();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

		try {
			// Targets the Twitter app's package first; if it is not installed, startActivity
			// throws ActivityNotFoundException.
			String twitterPackageName = "com.twitter.android";
			intent.setPackage(twitterPackageName);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// ネットワーク接続をしている場合はそのまま進む
			if(NetWorkUtil.isConnected(getApplicationContext())) {
				// Clearing the package lets any app that handles the http share URL, such as a
				// browser, open it, but only when NetWorkUtil reports a connection.
				intent.setPackage(null);
				startActivity(intent);
			} else {
				// ネットワーク未接続の場合
				AlertDialog errDialog = new AlertDialog.Builder(this)
						.setMessage(R.string.text_dialog_message_not_install_network)
						.setPositiveButton(R.string.dialog_btn_ok, null).create();
				errDialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * シェア画面からFacebookの操作をした際に呼び出される処理
	 */
	@Override
	public void onDialogFacebookClicked(DialogFragment dialog) {
		// 次の画面へ遷移
		Intent i = new Intent(getApplicationContext(), FacebookActivity.class);
		// The FB_FLAG extra tells FacebookActivity that the share comes from goal setting.
		i.putExtra(ParamsKey.FB_FLAG.name(), FbFlag.SETTING_GOAL.getId());
		startActivity(i);
	}

	/**
	 * シェア画面からLineの操作をした際に呼び出される処理
	 */
	@Override
	public void onDialogLineClicked(DialogFragment dialog) {
		String packageName = "jp.naver.line.android";
		try {
			// Used only as an installed check: NameNotFoundException means LINE is missing and
			// leads to the not-found dialog.
			getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			Intent sendintent = new Intent();
			sendintent.setAction(Intent.ACTION_VIEW);
			sendintent.setData(Uri.parse("line://msg/text/" + makeSendText()));
			startActivity(sendintent);
		} catch (PackageManager.NameNotFoundException e) {
			showApplicationNotFoundDialog(2);
		} catch (Exception e) {
		}
	}

	/**
     * シェア画面からシェアの操作をした際に呼び出される処理
     */
	@Override
	public void onDialogShareClicked(DialogFragment dialog) {
		// Writing the share image to external storage needs WRITE_EXTERNAL_STORAGE; without it, a
		// request is made with code 1 and sendIntent runs later from onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			// 権限あり
			sendIntent();
		} else {
			// 権限無し
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

			// Code 1 matches the request in onDialogShareClicked; a refusal or a cancelled
			// request, which gives empty result arrays, shows an alert that the user must confirm.
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sendIntent();
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setMessage(R.string.text_share_alert);
					alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.setCancelable(false);
					alertDialog.create().show();
				}
			}
		}
	}

	private void sendIntent() {
		try {
			// Builds the image from the saved step goal, saves it, and attaches its Uri when
			// saving worked; if saving returned null, only plain text is shared.
			Bitmap shareImage = imgCreate(0, makeSendText());
			ContentResolver cr = getContentResolver();
			Uri imageuri = addImageAsApplication(cr, shareImage);

			ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(BaseGoalSettingActivity.this);
			builder.setChooserTitle("");
			builder.setText(makeSendText());

			if (imageuri != null) {
				builder.setType("image/jpeg");
				builder.addStream(imageuri);
			} else {
				builder.setType("text/plain");
			}

			builder.startChooser();
		} catch (Exception ex) {
			Log.w(TAG, ex);
		}
	}

	/**
	 * シェア用テキスト作成
	 *
	 * @return
	 */
	private String makeSendText() {
		SharedPreferences sp = getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), MODE_PRIVATE);
		// Reads the committed goal from the preferences rather than currentSteps, and falls back
		// to 1000 when no goal is stored.
		int stepGoal = sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added and the result padded to two digits, for
		// example March gives 2, then 3, then "03".
		return getString(R.string.share_goal_setting_message, stepGoal, cal.get(Calendar.YEAR), String.format("%02d", (cal.get(Calendar.MONTH) + 1)), String.format("%02d", (cal.get(Calendar.DAY_OF_MONTH))));
	}

	/**
     * アプリケーションが見つからない場合のダイアログを表示する。
     *
     * @param id 0:Facebook 1:Twitter 2:LINE
     */
    private void showApplicationNotFoundDialog(int id) {
        // アラートダイアログのビルダークラスを生成
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.dialog_title_error));
        // Only ids 0, 1 and 2 set a message; any other id shows a dialog with just the title and
        // OK button.
        if (id == 0) {
            alertDialogBuilder.setMessage(getString(R.string.dialog_message_facebookNotFound));
        } else if (id == 1) {
            alertDialogBuilder.setMessage(getString(R.string.dialog_message_twitterNotFound));
        } else if (id == 2) {
			alertDialogBuilder.setMessage(getString(R.string.dialog_message_lineNotFound));
		}
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok), null);

        // ダイアログの作成
        AlertDialog alertDialog = alertDialogBuilder.create();

        // ダイアログの表示
        alertDialog.show();
    }


    /**
     * 画像作成
     *
     * @param imageType		いずれの値でも目標歩数によって画像作成
     * @param combineImg	未使用
     * @return
     */
    public Bitmap imgCreate(int imageType,String combineImg){

    	View declareView = null;
    	try {
    		SharedPreferences sp = getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), MODE_PRIVATE);

    		// 目標歩数
    		int stepGoal = sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000);

    		TextView stepText = null;
    		// Both branches build the same view. imageType does not change the result, and the layout
    		// is chosen by locale.
    		switch (imageType) {
    		case 0:
    			if (Locale.JAPAN.equals(Locale.getDefault())) {
    				// The layout is inflated with no parent, so it is measured and drawn off
    				// screen by createBitmapFromView.
    				declareView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_goal_declare_jpn, null);
    			} else {
    				declareView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_goal_declare_eng, null);
    			}

    			stepText = declareView.findViewById(R.id.goalView_textView_step);
                stepText.setIncludeFontPadding(false);
    			// The goal number is put into the layout's step text view with font padding turned
    			// off.
    			stepText.setText(String.valueOf(stepGoal));
    			break;

    		default:
    			if (Locale.JAPAN.equals(Locale.getDefault())) {
    				declareView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_goal_declare_jpn, null);
    			} else {
    				declareView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_goal_declare_eng, null);
    			}

    			stepText = declareView.findViewById(R.id.goalView_textView_step);
    			stepText.setIncludeFontPadding(false);
    			stepText.setText(String.valueOf(sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000)));
    			break;
    		}
    	} catch (Exception e) {
    	}
    	// declareView stays null if inflation or lookup threw; sendIntent's catch then handles the
    	// failure in createBitmapFromView.
    	return createBitmapFromView(this, declareView);
    }

    /**
     * Viewから画像を作成
     *
     * @param context		contextを設定
     * @param view			viewを設定
     * @return
     */
    public Bitmap createBitmapFromView(Context context, View view) {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	// Gives the detached view wrap-content layout parameters so it can be measured without a
    	// parent.
    	view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	// The raw pixel counts are passed as measure specs; with no mode bits set they read as
    	// UNSPECIFIED, so the view measures to its content size.
    	view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
    	view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    	view.buildDrawingCache();
    	// The bitmap takes the measured size, not the screen size, so it holds just the laid-out
    	// content in ARGB_8888.
    	Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

    	Canvas canvas = new Canvas(bitmap);
    	// Drawing onto a Canvas backed by the bitmap renders the whole view hierarchy into it, and
    	// that bitmap is what gets saved as the share JPEG.
    	view.draw(canvas);

    	return bitmap;
    }
}
