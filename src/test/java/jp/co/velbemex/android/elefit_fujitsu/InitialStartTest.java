/*
 * Runs the launcher screen under Robolectric in three cases: a fresh install, a finished setup,
 * and a data.csv file placed on external storage before launch. launch() first checks that the
 * package's launcher intent resolves to InitialStartActivity. It then builds and sets up that
 * activity with the same intent, so each test enters through the real entry point. Robolectric
 * gives every test empty preferences and database, which is why only the second test writes INIT.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitialStartTest {

	/**
	 * The application Robolectric creates for each test; the activity reads its preferences and
	 * package manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private InitialStartActivity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		// Fails here, before any activity is built, if the manifest's launcher entry names another
		// class.
		assertEquals(InitialStartActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(InitialStartActivity.class, launch).setup().get();
	}

	@Test
	public void newInstallOpensTheStartScreenAndItsButtonLeadsToTheProfile() {
		InitialStartActivity activity = launch();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.initialStart_start_button).performClick();
		assertEquals(InitialProfileSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void finishedSetupRoutesToTheMainScreen() {
		// INIT false marks setup as done. commit is used instead of apply so the value is written
		// before launch() reads it.
		app.getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), Context.MODE_PRIVATE).edit()
				.putBoolean(ElefitPreference.INIT.name(), false).commit();
		InitialStartActivity activity = launch();
		// With setup done, the start screen hands over to the main screen and finishes itself.
		assertTrue(activity.isFinishing());
		assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dataCsvRowsAreImportedIntoTheStepLog() throws Exception {
		Calendar slot = Calendar.getInstance();
		slot.set(2026, Calendar.DECEMBER, 1, 10, 0, 0);
		slot.set(Calendar.MILLISECOND, 0);
		// Step rows are keyed on whole seconds since the epoch, so milliseconds are zeroed and the
		// time is divided by 1000.
		int t = (int) (slot.getTimeInMillis() / 1000);
		try (FileWriter csv = new FileWriter(Environment.getExternalStorageDirectory() + "/data.csv")) {
			csv.write("log_datetime,log_step,log_cal,light_sleep,deep_sleep\n");
			// Two rows 900 seconds apart, that is two consecutive quarter-hour slots, after a
			// header row.
			csv.write(t + ",120,5,0,0\n" + (t + 900) + ",30,2,10,5\n");
		}
		launch();
		Calendar end = (Calendar) slot.clone();
		// The range ends exactly at the second row's time, and both rows come back, so the end
		// bound is included.
		end.add(Calendar.MINUTE, 15);
		ArrayList<StepLog> logs = DBUtil.getStepLogByDate(app, slot, end);
		assertEquals(2, logs.size());
		assertEquals(120, logs.get(0).log_step);
		assertEquals(10, logs.get(1).light_sleep);
		assertEquals(5, logs.get(1).deep_sleep);
		// 120 + 30 = 150 steps summed over the same range.
		assertEquals(150, DBUtil.getStepLogStepByDate(app, slot, end));
	}
}
