/*
 * Helpers for the step screen: a goal-achieved overlay that appears once a day and offers share
 * actions, and a stored step offset used when joining a virtual course. checkAchievedStep compares
 * today's step total with the saved goal and records the day in LAST_GOAL_DATE before adding the
 * overlay. The overlay's callbacks open FacebookActivity, open ShareSNSActivity, or pass a share
 * URL to share. saveDiffStepsHourly, getDiffStepsHourly and removeDiffStepHourly write, read and
 * clear one preference value.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.FacebookActivity;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.ShareSNSActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ClearGoalView;
import jp.co.velbemex.android.elefit_fujitsu.common.Consts;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.FbFlag;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;

public class ActivityStepUtil {

	/**
	 * 本日の歩数が目標に達していれば、その日の最初の1回だけ目標達成画面を表示する
	 * @param context
	 * @param parent 達成画面を追加するView
	 */
	public static void checkAchievedStep(final Context context, final ViewGroup parent) {
		// Midnight today is both the start of the step query and the value stored in
		// LAST_GOAL_DATE, so comparing millis detects an earlier display on the same day.
		Calendar today = CalendarUtil.formatYYYYMMDD(Calendar.getInstance());
		int goal = PreferenceUtil.getSharedPreferences(context).getInt(ElefitPreference.STEPS_GOAL.name(), Consts.DEFAULT_STEPS_GOAL);
		int step = DBUtil.getStepLogStepByDate(context, today, Calendar.getInstance());
		long lastGoalDate = PreferenceUtil.getSharedPreferences(context).getLong(ElefitPreference.LAST_GOAL_DATE.name(), -1);
		// For example, a goal of 8000 with 8200 steps since midnight, and LAST_GOAL_DATE still at
		// yesterday's midnight, shows the overlay. A second call on the same day returns here
		// because the dates now match.
		if (step < goal || lastGoalDate == today.getTimeInMillis()) {
			return;
		}
		// The date is saved before the view is added, so the overlay is not shown twice on the
		// same day.
		PreferenceUtil.getEditor(context).putLong(ElefitPreference.LAST_GOAL_DATE.name(), today.getTimeInMillis()).commit();

		final ClearGoalView clearGoalView = ClearGoalView.createInstance(context);
		clearGoalView.setCallbacks(new ClearGoalView.ClearGoalViewCallbacks() {
			@Override
			public void onTappedCloseButton() {
				// The overlay removes itself from the same parent it was added to.
				parent.removeView(clearGoalView);
			}

			@Override
			public void onTappedFacebookButton() {
				Intent i = new Intent(context, FacebookActivity.class);
				i.putExtra(ParamsKey.FB_FLAG.name(), FbFlag.CLEAR_GOAL.getId());
				context.startActivity(i);
			}

			@Override
			public void onTappedTwitterButton() {
				// The message is URL-encoded so that spaces and symbols survive inside the URL. If
				// no app can open it, share reports the given not-found message.
				share(context, "http://twitter.com/share?text=" + Uri.encode(makeClearGoalText(context, clearGoalView)),
						R.string.dialog_message_twitterNotFound);
			}

			@Override
			public void onTappedLineButton() {
				share(context, "line://msg/text/" + Uri.encode(makeClearGoalText(context, clearGoalView)),
						R.string.dialog_message_lineNotFound);
			}

			@Override
			public void onTappedShareButton() {
				Intent i = new Intent(context, ShareSNSActivity.class);
				i.putExtra(ParamsKey.FB_FLAG.name(), FbFlag.CLEAR_GOAL.getId());
				context.startActivity(i);
			}
		});
		clearGoalView.setVisibility(View.VISIBLE);
		parent.addView(clearGoalView);
		clearGoalView.bringToFront();
	}

	private static String makeClearGoalText(Context context, ClearGoalView view) {
		int goal = PreferenceUtil.getSharedPreferences(context).getInt(ElefitPreference.STEPS_GOAL.name(), Consts.DEFAULT_STEPS_GOAL);
		// The date parts come from the view's getGoalCal and are formatted as in ShareSNSActivity:
		// month plus one, both parts zero-padded.
		Calendar cal = view.getGoalCal();
		return context.getString(R.string.share_step_goal_message, goal, cal.get(Calendar.YEAR),
				String.format("%02d", cal.get(Calendar.MONTH) + 1), String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
	}

	// アプリが開けない場合はエラーダイアログ
	private static void share(Context context, String url, int notFoundMessage) {
		try {
			// startActivity throws when no app handles the URL, and that case becomes an error
			// dialog instead of a crash.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			new AlertDialog.Builder(context).setTitle(R.string.dialog_title_error).setMessage(notFoundMessage)
					.setPositiveButton(R.string.dialog_btn_ok, null).show();
		}
	}

	/**
	 * 仮想コース参加時点の、その時間(00分から)の歩数を保存する<br>
	 * 参加時刻は時間単位に切り捨てるため、その差分を後で引く
	 * @param context
	 */
	public static void saveDiffStepsHourly(Context context) {
		Calendar now = Calendar.getInstance();
		// Cloned so that now stays the end of the query while hour is cut back to the start of the
		// hour. For example, joining at 10:40 stores the steps taken from 10:00 to 10:40.
		Calendar hour = (Calendar) now.clone();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		PreferenceUtil.setVirtualCourseDiffStep(context, DBUtil.getStepLogStepByDate(context, hour, now));
	}

	/**
	 * 保存した差分歩数(未保存は0)
	 * @param context
	 */
	public static int getDiffStepsHourly(Context context) {
		int step = PreferenceUtil.getVirtualCourseDiffStep(context);
		// -1 is read as nothing saved and reported as 0, so callers can subtract the result
		// directly.
		return step == -1 ? 0 : step;
	}

	public static void removeDiffStepHourly(Context context) {
		PreferenceUtil.removeVirtualCourseDiffStep(context);
	}
}
