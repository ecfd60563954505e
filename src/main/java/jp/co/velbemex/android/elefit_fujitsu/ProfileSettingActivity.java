/*
 * For profile editing after setup, it hands the base class's result code back to the caller with
 * an empty Intent and closes.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Intent;

/**
 * プロフィール情報設定画面
 *
 */
public class ProfileSettingActivity extends BaseProfileSettingActivity {

	/**
	 * 設定画面の遷移先を指定
	 * (初期設定後の設定の為、呼び出し元へ)
	 */
	@Override
	protected void returnActivity(final int result) {
		// 結果を呼び出し元へ返す
		setResult(result, new Intent());
		finish();
	}
}
