/*
 * Tests the virtual course under Robolectric: choosing a course, following it on the main screen,
 * the point, course and goal overlays with their share buttons, recreation, and distances in km
 * and miles. setUp starts CourseContentServer on port 80 to serve the course list and route data,
 * and tearDown stops it. Most tests call join(), then steps(), then sync(), because the walked
 * distance only counts steps recorded after joining.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.CourseContentServer;
import jp.co.velbemex.android.elefit_fujitsu.app.net.GetVirtualCourseInfoLoader;
import jp.co.velbemex.android.elefit_fujitsu.app.net.VirtualCourseCSVParseLoader;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ClearCourseView;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ClearGoalView;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.FbFlag;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;
import jp.co.velbemex.android.elefit_fujitsu.fragment.VirtualCourseBaseFragment;
import jp.co.velbemex.android.elefit_fujitsu.fragment.VirtualCourseJoinFragment;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/** The virtual course and the achievement overlays, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	/**
	 * The application context, shared by the preference and database helpers, so the helpers and
	 * the activities see the same preferences and database.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Kept between sync() calls within one test, so later calls pause and resume the same activity
	 * instead of building another.
	 */
	private ActivityController<AppActivity> app;

	@Before
	public void setUp() throws Exception {
		server = CourseContentServer.start(80);
	}

	@After
	public void tearDown() {
		// Null when failingServerShowsError has already stopped it.
		if (server != null) server.stop(0);
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and then idling the main looper, so messages posted
	 * from background threads get handled. The final assert fails the test if the condition never
	 * held, after about five seconds of sleeping.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts (or resumes) the main screen and waits for its sync. */
	private AppActivity sync() throws Exception {
		// Clearing the stored update time gives the wait something to detect: it ends only once a
		// time has been stored again.
		PreferenceUtil.removeLastUpdateDataTime(ctx);
		// The first call builds and shows AppActivity; later calls rely on pause and resume to
		// start another sync.
		app = app == null ? Robolectric.buildActivity(AppActivity.class).setup() : app.pause().resume();
		await(() -> PreferenceUtil.getLastUpdateDataTime(ctx) != null);
		return app.get();
	}

	/** Joins the first course of the list as the detail screen's Start does. */
	private void join() {
		// Both loaders run synchronously on the test thread through loadInBackground. The route
		// CSV must parse before the first course is started with the string built from its
		// summary.
		VirtualCourseInfo info = new GetVirtualCourseInfoLoader(ctx).loadInBackground().get(0);
		assertTrue(new VirtualCourseCSVParseLoader(ctx, info.getCourseUrl()).loadInBackground());
		ActivityVirtualCourseUtil.startVirtualCourse(ctx, info.getCourseId(), ActivityVirtualCourseUtil.convDataToStringBySummary(info));
	}

	/** Puts the steps of this hour's first slot (the join time is the hour's start). */
	private void steps(int n) {
		// All steps go into one slot at the start of the current hour. Deleting that slot first
		// makes each call replace rather than add: steps(1500) then steps(6000) leaves 6000 in the
		// slot, not 7500.
		Calendar slot = CalendarUtil.adjustTimeQuarterToHour(Calendar.getInstance());
		slot.set(Calendar.MINUTE, 0);
		DBUtil.deleteStepLogByDate(ctx, slot, slot);
		StepLog log = new StepLog();
		log.log_date = (int) (slot.getTimeInMillis() / 1000);
		log.log_step = n;
		DBUtil.insertStepLog(ctx, log);
	}

	/**
	 * Strings go in with putString, and anything else is cast to Integer, so any other value type
	 * throws ClassCastException. commit finishes writing before the test continues.
	 */
	private void pref(ElefitPreference key, Object value) {
		if (value instanceof String) PreferenceUtil.getEditor(ctx).putString(key.name(), (String) value).commit();
		else PreferenceUtil.getEditor(ctx).putInt(key.name(), (Integer) value).commit();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Only direct children of appInfo_rootView are scanned, in child order; the tests rely on that
	 * order to tell the course overlay from the goal overlay.
	 */
	private static List<View> overlays(AppActivity main) {
		ViewGroup root = main.findViewById(R.id.appInfo_rootView);
		List<View> found = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof ClearCourseView || v instanceof ClearGoalView) found.add(v);
		}
		return found;
	}

	/** The course page's join screen, held by the page itself. */
	private static Fragment joinFragment(AppActivity main) {
		// Looks only inside the child fragment managers of course pages; returns null if no join
		// fragment is found.
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof VirtualCourseBaseFragment) {
				for (Fragment f : page.getChildFragmentManager().getFragments()) {
					if (f instanceof VirtualCourseJoinFragment) return f;
				}
			}
		}
		return null;
	}

	private static GoogleMap map(android.support.v4.app.FragmentManager fm) {
		// Assumes the fragment with id map is a SupportMapFragment; otherwise the cast fails.
		return ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void chooseCourse() throws Exception {
		// Walks through the main, select and detail screens. Each result is passed back by hand
		// with receiveResult.
		AppActivity main = sync();
		main.findViewById(R.id.virsual_course_button_selectCourse).performClick();
		Intent toSelect = shadowOf(main).getNextStartedActivity();
		VirtualCourseSelectActivity select = Robolectric.buildActivity(VirtualCourseSelectActivity.class, toSelect).setup().get();
		ListView list = select.findViewById(R.id.selectVirtualCourse_listView);
		await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Tokyo: Palace and Ginza", text(row, R.id.row_virtualCourseList_textView_courseName));
		// The list shows one decimal and the detail screen two: 4.492 km appears as "4.5" here and
		// "4.49km" below.
		assertEquals("4.5", text(row, R.id.row_virtualCourseList_textView_distance));

		list.performItemClick(row, 0, 0);
		await(() -> shadowOf(select).peekNextStartedActivity() != null);
		Intent toDetail = shadowOf(select).getNextStartedActivity();
		VirtualCourseDetailActivity detail = Robolectric.buildActivity(VirtualCourseDetailActivity.class, toDetail).setup().get();
		View d = detail.getWindow().getDecorView();
		assertEquals("Tokyo: Palace and Ginza", text(d, R.id.courseDetail_textView_courseName));
		assertEquals("4.49km", text(d, R.id.courseDetail_textView_totalDistance));
		assertEquals("2 days", text(d, R.id.courseDetail_textView_time));
		assertEquals("6 points", text(d, R.id.courseDetail_textView_points));
		GoogleMap map = map(detail.getSupportFragmentManager());
		assertEquals(10, map.getPolylines().get(0).getPoints().size());
		assertEquals(6, map.getMarkers().size()); // 4 checkpoints, start and goal
		assertEquals(35.6719, map.getCameraPosition().target.latitude, 1e-9);

		detail.findViewById(R.id.courseDetail_button_start).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Results go back innermost first: detail to select, then select's own result code to
		// main.
		shadowOf(select).receiveResult(toDetail, Activity.RESULT_OK, new Intent());
		shadowOf(main).receiveResult(toSelect, shadowOf(select).getResultCode(), new Intent());
		ShadowLooper.idleMainLooper();
		assertTrue(ActivityVirtualCourseUtil.isJoined(main));
		assertNotNull(main.findViewById(R.id.courseJoin_button_interruption));
		// Once joined, the course page shows the interruption button in place of the select
		// button.
		assertNull(main.findViewById(R.id.virsual_course_button_selectCourse));
	}

	@Test
	public void failingServerShowsError() throws Exception {
		// Stopped before the select screen exists, so its first request fails. Setting it to null
		// keeps tearDown from stopping it twice.
		server.stop(0);
		server = null;
		VirtualCourseSelectActivity select = Robolectric.buildActivity(VirtualCourseSelectActivity.class).setup().get();
		// Waits until the progress dialog is no longer the latest dialog, then expects the failure
		// alert, whose OK finishes the screen.
		await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.dialog_title_get_information_failed), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(select.isFinishing());
	}

	@Test
	public void walkCourse() throws Exception {
		join();
		steps(2200); // 2200 steps of 170 cm: 1.683 km
		AppActivity main = sync();
		// childId is set to 1 by reflection, so the check below shows that the menu click moved
		// the pager to child 0. Both loaded flags are set directly instead of waiting for loading.
		ReflectionHelpers.setField(main.findViewById(R.id.pager_content), "childId", 1);
		main.isLoadedStepsData = main.isLoadedSleepData = true;
		main.findViewById(R.id.slideMenu_courseLayout).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, (int) ReflectionHelpers.getField(main.findViewById(R.id.pager_content), "childId"));

		View page = main.getWindow().getDecorView();
		assertEquals("Kokyo Gaien", text(page, R.id.courseJoin_textView_pointNameFrom));
		assertEquals("Hibiya Park", text(page, R.id.courseJoin_textView_pointNameTo));
		assertEquals("0.17", text(page, R.id.courseJoin_textView_nextDistance));
		// 4.492 km minus the 1.683 km walked leaves 2.809 km, shown as "2.81".
		assertEquals("2.81", text(page, R.id.text_target_step));
		assertEquals("77", text(page, R.id.text_achievement));
		GoogleMap map = map(joinFragment(main).getChildFragmentManager());
		// The second polyline is the walked route. Its last point is the user's position, which
		// the camera target and marker 6 also use.
		List<LatLng> walked = map.getPolylines().get(1).getPoints();
		assertEquals(5, walked.size()); // the 4 points passed and the user, 38% along the 5th stretch
		assertEquals(35.6752, walked.get(4).latitude, 1e-4);
		assertEquals(walked.get(4).latitude, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(R.drawable.pin_purple_medium, map.getMarkers().get(1).getIcon().resourceId);
		assertEquals(R.drawable.pin_blue_large, map.getMarkers().get(2).getIcon().resourceId);
		assertEquals(walked.get(4).latitude, map.getMarkers().get(6).getPosition().latitude, 1e-9);
		assertNotNull(map.getMarkers().get(6).getIcon().bitmap);

		// The message checked below is the one VirtualCourseInterruptionDialogFragment shows; its
		// OK leaves the course and brings back the select button.
		main.findViewById(R.id.courseJoin_button_interruption).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.dialog_message_virtual_course_interruption), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ActivityVirtualCourseUtil.isJoined(main));
		assertNotNull(main.findViewById(R.id.virsual_course_button_selectCourse));
	}

	@Test
	public void overlaysAfterSync() throws Exception {
		// With a goal of 3000 steps, 1500 steps stay below it, so only the course point overlay
		// appears.
		pref(ElefitPreference.STEPS_GOAL, 3000);
		join();
		steps(1500); // 1.1475 km: past Kokyo Gaien (1.089 km)
		AppActivity main = sync();
		List<View> shown = overlays(main);
		assertEquals(1, shown.size());
		assertEquals("Kokyo Gaien reached", text(shown.get(0), R.id.clearCourse_textView_point));
		// After closing it, a new sync shows nothing: a point already announced is not shown
		// again.
		shown.get(0).findViewById(R.id.clearCourse_btn_close).performClick();
		assertEquals(0, overlays(sync()).size());

		steps(6000); // 4.59 km: the goal (4.492 km), and the steps goal
		shown = overlays(sync());
		// This sync crosses both thresholds: 6000 ≥ 3000 for the steps goal, and 6000 × 0.765 m =
		// 4.59 km ≥ 4.492 km for the course. The course overlay comes first.
		assertEquals(2, shown.size());
		assertEquals("Course complete!", text(shown.get(0), R.id.clearCourse_textView_point));
		assertTrue(shown.get(1) instanceof ClearGoalView);
		// Finishing the course also ends the joined state.
		assertFalse(ActivityVirtualCourseUtil.isJoined(main));
		// Each Back press removes one overlay, so two presses clear both, and a later sync brings
		// neither back.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, overlays(main).size());
		assertEquals(0, overlays(sync()).size());
	}

	/** Taps Facebook, Twitter, LINE and Share of an overlay and checks what they start; returns the Facebook intent. */
	private static Intent assertShares(AppActivity main, View overlay, FbFlag flag, String text, int... buttons) {
		// Buttons must be passed in the order Facebook, Twitter, LINE, Share, because each started
		// intent is checked by position. Facebook is checked by its FB_FLAG extra, and Twitter and
		// LINE by URLs carrying the encoded text. Share is checked by building ShareSNSActivity,
		// which must start an intent holding the text and an image stream, then finish.
		List<Intent> started = new ArrayList<>();
		for (int id : buttons) {
			overlay.findViewById(id).performClick();
			started.add(shadowOf(main).getNextStartedActivity());
		}
		assertEquals(flag.getId(), started.get(0).getIntExtra(ParamsKey.FB_FLAG.name(), -1));
		assertEquals("http://twitter.com/share?text=" + Uri.encode(text), started.get(1).getDataString());
		assertEquals("line://msg/text/" + Uri.encode(text), started.get(2).getDataString());
		Activity share = Robolectric.buildActivity(ShareSNSActivity.class, started.get(3)).setup().get();
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.isFinishing());
		return started.get(0);
	}

	@Test
	public void shareFromOverlays() throws Exception {
		// The storage permission and an installed package named for LINE are set up before
		// anything starts, so the share paths find both present.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(ctx.getPackageManager()).installPackage(line);
		// With a 1000-step goal, 1500 steps past the first point give both overlays at once: the
		// course point first, then the goal.
		pref(ElefitPreference.STEPS_GOAL, 1000);
		join();
		steps(1500);
		List<View> shown = overlays(sync());
		AppActivity main = app.get();
		Calendar c = Calendar.getInstance();
		// Share texts begin with today's date as yyyy/MM/dd followed by a colon and a space.
		String date = String.format("%d/%02d/%02d: ", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
		int[] course = {R.id.clearCourse_facebookButton, R.id.clearCourse_twitterButton, R.id.clearCourse_lineButton, R.id.clearCourse_btn_share};
		assertShares(main, shown.get(0), FbFlag.CLEAR_POINT, date + "I reached Kokyo Gaien on the course Tokyo: Palace and Ginza.", course);
		assertShares(main, shown.get(1), FbFlag.CLEAR_GOAL, date + "I reached my goal of 1000 steps.", R.id.clearGoal_facebookButton,
				R.id.clearGoal_twitterButton, R.id.clearGoal_lineButton, R.id.clearGoal_btn_share);

		steps(6000);
		shown = overlays(sync());
		// Overlays from the first sync were never closed, so the course-complete overlay is taken
		// from the end of the list.
		Intent facebook = assertShares(main, shown.get(shown.size() - 1), FbFlag.CLEAR_COURSE,
				date + "I completed the course Tokyo: Palace and Ginza.", course);
		// The Facebook intent from that overlay is given to FacebookActivity, which must show a
		// picture.
		ImageView picture = Robolectric.buildActivity(FacebookActivity.class, facebook).setup().get().findViewById(R.id.facebook_imageView);
		assertNotNull(picture.getDrawable());
	}

	@Test
	public void coursePageComesBackAfterRecreate() throws Exception {
		join();
		steps(2200);
		sync();
		Bundle saved = new Bundle();
		// Saves state, destroys the activity, and builds a new one from the Bundle; sync() then
		// pauses and resumes that new controller.
		app.pause().saveInstanceState(saved).stop().destroy();
		app = Robolectric.buildActivity(AppActivity.class).setup(saved);
		// The restored course page still shows the remaining 2.81 from 2200 steps.
		assertEquals("2.81", text(sync().getWindow().getDecorView(), R.id.text_target_step));
	}

	@Test
	public void walkedDistanceLeavesOutStepsBeforeJoin() {
		// 1000 steps before joining and 3000 after, in the same slot, leave 2000 counted, because
		// the steps present at join are taken off.
		steps(1000);
		join();
		steps(3000);
		// Each step is 1.7 m × 0.45 = 0.765 m, so 2000 steps make 1.53 km.
		assertEquals(2000 * 1.7 * 0.45 / 1000, ActivityVirtualCourseUtil.getDistance(ctx), 1e-9);
	}

	@Test
	public void milesWhenChosen() throws Exception {
		// Stored as the string "mile", which takes the String branch of pref().
		pref(ElefitPreference.UNIT_DISTANCE, "mile");
		join();
		steps(2200);
		// With miles chosen, the figures are converted and rounded: 0.172 km gives 0.107 and shows
		// as "0.11", 2.809 km gives 1.745 and shows as "1.75", and 4.492 km gives 2.79 and shows
		// as "2.8".
		View page = sync().getWindow().getDecorView();
		assertEquals("0.11", text(page, R.id.courseJoin_textView_nextDistance)); // 0.172 km
		assertEquals("1.75", text(page, R.id.text_target_step)); // 2.809 km
		assertEquals("mile", text(page, R.id.courseJoin_textView_goalDistanceUnit));
		// Built without an intent; the list loads asynchronously, hence the wait.
		ListView list = Robolectric.buildActivity(VirtualCourseSelectActivity.class).setup().get().findViewById(R.id.selectVirtualCourse_listView);
		await(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2.8", text(row, R.id.row_virtualCourseList_textView_distance)); // 4.492 km
		assertEquals("mile", text(row, R.id.row_virtualCourseList_textView_unit));
	}
}
