/*
 * Runs one night of sleep measurement under Robolectric, with the clock held just past 02:00 local
 * by SyncTest.atTwoAm. open() builds SleepMeasurementActivity and then the service it asked to
 * start. minutes() runs the service's timer task directly instead of waiting for real ticks, and
 * report() passes an event to FJSleepAnalyzerManager. Tests then destroy the service and call
 * SyncTest.drain, so queued writes finish before rows and views are read.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerEvent;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerManager;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerSleepEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.fragment.SleepMeasureFinishFragment;
import jp.co.velbemex.android.elefit_fujitsu.service.SleepMeasureService;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.SleepManage;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/** A night measured with the sensor stand-in, from the screen through SleepMeasureService to the rows it writes. */
@RunWith(RobolectricTestRunner.class)
public class SleepMeasurementTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by open(), so minutes(), cancelled() and service.destroy() need open() to have run
	 * first in the same test.
	 */
	private ServiceController<SleepMeasureService> service;

	@Before
	public void setUp() {
		SyncTest.atTwoAm();
	}

	@After
	public void tearDown() {
		SyncTest.restoreZone();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen and runs the service it starts. */
	private Activity open(Intent intent) {
		Activity activity = Robolectric.buildActivity(SleepMeasurementActivity.class, intent).setup().get();
		// getNextStartedService takes the Intent the activity passed to startService off the
		// queue, and the service is built from it with flags 0 and start id 1. Because that Intent
		// is taken here, reopeningWhileMeasuringDoesNotStartAgain can expect an empty queue
		// afterwards.
		service = Robolectric.buildService(SleepMeasureService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		return activity;
	}

	/** What the service's one-minute timer does: record the current sleep state as the next minute. */
	private void minutes(int n) throws Exception {
		// The task class is nested in SleepMeasureService, and its constructor takes the service.
		// It is therefore found by its binary name and built with service.get(), and setAccessible
		// allows this whatever the constructor's access.
		Constructor<?> tick = Class.forName(SleepMeasureService.class.getName() + "$SleepMeasureTimerTask")
				.getDeclaredConstructor(SleepMeasureService.class);
		tick.setAccessible(true);
		for (int i = 0; i < n; i++) {
			((TimerTask) tick.newInstance(service.get())).run();
		}
	}

	/** Whether the service's timer in that field is cancelled: a cancelled Timer takes no task. */
	private boolean cancelled(String timerField) {
		Timer timer = ReflectionHelpers.getField(service.get(), timerField);
		try {
			// A live timer accepts this task for 60 s ahead and is then cancelled here, so the
			// probe itself stops a running timer; call it only when the test is done with that
			// timer.
			timer.schedule(new TimerTask() { public void run() {} }, 60000);
			timer.cancel();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	private void report(FJSleepAnalyzerEvent event) {
		FJSleepAnalyzerManager.report(event);
		idle();
	}

	@Test
	public void nightFromMenuIsRecordedAndShownOnSleepPage() throws Exception {
		AppActivity main = Robolectric.buildActivity(AppActivity.class).setup().get();
		SyncTest.drain();
		main.findViewById(R.id.slideMenu_sleep_measurement).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(900, started.requestCode);
		Activity screen = open(started.intent);

		minutes(4);
		report(new FJSleepAnalyzerSleepEvent());
		// The expected counts are one above the light ticks run: 4 ticks before the sleep event
		// give light_sleep 5, and 2 ticks in the alarm test give 3. The 10 ticks after the event
		// give deep_sleep 10.
		minutes(10);
		screen.findViewById(R.id.sleepMeasurement_button_stop).performClick();
		assertEquals(SleepMeasureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		SyncTest.drain();

		StepLog slot = DBUtil.getStepLogByDate(app, SyncTest.today(120), SyncTest.today(120)).get(0);
		assertEquals(5, slot.light_sleep);
		assertEquals(10, slot.deep_sleep);
		SleepManage night = DBUtil.getSleepManageByDate(app, SyncTest.today(0)).get(0);
		// 7200 is 2 h × 3600 s, so start and end are seconds from today's midnight. They are equal
		// because the whole run stays just past 02:00.
		assertEquals(7200, night.sleep_start_time);
		assertEquals(7200, night.sleep_end_time);

		SleepMeasureFinishFragment finish = (SleepMeasureFinishFragment) screen.getFragmentManager()
				.findFragmentById(R.id.sleepMeasurement_rootLayout);
		finish.getView().findViewById(R.id.button_record).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Robolectric does not hand the result back by itself; receiveResult delivers RESULT_OK to
		// AppActivity for the same intent.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		// The item is taken modulo 3, so any position with remainder 1, such as 4, passes as the
		// sleep page.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_content)).getCurrentItem() % 3);
		assertEquals(SyncTest.today(0).get(Calendar.DATE),
				ElefitApplication.getInstance().getCurrentCalendar().get(Calendar.DATE));
	}

	@Test
	public void alarmEndsNightAndShowsFinishWithAlarmNote() throws Exception {
		Activity screen = open(null);
		minutes(2);
		// These tests use a null event as the wake alarm; the service must stop itself without the
		// stop button.
		report(null);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		SyncTest.drain();
		assertTrue("the 20-hour end is called off", cancelled("_sleepMeasureFinishTimer"));

		assertEquals(3, DBUtil.getStepLogByDate(app, SyncTest.today(120), SyncTest.today(120)).get(0).light_sleep);
		assertEquals(1, DBUtil.getSleepManageByDate(app, SyncTest.today(0)).size());
		View finish = screen.getFragmentManager().findFragmentById(R.id.sleepMeasurement_rootLayout).getView();
		assertEquals(View.VISIBLE, finish.findViewById(R.id.textview_caption_2).getVisibility());
	}

	@Test
	public void errorShowsErrorStateAndWritesNothing() throws Exception {
		Activity screen = open(null);
		minutes(2);
		// A bare FJSleepAnalyzerEvent, which is neither a sleep event nor null, is the error case.
		report(new FJSleepAnalyzerEvent());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		SyncTest.drain();
		assertTrue(cancelled("_sleepMeasureTimer"));
		assertTrue(cancelled("_sleepMeasureFinishTimer"));

		assertEquals(app.getString(R.string.sleep_measurement_error),
				((TextView) screen.findViewById(R.id.sleepMeasurement_textView_caption)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.sleepMeasurement_button_stop).getVisibility());
		assertEquals(0, SyncTest.count(app, "SELECT COUNT(*) FROM step_log_t"));
		assertEquals(0, DBUtil.getSleepManageByDate(app, SyncTest.today(0)).size());
		assertEquals(-1L, PreferenceUtil.getSleepMeasureServiceLastRunTime(app));
	}

	@Test
	public void reopeningWhileMeasuringDoesNotStartAgain() {
		open(null);
		Robolectric.buildActivity(SleepMeasurementActivity.class).setup();
		// A start request from the second screen would be the next queued Intent, so null means it
		// started nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
