/*
 * Drives AppActivity's steps and sleep pages against step, sleep and fat rows written straight
 * into the database before the activity is built. setUp places the data around a Monday two weeks
 * back, starts the activity and waits through sync() for the work queued on resume, so the pages
 * show those rows. select() goes through the period overlay and date picker as a user would, and
 * the checks then read the pages' text views. The main looper runs posted messages only when
 * idled, so every step that posts work is followed by idle() before anything is read.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefit_fujitsu.fragment.StepsFragment;
import jp.co.velbemex.android.elefit_fujitsu.thread.ExclusiveExecutor;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.FatAndActivityLog;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The steps and sleep pages of AppActivity, on rows put into the database two weeks back. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Kept so tests can take the activity through pause, stop, restart and destroy.
	 */
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	/** 00:00 of the Monday two weeks back */
	private Calendar monday;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Marks setup as finished, so AppActivity opens normally.
		PreferenceUtil.getEditor(context).putBoolean(ElefitPreference.INIT.name(), false).commit();
		monday = CalendarUtil.formatYYYYMMDD(Calendar.getInstance());
		// MONDAY minus today's DAY_OF_WEEK moves to this week's Monday, then 14 more days back. On
		// a Thursday that is 2 - 5 - 14 = -17 days; on a Sunday it is 2 - 1 - 14 = -13 days.
		monday.add(Calendar.DATE, Calendar.MONDAY - monday.get(Calendar.DAY_OF_WEEK) - 14);
		// Mon 4000, Tue 12000 (over the 10000 goal), Wed 6000 steps in four slots from 10:00
		ArrayList<StepLog> logs = new ArrayList<StepLog>();
		int[] steps = {4000, 12000, 6000};
		for (int d = 0; d < 3; d++) {
			for (int q = 0; q < 4; q++) {
				// Each day's total is split into four equal rows at 10:00, 10:15, 10:30 and 10:45
				// (600 minutes plus 15 per row). log() makes calories steps / 60, so Tuesday's
				// 3000-step rows give 50 kcal each and 200 kcal for the day.
				logs.add(log(at(d, 600 + q * 15), steps[d] / 4, 0, 0));
			}
		}
		// the night Mon 23:45 - Tue 07:00: 10 light slots, 15 deep, 4 awake, and the end quarter's
		// minutes, which the service writes into the row at the end
		for (int q = 0; q < 29; q++) {
			// Minute 1425 is Monday 23:45, and row 28 falls at Tuesday 06:45. Rows 0 to 9 carry 15
			// light minutes, rows 10 to 24 carry 15 deep, and rows 25 to 28 carry none.
			logs.add(log(at(0, 1425 + q * 15), 0, q < 10 ? 15 : 0, q >= 10 && q < 25 ? 15 : 0));
		}
		// Light comes to 150 + 2 = 152 minutes (2 h 32 min) and deep to 225 + 1 = 226 (3 h 46
		// min), so 378 minutes, or 6 h 18 min, in all.
		logs.add(log(at(1, 420), 0, 2, 1));
		DBUtil.insertStepLog(context, logs);
		// Ties the night to Tuesday, with 23:45 and 07:00 on that date as its start and end.
		DBUtil.insertSleepManage(context, at(1, 0), at(1, 1425), at(1, 420));
		FatAndActivityLog fat = new FatAndActivityLog();
		// Tuesday's fat and activity figures, keyed like step rows by seconds since the epoch.
		fat.log_date = (int) (at(1, 0).getTimeInMillis() / 1000);
		fat.log_fatcombution = 30;
		fat.log_activity = 2.5;
		DBUtil.insertFatAndActivityLog(context, fat);

		// setup() runs create, start and resume, so the resume-time sync is already queued when
		// setUp calls sync().
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		sync();
	}

	@Test
	public void stepsPageShowsTheFiguresOfThePeriodAndDate() {
		// Tuesday as a day: 12000 steps against the 10000 goal reads 120%, and its four 50 kcal
		// rows make 200 kcal.
		select(R.id.steps_button_period, Period.DAY, at(1, 0));
		assertEquals("12000 steps", text(R.id.steps_text_steps));
		assertEquals("200 kcal", text(R.id.steps_text_calory));
		assertEquals("30 g", text(R.id.steps_text_fat));
		assertEquals("2.5", text(R.id.steps_text_activity));
		assertEquals("120%", text(R.id.steps_text_achievement));

		select(R.id.steps_button_period, Period.DETAIL, at(2, 0));
		assertEquals("6000 steps", text(R.id.steps_text_steps));
		// Wednesday in detail gives four graph items, matching its four rows.
		assertEquals(4, graphItems(R.id.steps_recycler_graph));

		select(R.id.steps_button_period, Period.WEEK, at(2, 0));
		// The week that holds Wednesday adds 4000 + 12000 + 6000 = 22000.
		assertEquals("22000 steps", text(R.id.steps_text_steps));
	}

	@Test
	public void sleepPageShowsTheNightAndTheSyncButton() {
		View syncButton = activity.findViewById(R.id.btn_sync_normal);
		// Hidden while the pager shows the item it opened on.
		assertEquals(View.INVISIBLE, syncButton.getVisibility());
		((ViewPager) activity.findViewById(R.id.pager_content)).setCurrentItem(601);
		idle();
		// After the pager moves to item 601, the button shows.
		assertEquals(View.VISIBLE, syncButton.getVisibility());

		select(R.id.sleep_button_period, Period.DETAIL, at(1, 0));
		assertEquals("6 h 18 min", text(R.id.sleep_text_sleep));
		assertEquals("2 h 32 min", text(R.id.sleep_text_light));
		assertEquals("3 h 46 min", text(R.id.sleep_text_deep));
		// the evening start is stored as -900 seconds
		assertEquals("23:45", text(R.id.sleep_text_start));
		assertEquals("07:00", text(R.id.sleep_text_end));
		assertEquals("4 times", text(R.id.sleep_text_wake));
		assertEquals("105%", text(R.id.sleep_text_achievement));
	}

	@Test
	public void periodOverlaySavesForBothPagesAndCancelAndBackClose() {
		select(R.id.steps_button_period, Period.WEEK, at(1, 0));
		// Save stores the period and date in the application object, which the sleep page reads
		// too.
		assertEquals(Period.WEEK, ElefitApplication.getInstance().getCurrentPeriod());
		assertEquals(at(1, 0).getTimeInMillis(), ElefitApplication.getInstance().getCurrentCalendar().getTimeInMillis());
		assertEquals("Steps: weekly", text(R.id.text_header_title));
		// The sleep page follows into the week view. Its label runs from day -1, the Sunday before
		// Monday, to day 5, Saturday.
		assertEquals(date(at(-1, 0)) + " - " + date(at(5, 0)), text(R.id.sleep_button_period));
		// The night falls inside that week, so the total stays 6 h 18 min.
		assertEquals("6 h 18 min", text(R.id.sleep_text_sleep));

		activity.findViewById(R.id.steps_button_period).performClick();
		activity.findViewById(R.id.selectPeriod_button_cancel).performClick();
		// Cancel removes the overlay, so its save button has left the view tree.
		assertNull(activity.findViewById(R.id.selectPeriod_button_save));

		activity.findViewById(R.id.steps_button_period).performClick();
		assertNotNull(activity.findViewById(R.id.selectPeriod_button_save));
		// The overlay consumes Back, so dispatchKeyEvent returns true and the activity keeps
		// running.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(activity.findViewById(R.id.selectPeriod_button_save));
		assertFalse(activity.isFinishing());
		// after Back, a Save still updates the page on screen
		select(R.id.steps_button_period, Period.DAY, at(1, 0));
		assertEquals("Steps: daily", text(R.id.text_header_title));
		assertEquals("12000 steps", text(R.id.steps_text_steps));
		// and Back built no steps page beside the one that the pager holds
		int stepsPages = 0;
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			if (page instanceof StepsFragment) stepsPages++;
		}
		assertEquals(1, stepsPages);
	}

	@Test
	public void swipingTheGraphMovesBothPagesToTheEarlierAndLaterPage() {
		Calendar today = Calendar.getInstance();
		Calendar weekAgo = (Calendar) today.clone();
		weekAgo.add(Calendar.DATE, -7);
		select(R.id.steps_button_period, Period.DAY, today);
		// The day view loads 7 entries.
		assertEquals(7, activity.stepsDataList.size());

		// A 100 pixel drag to the right, from x 200 to x 300, moves to the earlier page one week
		// back. It loads a second week, so both lists hold 14 entries.
		swipe(200, 300);
		assertEquals(14, activity.stepsDataList.size());
		assertEquals(14, activity.sleepDataList.size());
		assertEquals(date(weekAgo), text(R.id.steps_button_period));
		assertEquals(date(weekAgo), text(R.id.sleep_button_period));

		// The drag to the left brings both pages back to today.
		swipe(300, 200);
		assertEquals(date(today), text(R.id.steps_button_period));
	}

	@Test
	public void pagesSetTheirDrawFlagsWhenRebuiltAfterAStop() throws Exception {
		select(R.id.steps_button_period, Period.DAY, Calendar.getInstance());
		// Stopping clears both draw flags.
		controller.pause().stop();
		assertFalse(PreferenceUtil.getStepGraphDrawFlag(activity));
		assertFalse(PreferenceUtil.getSleepGraphDrawFlag(activity));
		controller.restart().resume();
		// The restart's resume queues a new sync, and waiting on it lets the rebuilt pages set
		// their flags again.
		sync();
		assertTrue(PreferenceUtil.getStepGraphDrawFlag(activity));
		assertTrue(PreferenceUtil.getSleepGraphDrawFlag(activity));
	}

	@Test
	public void redrawWaitEndsWithTheScreen() throws Exception {
		// The pause and resume queue a sync; the latch task added behind it counts down only after
		// that sync has run, as in sync().
		controller.pause().resume();
		CountDownLatch done = new CountDownLatch(1);
		ExclusiveExecutor.getInstance().add(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// the sync's message comes after the screen is gone and finds the pages undrawn
		PreferenceUtil.setStepGraphDrawFlag(activity, false);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A zero next-task time means nothing is left scheduled, so the redraw wait did not keep
		// reposting itself after destroy.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** Opens the page's period overlay, picks the period and date and saves. */
	private void select(int periodButton, Period period, Calendar date) {
		activity.findViewById(periodButton).performClick();
		// The period's own view id picks it in the overlay.
		activity.findViewById(period.getId()).performClick();
		activity.findViewById(R.id.selectPeriod_edit_period).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, which is what DatePickerDialog.updateDate takes.
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date callback update the overlay before Save is pressed.
		idle();
		activity.findViewById(R.id.selectPeriod_button_save).performClick();
		idle();
	}

	private void swipe(float fromX, float toX) {
		View graph = activity.findViewById(R.id.steps_recycler_graph);
		// Both events share y 10 and time 0, so only the horizontal distance decides the swipe's
		// direction.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
		idle();
	}

	/** Waits for the sync that onResume queued, then runs its message. */
	private void sync() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		ExclusiveExecutor.getInstance().add(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Runs the main-thread messages that the finished sync posted.
		idle();
	}

	private static void idle() {
		// Advances the main looper 100 ms of clock time and runs every message that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private int graphItems(int id) {
		return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String date(Calendar cal) {
		return new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
	}

	/** days after monday, minutes after 00:00 */
	private Calendar at(int days, int minutes) {
		Calendar cal = (Calendar) monday.clone();
		cal.add(Calendar.DATE, days);
		// Days are added before minutes, so minutes past 1440 spill into the next day: at(0, 1845)
		// is Tuesday 06:45.
		cal.add(Calendar.MINUTE, minutes);
		return cal;
	}

	private static StepLog log(Calendar cal, int steps, int light, int deep) {
		StepLog log = new StepLog();
		// Seconds since the epoch, narrowed to int.
		log.log_date = (int) (cal.getTimeInMillis() / 1000);
		log.log_step = steps;
		// Integer division, so 1000 steps give 16 kcal and 3000 give 50.
		log.log_cal = steps / 60;
		log.light_sleep = light;
		log.deep_sleep = deep;
		return log;
	}
}
