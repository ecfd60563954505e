/*
 * Checks the data sync and the AlarmManager alarm that triggers it, with the default zone rigged
 * so local time reads just past 02:00 today. The static helpers are shared with
 * SleepMeasurementTest. restoreZone must follow atTwoAm, because the saved zone is a single static
 * field. Each test starts a sync from AppActivity, a fired alarm or a broadcast, then drains, and
 * reads the tables and the armed alarm.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.receiver.DataSyncronizeBroadcastReceiver;
import jp.co.velbemex.android.elefit_fujitsu.thread.ExclusiveExecutor;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.ExSQLiteOpenHelper;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/** The sync: from AppActivity.onResume, from the 01:15 alarm, and the alarm's arming. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	private static TimeZone saved;
	final Application app = RuntimeEnvironment.getApplication();

	/** Puts the clock at a fixed local time (today 02:00 and some seconds, whole-minute offset, no DST). */
	static void atTwoAm() {
		saved = TimeZone.getDefault();
		// currentTimeMillis % DAY is the UTC time of day, cut to whole minutes. For example, at
		// 15:30:20 UTC the offset is 2 h − 15.5 h = −13.5 h. That is below −12 h, so a day is
		// added to give +10.5 h, and local time becomes 02:00:20. The result always lies within
		// −12 h to +12 h, which fits the int of milliseconds.
		long offset = 2 * HOUR - System.currentTimeMillis() % DAY / 60000 * 60000;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset < -12 * HOUR ? offset + DAY : offset), "test"));
	}

	@Before
	public void setUp() {
		atTwoAm();
	}

	@After
	public void tearDown() {
		restoreZone();
	}

	static void restoreZone() {
		TimeZone.setDefault(saved);
	}

	/** Today at the given minute of the day. */
	static Calendar today(int minutes) {
		// clear() drops the time and the milliseconds, so the result is exactly midnight plus the
		// minutes. Larger values roll over leniently: today(75) is 01:15, and today(24 * 60) is
		// tomorrow at 00:00.
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DATE);
		c.clear();
		c.set(y, m, d, 0, minutes);
		return c;
	}

	/** Waits for the executor's queued tasks, then runs their messages on the main looper. */
	static void drain() throws InterruptedException {
		// The latch counts down once the executor reaches it. The await returns after 20 s even if
		// it was not reached, and the main looper is then idled so messages posted by those tasks
		// run.
		CountDownLatch done = new CountDownLatch(1);
		ExclusiveExecutor.getInstance().add(done::countDown);
		done.await(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(Context context, String sql) {
		SQLiteDatabase db = new ExSQLiteOpenHelper(context).getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The next alarm, checked to be tomorrow's 01:15 (the code leaves the milliseconds). */
	private ShadowAlarmManager.ScheduledAlarm armed0115() {
		// peek leaves the alarm scheduled, so a second call sees the same alarm unless it was
		// taken off.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals((today(75).getTimeInMillis() + DAY) / 1000, alarm.getTriggerAtMs() / 1000);
		return alarm;
	}

	@Test
	public void resumeFillsSlotsUpToNowKeepsRowsAndDays() throws Exception {
		StepLog walked = new StepLog();
		walked.log_date = (int) ((today(10 * 60).getTimeInMillis() - DAY) / 1000);
		walked.log_step = 500;
		DBUtil.insertStepLog(app, walked);

		Robolectric.buildActivity(AppActivity.class).setup();
		drain();

		// yesterday 00:00 (no last update) to today 02:00: 96 + 9 slots
		Calendar from = today(0);
		from.add(Calendar.DATE, -1);
		ArrayList<StepLog> rows = DBUtil.getStepLogByDate(app, from, today(120));
		assertEquals(105, rows.size());
		// Index 40 is yesterday 10:00 (40 × 15 min), where the walked row was written, so the sync
		// kept its 500 steps.
		assertEquals(500, rows.get(40).log_step);
		assertEquals(2, count(app, "SELECT COUNT(*) FROM log_manage_t"));
		assertEquals(1, count(app, "SELECT COUNT(*) FROM fat_and_activity_t WHERE full_f=1 AND data_date="
				+ from.getTimeInMillis() / 1000));
		assertEquals(1, count(app, "SELECT COUNT(*) FROM fat_and_activity_t WHERE full_f=0"));
		assertEquals(today(120).getTimeInMillis(), PreferenceUtil.getLastUpdateDataTime(app).getTimeInMillis());
	}

	@Test
	public void alarmArmedAt0115SyncsFromLastUpdateAndRearms() throws Exception {
		Robolectric.buildActivity(AppActivity.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = armed0115();
		PreferenceUtil.setLastUpdateDataTime(app, today(60));

		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		drain();

		// From the last update at 01:00 up to 02:00 there are five slots: 01:00, 01:15, 01:30,
		// 01:45 and 02:00.
		assertEquals(5, count(app, "SELECT COUNT(*) FROM step_log_t"));
		armed0115();
	}

	@Test
	public void failedSyncStillSendsItsMessage() throws Exception {
		SQLiteDatabase db = new ExSQLiteOpenHelper(app).getWritableDatabase();
		db.execSQL("DROP TABLE step_log_t");
		db.close();

		app.sendBroadcast(new Intent(app, DataSyncronizeBroadcastReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		drain();

		// the receiver's handler re-arms the alarm only on the sync's message
		armed0115();
	}

	@Test
	public void startupArmsOnBootAndOnClockSetBeforeLastUpdate() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		armed0115();
		alarms().getNextScheduledAlarm(); // taken off, to see whether the next one arms it again
		// The last update at today 00:00 lies before the current time, so this time change arms
		// nothing.
		PreferenceUtil.setLastUpdateDataTime(app, today(0));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms().getNextScheduledAlarm());

		// Tomorrow 00:00 is after the current time, so the clock now reads earlier than the last
		// update, and the alarm is armed again.
		PreferenceUtil.setLastUpdateDataTime(app, today(24 * 60));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		armed0115();
	}
}
