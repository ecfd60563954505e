/*
 * Opens the main screen's side menu before each test and presses its rows, checking what each row
 * starts or shows. row() clicks a row and returns the request for a result. A test builds that
 * request into the settings screen, then passes the screen's result back into AppActivity. Native
 * graphics mode makes the bitmaps created, compressed and decoded here hold real pixels, which the
 * icon check reads.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import static jp.co.velbemex.android.elefit_fujitsu.SetupFlowTest.click;
import static jp.co.velbemex.android.elefit_fujitsu.SetupFlowTest.next;
import static jp.co.velbemex.android.elefit_fujitsu.SetupFlowTest.setGoals;
import static jp.co.velbemex.android.elefit_fujitsu.SetupFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

/** The side menu's rows: profile, goals, help, privacy policy, version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupMenuTest {

	/**
	 * The main screen, built anew for each test with its menu open.
	 */
	private AppActivity app;

	@Before
	public void openMenu() {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		app.findViewById(R.id.btn_menu).performClick();
	}

	private IntentForResult row(int id) {
		app.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// Only starts made for a result are returned; a plain start gives null here.
		return shadowOf(app).getNextStartedActivityForResult();
	}

	@Test
	public void profileRowSavesIconAndUnit() throws Exception {
		IntentForResult opened = row(R.id.slideMenu_userLayout);
		ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class, opened.intent).setup().get();

		// A solid 40 by 40 red image, so any pixel read back must be red.
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Reading the picked content URI yields these PNG bytes.
		shadowOf(profile.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
		profile.findViewById(R.id.profileSetting_imageView_icon).performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Returns the pick with the image URI as data, as a gallery answer would.
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		profile.findViewById(R.id.profileSetting_radio_mile).performClick();
		profile.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		assertTrue(profile.isFinishing());

		// Passing the profile's result back makes the menu show the new icon; its centre pixel
		// must be red.
		shadowOf(app).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) app.findViewById(R.id.slideMenu_userCircleImage)).getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		VirtualCourseInfo course = new VirtualCourseInfo();
		// 16.09344 km is 10 miles, so with miles chosen the detail screen shows 10.0mile.
		course.setDistance(16.09344);
		Activity detail = Robolectric.buildActivity(VirtualCourseDetailActivity.class,
				new Intent().putExtra("info", course)).setup().get();
		assertEquals("10.0mile", text(detail, R.id.courseDetail_textView_totalDistance));
	}

	@Test
	public void flagRowSavesGoalsAndReturnsOnClose() {
		GoalSettingActivity goal = Robolectric.buildActivity(GoalSettingActivity.class,
				row(R.id.slideMenu_flagLayout).intent).setup().get();
		setGoals(goal, 8, 5, 3);
		AlertDialog share = click(goal.findViewById(R.id.btn_ok));
		assertEquals(8000, PreferenceUtil.getSharedPreferences(goal).getInt(ElefitPreference.STEPS_GOAL.name(), 0));
		// Quarter 3 is saved as 45 minutes.
		assertEquals(45, PreferenceUtil.getSharedPreferences(goal).getInt(ElefitPreference.SLEEP_GOAL_MINUTE.name(), 0));
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(goal).getResultCode());
		assertTrue(goal.isFinishing());
	}

	@Test
	public void helpIsAToastOfflineAndThePageOnline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.findViewById(R.id.slideMenu_helpLayout).performClick();
		assertEquals(app.getString(R.string.slidemenu_network_error), ShadowToast.getTextOfLatestToast());
		// Offline, help only shows the toast and starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		app.findViewById(R.id.slideMenu_helpLayout).performClick();
		HelpActivity help = next(app, HelpActivity.class);
		// The help screen loads the url_help string into its web view.
		assertEquals(help.getString(R.string.url_help), shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void privacyPolicyRowShowsItsPage() {
		app.findViewById(R.id.slideMenu_privacyPolicyLayout).performClick();
		PrivacyPolicyActivity page = next(app, PrivacyPolicyActivity.class);
		assertEquals(page.getString(R.string.url_privacy_policy), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void versionRowShowsTheVersionName() {
		AlertDialog d = click(app.findViewById(R.id.slideMenu_versionLayout));
		// The dialog's message is the version name.
		assertEquals("1.0", shadowOf(d).getMessage().toString());
	}
}
