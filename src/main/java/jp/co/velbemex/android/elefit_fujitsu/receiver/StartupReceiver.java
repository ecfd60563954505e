/*
 * Re-arms the nightly 1:15 AM sync alarm, which targets DataSyncronizeBroadcastReceiver, on each
 * broadcast it receives. For ACTION_TIME_CHANGED it re-arms only when the stored last-sync time
 * lies after now, that is when the clock was set back past it. Any other action always re-arms.
 */
package jp.co.velbemex.android.elefit_fujitsu.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.app.util.LogUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;

/**
 * デバイス起動レシーバ
 * 
 */
public class StartupReceiver extends BroadcastReceiver {

	private static final String TAG = "StartupReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
			// 時刻合わせ
			// 最終同期時刻より前にデバイス時刻を戻しているケースかチェック
			Calendar lastUpdateData = PreferenceUtil
					.getLastUpdateDataTime(context);
			// With no stored sync time the check is skipped and the alarm is set. Example: last
			// sync at 02:00 and the clock set back to 01:00 means the sync lies after now, so the
			// alarm is rescheduled; otherwise the method returns.
			if(lastUpdateData != null) {
				Calendar now = Calendar.getInstance();
				if(!lastUpdateData.after(now)) {
					return;
				}
			}
		}

		setDataSyncronizeAlarmManager(context);
	}

	private void setDataSyncronizeAlarmManager(Context context) {
		// 次回のアラームマネージャーを設定
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent syncIntent = new Intent(context,
				DataSyncronizeBroadcastReceiver.class);
		// Uses the same target class and request code 0 as DataSyncronizeBroadcastReceiver, so
		// either receiver's scheduling replaces the other's pending alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 今日か明日の午前1時15分に設定
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.HOUR_OF_DAY, 1);
		startCalendar.set(Calendar.MINUTE, 15);
		startCalendar.set(Calendar.SECOND, 0);
		// Same rule as the sync receiver: before 1:15:00 today the alarm fires today, otherwise
		// tomorrow.
		if (!Calendar.getInstance().before(startCalendar)) {
			startCalendar.add(Calendar.DATE, 1);
		}
		long alarmStartTime = startCalendar.getTimeInMillis();
		alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartTime,
				alarmIntent);
		LogUtil.d("Set AlarmManager -> " + startCalendar.getTime().toString());
	}
}
