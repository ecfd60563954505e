/*
 * Brings the log tables up to the present. It first adds empty 15-minute step_log_t rows from a
 * start time up to now, then adds missing day rows and marks days whose data is complete. The
 * start is lastUpdate passed through adjustTimeQuarterToHour, or the day before now when
 * lastUpdate is null or later than now. An exception is logged and ends the work early; either way
 * the handler receives what = 0 exactly once.
 */
package jp.co.velbemex.android.elefit_fujitsu.thread.task;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.LogUtil;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.FatAndActivityLog;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/**
 * データ同期タスク<br>
 * 最終更新日時(無い場合、未来の場合は前日)から現在の15分枠までstep_log_tの枠を揃え、
 * 日単位のテーブルを本日まで更新する。終了時(失敗時も)にHandlerへ1回通知する。
 */
public class DataSyncronize implements Runnable {

	private Context context;
	private Calendar lastUpdate;
	/**
	 * Only used for the final message, so the looper that owns it decides which thread handles
	 * completion.
	 */
	private Handler handler;

	public DataSyncronize(Context context, Calendar lastUpdate, Handler handler) {
		this.context = context;
		this.lastUpdate = lastUpdate;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Calendar now = CalendarUtil.adjustTimeQuarterToHour(Calendar.getInstance());
			Calendar start;
			if (lastUpdate == null || lastUpdate.after(now)) {
				// A lastUpdate later than now is treated like a missing one, so the range never
				// runs backwards.
				start = CalendarUtil.formatYYYYMMDD(now);
				start.add(Calendar.DATE, -1);
			} else {
				start = CalendarUtil.adjustTimeQuarterToHour(lastUpdate);
			}
			LogUtil.d("sync " + start.getTime() + " - " + now.getTime());

			fillStepLog(start, now);
			updateDays(CalendarUtil.formatYYYYMMDD(start), CalendarUtil.formatYYYYMMDD(now));
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 範囲内の15分枠で行の無いものを値0で追加する(既存の行はそのまま)
	 */
	private void fillStepLog(Calendar start, Calendar end) {
		Set<Integer> exists = new HashSet<Integer>();
		for (StepLog log : DBUtil.getStepLogByDate(context, start, end)) {
			exists.add(log.log_date);
		}
		ArrayList<StepLog> newLogs = new ArrayList<StepLog>();
		// Both ends are inclusive: start 09:00 and end 10:00 give 09:00, 09:15, 09:30, 09:45 and
		// 10:00. Only slots whose epoch second is not already a key get a new row.
		for (Calendar slot = (Calendar) start.clone(); !slot.after(end); slot.add(Calendar.MINUTE, 15)) {
			int time = (int) (slot.getTimeInMillis() / 1000);
			if (!exists.contains(time)) {
				StepLog log = new StepLog();
				log.log_date = time;
				newLogs.add(log);
			}
		}
		// When every slot already exists, no insert is made.
		if (newLogs.size() > 0) {
			DBUtil.insertStepLog(context, newLogs);
		}
	}

	/**
	 * log_manage_t と fat_and_activity_t を本日まで揃え、1日分揃った日を完了にする
	 */
	private void updateDays(Calendar startDay, Calendar today) {
		// log_manage_t: 最終日の翌日から本日まで追加する。失敗した場合(空のテーブルなど)は開始日を入れてから再度追加する
		// (既にある日の挿入は主キーで失敗するだけ)
		if (!DBUtil.insertLogDateByEndDay(context, today)) {
			DBUtil.insertLogDateByDate(context, startDay);
			DBUtil.insertLogDateByEndDay(context, today);
		}

		Set<Integer> exists = new HashSet<Integer>();
		for (FatAndActivityLog log : DBUtil.getFatAndActivityLogByDate(context, startDay, today)) {
			exists.add(log.log_date);
		}
		ArrayList<FatAndActivityLog> newLogs = new ArrayList<FatAndActivityLog>();
		// Steps by calendar day up to and including today, comparing keys produced by
		// DBUtil.getTimeInSeconds.
		for (Calendar day = (Calendar) startDay.clone(); !day.after(today); day.add(Calendar.DATE, 1)) {
			int time = DBUtil.getTimeInSeconds(day);
			if (!exists.contains(time)) {
				FatAndActivityLog log = new FatAndActivityLog();
				log.log_date = time;
				newLogs.add(log);
			}
		}
		if (newLogs.size() > 0) {
			DBUtil.insertFatAndActivityLog(context, newLogs);
		}

		ArrayList<FatAndActivityLog> completed = new ArrayList<FatAndActivityLog>();
		// Checks every row not yet complete, not only this run's range, so older days still get
		// marked once their data is whole.
		for (FatAndActivityLog log : DBUtil.getFatAndActivityLogNotCompleted(context)) {
			Calendar day = Calendar.getInstance();
			// 1000L keeps the product in long; in int it would overflow for any value above
			// 2,147,483 seconds.
			day.setTimeInMillis(log.log_date * 1000L);
			if (DBUtil.checkOneDayData(context, day)) {
				log.full_flag = true;
				completed.add(log);
			}
		}
		if (completed.size() > 0) {
			DBUtil.updateFatAndActivityLog(context, completed);
		}
	}
}
