/*
 * Ends goal setting by returning RESULT_OK with an empty intent to the caller.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Intent;

/**
 *
 * 目標設定を行うActivity
 *
 */
public class GoalSettingActivity extends BaseGoalSettingActivity {

	@Override
	protected void returnActivity() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

}
