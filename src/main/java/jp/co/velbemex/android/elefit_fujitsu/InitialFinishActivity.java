/*
 * Shows the last screen of the first-run setup. It hides the header's back and OK buttons, applies
 * the theme colour to the header and scales text sizes across the layout. Pressing the finish
 * button writes false to the INIT flag in the ELEFIT_PREFERENCE store, which InitialStartActivity
 * reads to skip setup on later launches. It then opens AppActivity and closes this screen.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;

public class InitialFinishActivity extends AppBaseActivity {
	private static final String TAG = InitialFinishActivity.class.getSimpleName();

	private LinearLayout headerLayout;
	private TextView titleView;
	private Button backButton;
	private TextView saveButton;

	private Button finishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_finish);

		headerLayout = findViewById(R.id.view_header);
		titleView = findViewById(R.id.text_header_title);
		titleView.setText(getResources().getString(R.string.view_title_initial_finish));
		backButton = findViewById(R.id.btn_back);
		// INVISIBLE rather than GONE keeps the shared header's spacing, and leaves the finish
		// button as the only on-screen control that moves on.
		backButton.setVisibility(View.INVISIBLE);
		saveButton = findViewById(R.id.btn_ok);
		saveButton.setVisibility(View.INVISIBLE);

		finishButton = findViewById(R.id.finish_button);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sharedpreferenceのINITをfalseに
				SharedPreferences sp = InitialFinishActivity.this.getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), Context.MODE_PRIVATE);
				// commit() writes synchronously, so the flag is stored before AppActivity starts.
				// Because InitialStartActivity reads it with a default of true, setup keeps
				// reappearing until this line runs.
				sp.edit().putBoolean(ElefitPreference.INIT.name(), false).commit();

				//初期設定完了した為トッブへ遷移
				Intent i = new Intent(InitialFinishActivity.this, AppActivity.class);
				startActivity(i);
				// Finishing removes this screen from the back stack, so pressing back in
				// AppActivity does not bring setup back.
				finish();
			}
		});

		setViewColor();

		// Called after setContentView so every child under the root layout already exists for the
		// recursive pass.
		fixFontSize(findViewById(R.id.initialFinish_rootLayout));
	}

	/**
	 * 画面要素の色を変更
	 */
	private void setViewColor() {
		headerLayout.setBackgroundResource(ColorUtil.getInstance().getThemeColor01());
	}

	/**
	 * フォントサイズを調整
	 *
	 * @param view View
	 */
	private void fixFontSize(View view) {
		// Depth-first walk: the view itself is adjusted first, then each child of a container in
		// index order, so the whole subtree under the given root is covered.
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
