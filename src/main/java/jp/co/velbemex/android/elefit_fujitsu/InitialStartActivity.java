/*
 * Entry screen of the first-run setup. It reads the INIT flag and, once setup has been completed,
 * launches AppActivity; otherwise its start button leads to InitialProfileSettingActivity. While
 * building the screen it scales fonts and imports step logs from data.csv into the database. Each
 * time window focus changes, it sizes the main image to the height the other views leave over.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/**
 * 初期設定からスタートする画像などを表示する
 */
public class InitialStartActivity extends AppBaseActivity {
	private static final String TAG = InitialStartActivity.class.getSimpleName();
	private Button startButton;

	private ImageView headerImage;
	private TextView caption1;
	private ImageView mainImage;
	private TextView caption2;
	private ImageView footerImage;

	private RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_start);

		// sharedpreferenceからINITを取得
		SharedPreferences sp = getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), Context.MODE_PRIVATE);
		// A missing key counts as true, so a fresh install starts setup; InitialFinishActivity
		// writes false when setup ends.
		boolean init = sp.getBoolean(ElefitPreference.INIT.name(), true);

		// 初期設定が終了されている場合(INIT:false)
		if (!init) {
			//トップへ遷移
			Intent i = new Intent(this, AppActivity.class);
			startActivity(i);
			// finish() only schedules the close, so the rest of onCreate below, including the CSV
			// import, still runs in both branches.
			finish();
		}

		startButton = findViewById(R.id.initialStart_start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// プロフィール初期設定画面へ遷移
				Intent i = new Intent(InitialStartActivity.this, InitialProfileSettingActivity.class);
				startActivity(i);
				finish();
			}
		});

		headerImage = findViewById(R.id.initialStart_bg_start);
		caption1 = findViewById(R.id.initialStart_start_caption);
		mainImage = findViewById(R.id.initialStart_bg_main);
		caption2 = findViewById(R.id.initialStart_start_caption2);
		footerImage = findViewById(R.id.initialStart_footer);

		rootLayout = findViewById(R.id.initialStart_rootLayout);
		fixFontSize(rootLayout);

		loadCsvData();
	}

	// 外部ストレージのdata.csv(先頭行はヘッダー)から歩数ログを読み込みDBに登録する
	private void loadCsvData() {
		// The file is expected at the root of external storage; if it is absent, opening throws,
		// the catch absorbs it, and nothing is inserted.
		File directory = Environment.getExternalStorageDirectory();
		String filepath = directory.getAbsolutePath() + "/data.csv";

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filepath));
			int counter = 0;
			String line;

			ArrayList<StepLog> logList = new ArrayList<StepLog>();
			while ((line = reader.readLine()) != null) {
				// counter only serves to skip the first line, the header row.
				if (counter == 0) {
					counter++;
					continue;
				}

				// Each row needs at least five comma-separated integers, mapped in order to
				// log_date, log_step, log_cal, light_sleep and deep_sleep. A row like
				// 1,8000,250,300,120 yields one StepLog, while a short or non-numeric row throws.
				// Because insertion happens after the loop, that leaves no rows from the file
				// stored.
				String data[] = line.split(",");
				StepLog log = new StepLog();
				log.log_date = Integer.parseInt(data[0]);
				log.log_step = Integer.parseInt(data[1]);
				log.log_cal = Integer.parseInt(data[2]);
				log.light_sleep = Integer.parseInt(data[3]);
				log.deep_sleep = Integer.parseInt(data[4]);

				logList.add(log);
			}

			// All parsed rows go to the database in a single call; a header-only file passes an
			// empty list.
			DBUtil.insertStepLog(this.getApplicationContext(), logList);

		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Heights are known only after layout, hence this callback rather than onCreate. For
		// example, a 1000 px root minus a 200 header, 60 and 60 captions and a 180 footer leaves
		// 500.
		final int mainImageHeight = rootLayout.getHeight() - headerImage.getHeight() - caption1.getHeight() - caption2.getHeight() - footerImage.getHeight();
		final float defaultHeight = getResources().getDimension(R.dimen.start_image_default_height);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainImage.getLayoutParams();
		// The result is capped at the start_image_default_height dimension: with a 400 px cap the
		// 500 above becomes 400, while 300 is kept.
		if (mainImageHeight > defaultHeight) {
			// 画像が大きすぎる場合は固定値を使う
			params.height = (int) defaultHeight;
		} else {
			params.height = mainImageHeight;
		}
		mainImage.setLayoutParams(params);
	}

	/**
	 * フォントサイズを調整
	 *
	 * @param view View
	 */
	private void fixFontSize(View view) {
		if (view instanceof TextView) {
			// TextViewであるとき
			TextView textView = (TextView) view;

			// フォントサイズを変更
			Util.fixTextViewFontSize(this, textView);

		} else if (view instanceof EditText) {
			EditText editText = (EditText) view;

			// フォントサイズを変更
			Util.fixEditTextFontSize(this, editText);

		} else if (view instanceof RadioButton) {
			RadioButton radioButton = (RadioButton) view;

			// フォントサイズを変更
			Util.fixRadioButtonFontSize(this, radioButton);

		}

		// ViewGroupであるとき
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;

			// 下位すべてに再帰する
			final int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				fixFontSize(vg.getChildAt(i));
			}
		}

	}
}
