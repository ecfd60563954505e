/*
 * Opens the goal screen's share dialog before each test and presses its buttons, checking the
 * intent or alert that each produces. share() finds a button by its label in the dialog's view
 * tree, runs pending main-thread work and returns the next started activity, or null when none
 * started. alertText() reads the newest AlertDialog, so each call must follow the action that
 * shows it. No goal is set here, so the texts carry the 10000-step default.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import static jp.co.velbemex.android.elefit_fujitsu.SetupFlowTest.click;
import static jp.co.velbemex.android.elefit_fujitsu.SetupFlowTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The goal share dialog's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SetupShareTest {

	/**
	 * Passed back into onRequestPermissionsResult in the shape the screen's request uses.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private GoalSettingActivity goal;
	private Dialog dialog;

	@Before
	public void openShareDialog() {
		goal = Robolectric.buildActivity(GoalSettingActivity.class).setup().get();
		// OK on the goal screen opens the share dialog.
		dialog = click(goal.findViewById(R.id.btn_ok));
	}

	private Intent share(int textId) {
		find(dialog.getWindow().getDecorView(), Button.class, goal.getString(textId)).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(goal).getNextStartedActivity();
	}

	private static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void twitterAndLineCarryTheGoalText() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		// Registers that package as installed, so the line share finds an app.
		shadowOf(goal.getPackageManager()).installPackage(line);

		Intent twitter = share(R.string.share_twitter);
		assertEquals("com.twitter.android", twitter.getPackage());
		// The goal text travels in the intent's data string.
		assertTrue(twitter.getDataString().contains("my daily goal is 10000 steps"));
		Intent lineIntent = share(R.string.share_line);
		assertTrue(lineIntent.getDataString().startsWith("line://msg/text/"));
		assertTrue(lineIntent.getDataString().contains("my daily goal is 10000 steps"));
		// The dialog stays open after a share, so both buttons can be pressed in turn.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void missingAppsGiveAnAlert() {
		// With checkActivities on, Robolectric throws when no installed activity handles a start
		// instead of recording it. Neither share therefore starts anything, and an alert shows
		// instead.
		shadowOf(goal.getApplication()).checkActivities(true);
		// No network either.
		shadowOf((ConnectivityManager) goal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(share(R.string.share_twitter));
		assertEquals(goal.getString(R.string.text_dialog_message_not_install_network), alertText());
		assertNull(share(R.string.share_line));
		assertEquals(goal.getString(R.string.dialog_message_lineNotFound), alertText());
	}

	/** The phone's media store as an app of target SDK 23 sees it: it takes a row naming its file (Robolectric's refuses). */
	public static class LegacyMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		/**
		 * The values of the last insert, read by the share test to find the written image. It is
		 * static so the test can reach it without the provider instance.
		 */
		static ContentValues row;
		/**
		 * Always answers with id 1 appended to the given URI.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { row = v; return ContentUris.withAppendedId(u, 1); }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void shareAsksForStorageThenOpensTheChooser() {
		// Replaces the media store provider for this test's resolver.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
		share(R.string.dialog_btn_share);
		assertEquals(STORAGE[0], shadowOf(goal).getLastRequestedPermission().requestedPermissions[0]);
		// Request code 1 with a denial shows the share alert and no chooser.
		goal.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(goal.getString(R.string.text_share_alert), alertText());

		// Granting first means a later permission check passes as well as the callback.
		shadowOf(goal.getApplication()).grantPermissions(STORAGE);
		goal.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent chooser = shadowOf(goal).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The wrapped send intent carries a JPEG stream and the goal text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("my daily goal is 10000 steps"));
		// The path stored in the media row names a non-empty file, so the picture was written
		// before the chooser opened.
		assertTrue(new File(LegacyMediaStore.row.getAsString(MediaStore.Images.Media.DATA)).length() > 0);
	}

	@Test
	public void facebookPostsThePictureAfterLogin() {
		FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, share(R.string.share_facebook)).setup().get();
		// A closed session makes the post button ask for login first.
		Session.getActiveSession().setState(SessionState.CLOSED);
		fb.findViewById(R.id.postButton).performClick();
		assertEquals(fb.getString(R.string.dialog_message_facebook_login), alertText());

		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		fb.findViewById(R.id.authButton).performClick();
		// Request.UPLOADED is a static list shared across tests, so the count before the post
		// makes the check independent of earlier runs.
		int before = Request.UPLOADED.size();
		fb.findViewById(R.id.postButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, Request.UPLOADED.size());
		assertNotNull(Request.UPLOADED.get(before).getParcelable("picture"));
		assertEquals(fb.getString(R.string.toast_facebook_post_success), ShadowToast.getTextOfLatestToast());
		// A successful post shows the toast and closes the screen.
		assertTrue(fb.isFinishing());
	}
}
