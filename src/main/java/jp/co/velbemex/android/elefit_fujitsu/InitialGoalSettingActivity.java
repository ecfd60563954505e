/*
 * Goal-setting step of the first-run setup. It reuses BaseGoalSettingActivity's screen, loads the
 * default step and sleep goals from Consts before showing them, and labels the header button Next.
 * On completion it opens InitialFinishActivity and closes itself.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Intent;
import android.os.Bundle;

import jp.co.velbemex.android.elefit_fujitsu.common.Consts;

public class InitialGoalSettingActivity extends BaseGoalSettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// デフォルトの目標値を設定
		currentSteps = Consts.DEFAULT_STEPS_GOAL;
		currentSleepHour = Consts.DEFAULT_SLEEP_HOUR_GOAL;
		currentSleepMinute = Consts.DEFAULT_SLEEP_MINUTE_GOAL;

		// 歩数設定を画面に表示
		showSteps();

		// 睡眠設定を画面に表示
		showSleep();

		// ヘッダーボタンに「次へ」を設定
		setButtonText(getString(R.string.header_btn_next));
	}

	/**
	 * このアクティビティでの遷移を実装
	 * (初期設定のみ 完了画面に遷移)
	 */
	@Override
	protected void returnActivity() {
		//初期設定完了画面へ遷移
		Intent i = new Intent(this, InitialFinishActivity.class);
		startActivity(i);
		finish();

	}
}
