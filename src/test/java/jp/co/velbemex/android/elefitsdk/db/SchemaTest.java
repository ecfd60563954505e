/*
 * Checks DBUtil reads and writes against the schema built by ExSQLiteOpenHelper, using fixed local
 * times from day() and StepLog rows from log(), where calories are steps / 20. It covers the
 * quarter-hour step table, the sleep window stored as seconds around the setting day's midnight,
 * and the per-day fat-and-activity and log-date tables.
 */
package jp.co.velbemex.android.elefitsdk.db;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static Calendar day(int date, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.NOVEMBER, date, hour, minute, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static StepLog log(Calendar slot, int steps) {
		StepLog log = new StepLog();
		log.log_date = (int) (slot.getTimeInMillis() / 1000);
		log.log_step = steps;
		log.log_cal = steps / 20;
		return log;
	}

	@Test
	public void stepLogTakesInsertsUpdatesAndRangeReadsInKeyOrder() {
		assertNull("no oldest row in an empty table", DBUtil.getStepLogOldDate(context));
		assertNull(DBUtil.getStepLogNewDate(context));
		ArrayList<StepLog> logs = new ArrayList<>();
		// Slots 95 down to 0 (hour slot / 4, minute slot % 4 × 15) are inserted newest first. The
		// sorted reads below therefore show ordering by date, not by insert order.
		for (int slot = 95; slot >= 0; slot--) {
			logs.add(log(day(10, slot / 4, slot % 4 * 15), 10));
		}
		assertTrue(DBUtil.insertStepLog(context, logs));
		assertFalse("a key is stored once", DBUtil.insertStepLog(context, log(day(10, 0, 0), 99)));
		assertTrue(DBUtil.checkOneDayData(context, day(10, 12, 0)));
		assertFalse(DBUtil.checkOneDayData(context, day(11, 12, 0)));

		ArrayList<StepLog> changed = new ArrayList<>();
		changed.add(log(day(10, 8, 15), 400));
		assertTrue(DBUtil.updateStepLog(context, changed));

		// Both ends are inclusive: 08:00, 08:15 and 08:30 give 3 rows.
		ArrayList<StepLog> read = DBUtil.getStepLogByDate(context, day(10, 8, 0), day(10, 8, 30));
		assertEquals(3, read.size());
		assertEquals(log(day(10, 8, 0), 0).log_date, read.get(0).log_date);
		assertEquals(400, read.get(1).log_step);
		assertEquals(20, read.get(1).log_cal);
		// 10 + 400 + 10 = 420 over the three slots; 400 / 20 = 20 calories survived the update.
		assertEquals(420, DBUtil.getStepLogStepByDate(context, day(10, 8, 0), day(10, 8, 30)));
		assertEquals(day(10, 0, 0), DBUtil.getStepLogOldDate(context));
		assertEquals(day(10, 23, 45), DBUtil.getStepLogNewDate(context));
	}

	@Test
	public void sleepManageKeepsAnOvernightWindowUnderItsDay() {
		// The 23:45 start is taken as the evening before the setting day and stored as −900, 15
		// minutes before midnight. The 06:30 end is stored as 23400.
		assertTrue(DBUtil.insertSleepManage(context, day(10, 0, 0), day(10, 23, 45), day(10, 6, 30)));
		ArrayList<SleepManage> read = DBUtil.getSleepManageByDate(context, day(10, 12, 0));
		assertEquals(1, read.size());
		assertEquals(20261110, read.get(0).setting_date);
		assertEquals(-900, read.get(0).sleep_start_time);
		assertEquals(6 * 3600 + 30 * 60, read.get(0).sleep_end_time);
	}

	@Test
	public void dayTablesTakeInsertsUpdatesAndReads() {
		assertNull("no newest row in an empty table", DBUtil.getFatAndActivityLogNewDate(context));
		FatAndActivityLog fat = new FatAndActivityLog();
		fat.log_date = (int) (day(10, 0, 0).getTimeInMillis() / 1000);
		fat.log_fatcombution = 12;
		fat.log_activity = 1.5;
		assertTrue(DBUtil.insertFatAndActivityLog(context, fat));
		fat.full_flag = true;
		assertTrue(DBUtil.updateFatAndActivityLogByDate(context, day(10, 0, 0), fat));
		ArrayList<FatAndActivityLog> read = DBUtil.getFatAndActivityLogByDate(context, day(10, 0, 0), day(11, 0, 0));
		assertEquals(1, read.size());
		assertEquals(1.5, read.get(0).log_activity, 0);
		assertTrue(read.get(0).full_flag);
		assertEquals(day(10, 0, 0), DBUtil.getFatAndActivityLogCompletedNewDate(context));

		assertTrue(DBUtil.insertLogDateByDate(context, day(10, 9, 0)));
		assertTrue(DBUtil.insertLogDateByEndDay(context, day(12, 9, 0)));
		// insertLogDateByEndDay adds days only after the newest stored one, so a repeat call with
		// day 12 returns false.
		assertFalse("no day after the newest", DBUtil.insertLogDateByEndDay(context, day(12, 9, 0)));
		assertTrue(DBUtil.insertLogDateByDate(context, day(13, 0, 0)));
	}
}
