/*
 * Runs a data sync when its alarm fires, then schedules the next one for 1:15 AM. onReceive loads
 * the last sync time from preferences and queues a DataSyncronize task on the shared
 * ExclusiveExecutor. The Handler passed to that task calls setDataSyncronizeAlarmManager, so the
 * next alarm is set only once the handler receives a message.
 */
package jp.co.velbemex.android.elefit_fujitsu.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.app.util.LogUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.thread.ExclusiveExecutor;
import jp.co.velbemex.android.elefit_fujitsu.thread.task.DataSyncronize;

/**
 *データ同期のみを行うレシーバー
 * 
 */
public class DataSyncronizeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent receivedIntent) {
		LogUtil.i(DataSyncronizeBroadcastReceiver.class.getSimpleName()
				+ "#onReceive がコールされました");

		// 最終データ同期日時
		Calendar lastUpdateCalendar = PreferenceUtil.getLastUpdateDataTime(context);
		ExclusiveExecutor executor = ExclusiveExecutor.getInstance();

		// The Handler is built without a Looper argument, so it binds to the thread running
		// onReceive, and the rescheduling runs there.
		executor.add(new DataSyncronize(context, lastUpdateCalendar,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						LogUtil.d("アラームマネージャーによるデータ同期が完了しました");

						// データ同期後のアラームマネージャー設定
						setDataSyncronizeAlarmManager(context);
					}
				}));
	}

	private void setDataSyncronizeAlarmManager(final Context context) {
		// 次回のアラームマネージャーを設定
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent syncIntent = new Intent(context,
				DataSyncronizeBroadcastReceiver.class);
		// Request code 0 together with this same explicit Intent identifies a single
		// PendingIntent. Each call therefore replaces the alarm set before rather than adding
		// another.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 今日か明日の午前1時15分に設定
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.HOUR_OF_DAY, 1);
		startCalendar.set(Calendar.MINUTE, 15);
		startCalendar.set(Calendar.SECOND, 0);
		// At or after 1:15:00 today the alarm moves to tomorrow. At 00:30 it fires today at 1:15;
		// at 09:00 it fires tomorrow at 1:15.
		if (!Calendar.getInstance().before(startCalendar)) {
			startCalendar.add(Calendar.DATE, 1);
		}
		long alarmStartTime = startCalendar.getTimeInMillis();
		// RTC_WAKEUP with setAndAllowWhileIdle fires at a wall-clock time and may run while the
		// device is idle.
		alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartTime,
				alarmIntent);
		LogUtil.d("Set AlarmManager -> " + startCalendar.getTime().toString());
	}
}
