/*
 * Profile step of the first-run setup. BaseProfileSettingActivity supplies the form, and this
 * class only relabels the header button Next. Whatever result code reaches returnActivity, it
 * moves on to InitialGoalSettingActivity and closes itself.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Intent;
import android.os.Bundle;

/**
 * プロフィール情報設定画面
 *
 */
public class InitialProfileSettingActivity extends BaseProfileSettingActivity {
	@SuppressWarnings("unused")
	private static final String TAG = InitialProfileSettingActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ヘッダーボタンに「次へ」を設定
		setButtonText(getString(R.string.header_btn_next));
	}

	/**
	 * 設定画面の遷移先を指定
	 * (初期設定完了前の設定の為、目標設定画面に遷移)
	 */
	@Override
	protected void returnActivity(int result) {

		//初期設定完了前の為、目標設定画面へ
		Intent i = new Intent(this, InitialGoalSettingActivity.class);
		startActivity(i);
		finish();
	}
}
