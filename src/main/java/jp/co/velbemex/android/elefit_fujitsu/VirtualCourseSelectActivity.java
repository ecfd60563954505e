/*
 * Shows a list of virtual courses loaded in the background, and when one is tapped it downloads
 * that course's CSV data before opening its detail screen. onCreate shows a blocking spinner and
 * starts the course-info loader. That loader's callback either fills the list or shows an error
 * dialog that closes the screen. A tap records the chosen course, shows the spinner again and
 * starts a second loader with the course URL. Its Boolean result either reports failure and
 * re-enables taps, or opens the detail screen for a result. A RESULT_OK from that screen is passed
 * back to the caller before this screen finishes.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.adapter.VirtualCourseListAdapter;
import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.net.GetVirtualCourseInfoLoader;
import jp.co.velbemex.android.elefit_fujitsu.app.net.VirtualCourseCSVParseLoader;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

public class VirtualCourseSelectActivity extends AppBaseActivity {
	private final static String TAG = VirtualCourseSelectActivity.class.getSimpleName();

	// Loader ID
	static private final int ID_LOADER_INFO = 1000;
	static private final int ID_GET_CSV = 1001;

	// startActivityForResult用定数
	private static final int ID_COURSE_DETAIL = 100;

	// UIコントロール
	private RelativeLayout rootView;

	private LinearLayout headerLayout;
	private TextView titleView;
	private Button backButton;
	private TextView saveButton;

	private ListView listView;

	/**
	 * One spinner shared by both loads, created once in onCreate. It cannot be cancelled by the
	 * user, so the screen stays blocked until a loader callback dismisses it.
	 */
	private ProgressDialog pd;

	private List<VirtualCourseInfo> list;

	private VirtualCourseListAdapter adapter;

	/**
	 * Set in the item tap handler before the CSV load starts and read when that load succeeds, so
	 * the course passed to the detail screen is the one whose CSV was fetched.
	 */
	private VirtualCourseInfo currentSelectCourseInfo;

	// ヘッダー「戻る」ボタン処理
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isClickEvent is shared with the list tap handler; once it is set, later back or item
			// taps are ignored until something clears it.
			if (!isClickEvent) {
				isClickEvent = true;

				// close this activity
				finish();
			}
		}
	};

	// VirtualCourse データ取得
	private LoaderManager.LoaderCallbacks<List<VirtualCourseInfo>> courseInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<VirtualCourseInfo>>() {
		@Override
		public Loader<List<VirtualCourseInfo>> onCreateLoader(int id, Bundle args) {

			return new GetVirtualCourseInfoLoader(getApplicationContext());
		}

		@Override
		public void onLoadFinished(Loader<List<VirtualCourseInfo>> loader, List<VirtualCourseInfo> data) {
			// destroy loader
			getLoaderManager().destroyLoader(loader.getId());

			// プログレス表示中ならば消す
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// A null result means the course list could not be fetched; the dialog's OK closes the
			// screen.
			if (data != null) {
				list = data;
				// The adapter keeps this same list object. The resource id 0 is not used, because
				// the adapter's getView inflates its own row layout.
				adapter = new VirtualCourseListAdapter(getApplicationContext(), 0, list);
				listView.setAdapter(adapter);
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VirtualCourseSelectActivity.this);

				alertDialogBuilder.setTitle(getString(R.string.dialog_title_get_information_failed));
				alertDialogBuilder.setMessage(getString(R.string.dialog_message_get_information_failed));

				// OK ボタン押下
				alertDialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});

				// 表示
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}

		@Override
		public void onLoaderReset(Loader<List<VirtualCourseInfo>> loader) {
		}
	};

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isClickEvent) {
				isClickEvent = true;

				// The list has no adapter until the course-info callback succeeds, so a tap can
				// only arrive once adapter is set.
				currentSelectCourseInfo = adapter.getItem(position);

				// The course-info callback dismissed this spinner, so it can be shown again for
				// the CSV load.
				pd.show();

				// コースインフォ取得
				Bundle bundle = new Bundle();
				bundle.putString("url", currentSelectCourseInfo.getCourseUrl());
				// The loader with this ID is destroyed when it finishes. Because of that, each tap
				// makes initLoader build a new loader with the new URL instead of redelivering the
				// previous Boolean.
				getLoaderManager().initLoader(ID_GET_CSV, bundle, loadCsvCallbacks);
			}
		}

	};

	// CSVデータ取得
	private LoaderManager.LoaderCallbacks<Boolean> loadCsvCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle args) {
			// The Bundle is the one built in the tap handler, and the URL is read back from its
			// "url" key.
			final String csvUrl = args.getString("url");
			return new VirtualCourseCSVParseLoader(getApplicationContext(), csvUrl);
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
			// destroy loader
			getLoaderManager().destroyLoader(loader.getId());

			// プログレス表示中ならば消す
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// false means the CSV could not be fetched or parsed; unlike the course-info failure,
			// the dialog's OK leaves the user on the list.
			if (!data) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VirtualCourseSelectActivity.this);

				alertDialogBuilder.setTitle(getString(R.string.dialog_title_get_information_failed));
				alertDialogBuilder.setMessage(getString(R.string.dialog_message_get_information_failed));

				// OK ボタン押下
				alertDialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok), null);

				// 表示
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

				// 選択状態を解除
				Runnable r = new Runnable() {
					public void run() {
						isClickEvent = false;
					}
				};
				// The Handler is bound to the main thread, where loader callbacks run, and clears
				// isClickEvent 100 ms later so the list accepts taps again.
				new Handler().postDelayed(r, 100);
			} else {
				// ひとまず成功ならば詳細側へ
				Intent i = new Intent(getApplicationContext(), VirtualCourseDetailActivity.class);
				// The selected course goes to the detail screen as the "info" extra.
				i.putExtra("info", currentSelectCourseInfo);
				// ID_COURSE_DETAIL ties the detail screen's result to onActivityResult.
				startActivityForResult(i, ID_COURSE_DETAIL);
			}
		}

		@Override
		public void onLoaderReset(Loader<Boolean> loader) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_course_select);

		// Header
		headerLayout = findViewById(R.id.view_header);
		headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_header));

		// Title
		titleView = findViewById(R.id.text_header_title);
		titleView.setText(getString(R.string.view_title_select_virtual_course));
		Util.fixTextViewFontSize(this, titleView);

		// Header Button 'Back'
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(backListener);

		// Save Button
		saveButton = findViewById(R.id.btn_ok);
		// INVISIBLE hides the header's OK button but keeps its space in the header layout.
		saveButton.setVisibility(View.INVISIBLE);

		rootView = findViewById(R.id.rootView);

		listView = findViewById(R.id.selectVirtualCourse_listView);
		listView.setOnItemClickListener(listItemClickListener);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.dialog_title_sync));
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		// The spinner is shown before the course-info loader starts, and that loader's callback
		// dismisses it.
		pd.show();

		// 情報取得
		getLoaderManager().initLoader(ID_LOADER_INFO, null, courseInfoLoaderCallbacks);

		// フォントサイズ調整
		fixFontSize(rootView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ID_COURSE_DETAIL:
			// Only a confirmed detail screen closes this one; cancelling returns to the list.
			if (resultCode == RESULT_OK) {
				// An empty Intent is returned as the result data; the caller only gets the
				// RESULT_OK code.
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		}
	}

	/**
	 * Walks the view tree depth-first from the given root. It adjusts the font of any view that is
	 * a TextView, then recurses into every child of a ViewGroup, so a view that is both gets
	 * adjusted and then descended.
	 */
	private void fixFontSize(View view) {

		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Util.fixTextViewFontSize(this, textView);
		} else if (view instanceof EditText) {
			EditText editText = (EditText) view;
			Util.fixEditTextFontSize(this, editText);
		} else if (view instanceof RadioButton) {
			RadioButton radioButton = (RadioButton) view;
			Util.fixRadioButtonFontSize(this, radioButton);
		}

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			// The child count is read once before the loop.
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				fixFontSize(vg.getChildAt(i));
			}
		}
	}
}
