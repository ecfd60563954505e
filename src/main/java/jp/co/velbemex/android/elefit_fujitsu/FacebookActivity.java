/*
 * Builds an achievement image and posts it, with the user's message, as a photo through the
 * Facebook SDK. onCreate reads an int flag from the intent (0 goal set, 1 goal cleared, 2 course
 * point reached, 3 course cleared). It inflates the matching layout, choosing Japanese or English
 * layouts and texts by locale, and fills it from SharedPreferences and intent extras. It then
 * renders the layout off screen into the bitmap that is previewed and uploaded. The post button
 * needs an open active session, shows a progress dialog and uploads asynchronously;
 * requestCallback closes the dialog and finishes on success. UiLifecycleHelper receives every
 * lifecycle and result call so that the SDK can track the session.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.DistanceUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.FbFlag;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

/**
 * 達成報告画面
 */
public class FacebookActivity extends AppBaseActivity {

	//==========================================================================
	// クラス変数
	//==========================================================================

	/**
	 * ログ用タグ
	 */
	private static final String TAG = FacebookActivity.class.getSimpleName();

	//==========================================================================
	// インスタンス変数
	//==========================================================================

	// UI
	private LinearLayout headerLayout;
	private TextView titleView;
	private Button backButton;			//戻るボタン
	private TextView saveButton;		//保存ボタン
	private LoginButton authButton;
	private EditText editText;
	private Button postButton;			//ポストボタン
	private ImageView imageView;

	/**
	 * The rendered image, set in onCreate and uploaded by the post button; it stays null if
	 * building the image threw.
	 */
	private Bitmap image;
	/**
	 * Created at the end of onCreate, after the post listener is attached; the listener reads it
	 * only on click, by which time it exists.
	 */
	private ProgressDialog pd;
	private UiLifecycleHelper uiHelper;

	/**
	 * 達成報告画面用フラグ
	 * 0：目標設定
	 * 1：目標クリア
	 * 2：仮想コース地点クリア
	 * 3：仮想コースクリア
	 */
	private int facebookFlag = 0;

	//==========================================================================
	// インスタンスメソッド (overload)
	//==========================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook);

		// Created before the views and given callback, so session changes reach
		// onSessionStateChange; every lifecycle override below forwards to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// ビューの参照
		headerLayout = findViewById(R.id.view_header);
		titleView = findViewById(R.id.text_header_title);
		titleView.setText(getString(R.string.view_title_facebook));
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(backListener);
		saveButton = findViewById(R.id.btn_ok);
		saveButton.setVisibility(View.INVISIBLE);

		authButton = findViewById(R.id.authButton);
		// Requests publishing permission at login, which the photo upload needs.
		authButton.setPublishPermissions(Arrays.asList("publish_actions"));

		// 達成報告画面用フラグ取得
		if (getIntent() != null) {
			// Falls back to the goal-setting id when the extra is absent, so a plain launch shows
			// the goal-declaration image.
			facebookFlag = getIntent().getIntExtra(
					ParamsKey.FB_FLAG.name(),
					FbFlag.SETTING_GOAL.getId());
		}

		imageView = findViewById(R.id.facebook_imageView);
		// Any exception in this block, such as a missing intent extra or a zero-sized view, is
		// swallowed, which leaves image null and the preview empty.
		try {
			View view;
			// 設定したユーザー毎の距離単位、ステップ目標を取得
			SharedPreferences sp = getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), MODE_PRIVATE);
			// Defaults to the km display name and a 1000-step goal when the user has saved
			// nothing.
			String distUnit = sp.getString(
					ElefitPreference.UNIT_DISTANCE.name(),
					DistanceUnit.KM.getDispName());
			int stepGoal
					= sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000);

			// 達成報告画面のビュー設定
			switch (facebookFlag) {
				// 0：目標設定
				case 0: {
					// Locale.equals compares language, country and variant, so only an exact ja_JP
					// default picks the Japanese layout; for example, ja with no country gets the
					// English one.
					if (Locale.JAPAN.equals(Locale.getDefault())) {
						view = ((LayoutInflater) this.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
										R.layout.view_goal_declare_jpn, null);
					} else {
						view = ((LayoutInflater) this.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
										R.layout.view_goal_declare_eng, null);
					}
					TextView textView_step = view.findViewById(R.id.goalView_textView_step);
					textView_step.setIncludeFontPadding(false);
					textView_step.setText(String.valueOf(stepGoal));
					break;
				}
				// 1：目標クリア
				case 1: {
					if (Locale.JAPAN.equals(Locale.getDefault())) {
						view = ((LayoutInflater) this.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
										R.layout.view_goal_clear_jpn, null);
					} else {
						view = ((LayoutInflater) this.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
										R.layout.view_goal_clear_eng, null);
					}
					TextView textView_step = view.findViewById(R.id.goalView_textView_step);
					textView_step.setIncludeFontPadding(false);
					textView_step.setText(String.valueOf(stepGoal));
					break;
				}
				// Needs the COURSE_POINT_INFO extra and the course summary; if either is null, the
				// text calls below throw into the catch.
				case 2: {
					// 2：仮想コース地点クリア
					view = ((LayoutInflater) this.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
									R.layout.view_course_clear_point, null);

					// インテントから仮想コース情報取得
					VirtualCourseData passedPointData =
							(VirtualCourseData)getIntent().getSerializableExtra(
									ParamsKey.COURSE_POINT_INFO.name());
					VirtualCourseInfo courseInfo =
							ActivityVirtualCourseUtil.getCourseSummaryData(this);

					// 達成報告画面文字設定
					TextView textView_courseName =
							view.findViewById(R.id.goalView_textView_courseName);
					TextView textView_pointName =
							view.findViewById(R.id.goalView_textView_point);
					TextView textView_distanceAndUnit =
							view.findViewById(R.id.goalView_textView_distanceAndUnit);
					if (Locale.JAPAN.equals(Locale.getDefault())) {
						textView_courseName.setText(courseInfo.getCourseName());
						textView_pointName.setText(passedPointData.getPointName() +
								" " + getString(R.string.clear_course_arriveText));
					} else {
						textView_courseName.setText(courseInfo.getCourseNameEn());
						textView_pointName.setText(passedPointData.getPointNameEn() +
								" " + getString(R.string.clear_course_arriveText));
					}

					Util.shrinkFacebookCourseTextView(textView_courseName, 12);
					Util.shrinkFacebookCourseTextView(textView_pointName, 12);

					// A missing distance extra gives 0, shown as "0.0".
					double distanceKm = getIntent().getDoubleExtra(
							ParamsKey.COURSE_DISTANCE_KM.name(), 0);
					// 距離単位がキロメートルの場合
					if (distUnit.equals(DistanceUnit.KM.getDispName())) {
						// The distance goes to one decimal place in the default format locale,
						// then the unit text is appended, for example 12.345 becomes "12.3" plus
						// distUnit. In some locales the separator is a comma.
						textView_distanceAndUnit.setText(
								String.format("%.1f", distanceKm) + distUnit);
					} else {
						// Any unit other than the km name is treated as miles: the distance is
						// converted, then given the same one-decimal format.
						textView_distanceAndUnit.setText(
								String.format("%.1f", Util.kmToMile(distanceKm)) + distUnit);
					}

					break;
				}
				// 3：仮想コースクリア
				case 3: {
					view = ((LayoutInflater) this.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
									R.layout.view_course_clear_goal, null);

					// 達成報告画面文字設定
					TextView textView_courseName =
							view.findViewById(R.id.goalView_textView_courseName);
					if (Locale.JAPAN.equals(Locale.getDefault())) {
						textView_courseName.setText(getIntent().getStringExtra(ParamsKey.FB_C_NAME_JP.name()));
					}
					else {
						textView_courseName.setText(getIntent().getStringExtra(ParamsKey.FB_C_NAME_EN.name()));
					}
					Util.shrinkFacebookCourseTextView(textView_courseName, 12);

					TextView textView_distance =
							view.findViewById(R.id.goalView_textView_distance);
					TextView textView_distanceUnit =
							view.findViewById(R.id.goalView_textView_distanceUnit);
					// Course-clear image: the value and the unit go in separate views, and the
					// name comes from the FB_C_NAME_JP or FB_C_NAME_EN extra, not from the course
					// summary.
					double totalDistanceKm = getIntent().getDoubleExtra(
							ParamsKey.COURSE_DISTANCE_KM.name(), 0);
					if (distUnit.equals(DistanceUnit.KM.getDispName())) {
						textView_distance.setText(String.format("%.1f", totalDistanceKm));
					}
					else {
						textView_distance.setText(String.format("%.1f", Util.kmToMile(totalDistanceKm)));
					}
					textView_distanceUnit.setText(distUnit);
					break;
				}
				// 0：目標設定
				default: {
					// Unknown flag values fall back to the goal-declaration layout, as for 0,
					// rereading the goal from preferences.
					if (Locale.JAPAN.equals(Locale.getDefault())) {
						view = ((LayoutInflater) this.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
										R.layout.view_goal_declare_jpn, null);
					} else {
						view = ((LayoutInflater) this.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
										R.layout.view_goal_declare_eng, null);
					}
					TextView textView_step = view.findViewById(R.id.goalView_textView_step);
					textView_step.setIncludeFontPadding(false);
					textView_step.setText(
							String.valueOf(sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000)));
					break;
				}
			}

			// Renders the filled layout into the bitmap that is both previewed and uploaded.
			image = createBitmapFromView(FacebookActivity.this, view);
			imageView.setImageBitmap(image);

		} catch(Exception ex) {
		}

		editText = findViewById(R.id.facebook_editText);

		postButton = findViewById(R.id.postButton);
		postButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// isClickEvent comes from the base activity and blocks repeated taps; the Handler
				// below resets it 100 ms later on both branches.
				if (!isClickEvent) {
					isClickEvent = true;
					// セッションを取得
					Session session = Session.getActiveSession();

					if (session.isOpened()) {
						// ログインに成功しているかを判定
						// プログレスダイアログ表示
						if (!pd.isShowing()) {
							// Checked first so that a second post does not call show on a dialog
							// already visible.
							pd.show();
						}
						// EditTextに入力された文字を取得
						final String message = editText.getText().toString();

						// POST用のRequestを作成し、実行
						final Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, requestCallback);
						request.getParameters().putString("message", message);
						// Returns at once; the result arrives later in requestCallback, which
						// hides the dialog shown above.
						request.executeAsync();
					} else {
						/**
						 * facebookにログイン出来ていないのでアラートを表示する
						 */
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FacebookActivity.this);
						alertDialogBuilder.setTitle(getString(R.string.dialog_title_facebook_login));
						alertDialogBuilder.setMessage(getString(R.string.dialog_message_facebook_login));
						alertDialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok), null);
						alertDialogBuilder.create().show();
					}

					// クリック後100ms間無効としておく
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isClickEvent = false;
						}
					}, 100);
				}
			}
		});

		// プログレスダイアログ設定
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.dialog_title_post));
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);

		// 背景色設定
		setViewColor();
	}

	/**
	 * Lays the detached view out at screen size and draws it into a new bitmap. The screen pixel
	 * counts go to measure as raw measure specs, so their mode bits are zero (UNSPECIFIED). The
	 * view then reports its own wrap-content size, and the bitmap takes that measured size rather
	 * than the screen size.
	 */
	public Bitmap createBitmapFromView(Context context, View view) {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager()
		.getDefaultDisplay()
		.getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		// A measured width or height of 0 makes createBitmap throw IllegalArgumentException, which
		// onCreate's catch swallows.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	//==========================================================================
	// インスタンスメソッド (追加)
	//==========================================================================

	/** {@link Session.StatusCallback}を実装したクラスのインスタンス */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		// Every session state change from the SDK arrives here through uiHelper.
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// セッションのステータスが変化したら呼び出し
			onSessionStateChange(session, state, exception);
		}
		};

		/**
		 * セッションステータス変更時の処理
		 *
		 * @param session セッション
		 * @param state セッションステータス
		 * @param exception 例外
		 */
		private void onSessionStateChange(Session session, SessionState state, Exception exception) {

			// Neither branch acts; the post button checks the session itself at click time.
			if (state.isOpened()) {
			} else if (state.isClosed()) {
			}
		}

		//==========================================================================
		// リスナインナークラス
		//==========================================================================

		/** 「戻る」ボタンのリスナー */
		private View.OnClickListener backListener = new View.OnClickListener() {

			/*
			 * 「戻る」ボタン押下
			 */
			@Override
			public void onClick(View v) {

				// クリック非有効化
				if (!isClickEvent) {
					// Left set, since the activity is finishing and takes no further taps.
					isClickEvent = true;
					finish();
				}
			}
		};

		/**
		 * Runs when the upload finishes. Success shows a toast and closes the screen; failure
		 * shows a toast and stays, so the user can post again once the 100 ms click guard has
		 * reset.
		 */
		private Request.Callback requestCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// プログレスダイアログ終了
				if (pd.isShowing()) {
					pd.dismiss();
				}

				// キーボード非表示
				hideKeyboard();

				// エラーが起きていない場合
				if (response.getError() == null) {
					// 通信に成功したときのメッセージを表示
					Toast.makeText(getApplicationContext(), getString(R.string.toast_facebook_post_success), Toast.LENGTH_SHORT).show();
					finish();
					// 通信に失敗したときのメッセージを表示
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.toast_facebook_post_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};

		/**
		 * Each of these overrides calls super, then passes the same call to uiHelper, so the SDK
		 * sees login results, resume, pause, destroy and saved state.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onResume() {
			super.onResume();
			uiHelper.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
			uiHelper.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			uiHelper.onDestroy();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			uiHelper.onSaveInstanceState(outState);
		}

		/**
		 * 背景色設定
		 */
		private void setViewColor() {

			// Colors the header with the current theme color from ColorUtil.
			headerLayout.setBackgroundResource(ColorUtil.getInstance().getThemeColor01());
		}

		/**
		 * Fills share_goal_setting_message with the step goal and today's date. Calendar.MONTH is
		 * zero-based, so 1 is added: March 5 gives "03" and "05".
		 */
		private String makeSetGoalText() {
			// 設定したステップ目標を取得
			SharedPreferences sp = getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(),
					MODE_PRIVATE);
			int stepGoal = sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000);

			// 文字作成と返却
			Calendar cal = Calendar.getInstance();
			return getString(R.string.share_goal_setting_message, stepGoal,
					cal.get(Calendar.YEAR),
					String.format("%02d", cal.get(Calendar.MONTH) + 1),
					String.format("%02d", cal.get(Calendar.DATE)));
		}

		/**
		 * Same as makeSetGoalText, but fills share_step_goal_message.
		 */
		private String makeClearGoalText() {
			// 設定したステップ目標を取得
			SharedPreferences sp =
					getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), MODE_PRIVATE);
			int stepGoal = sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000);

			// 文字作成と返却
			Calendar cal = Calendar.getInstance();
			return getString(R.string.share_step_goal_message, stepGoal,
					cal.get(Calendar.YEAR),
					String.format("%02d", cal.get(Calendar.MONTH) + 1),
					String.format("%02d", cal.get(Calendar.DATE)));
		}

		/**
		 * キーボード非表示
		 */
		private void hideKeyboard() {
			try {
				InputMethodManager inputMethodManager =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can return null when no view has focus; the resulting exception
				// is caught and ignored.
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
				// 何もしない
			}
		}
}
