/*
 * Walks the first-run screens in order, taking the intent each activity started and building the
 * next activity from it, and checks the preferences each screen writes. The static helpers here
 * are shared by the other setup tests, so changing what they do changes those tests too. Dialogs
 * are read from Robolectric's record of the latest dialog shown, so each lookup must come right
 * after the click that opens the dialog. The last block launches the start screen again to show
 * that a finished run skips setup.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;

/** First run: start, profile, goals, share dialog, finish, main screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

	/**
	 * Fails unless the previous activity started cls. The new activity is built from that same
	 * intent, so its extras carry over.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static AlertDialog click(View v) {
		v.performClick();
		// Runs the click's posted work, so a dialog shown through the looper exists before the
		// lookup.
		ShadowLooper.idleMainLooper();
		// Null if no dialog has been shown; the cast fails if the latest dialog is not an
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends View> T find(View v, Class<T> cls, String text) {
		// Depth-first, parent before children. A null text takes the first view of the class;
		// otherwise the view is read as a TextView, so cls must be one.
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		// No view in this subtree matched.
		return null;
	}

	/** Sets the steps dialog to thousands and the sleep dialog to hour:quarter, pressing OK on each. */
	static void setGoals(Activity a, int thousands, int hour, int quarter) {
		AlertDialog d = click(a.findViewById(R.id.goalSetting_textView_steps));
		// The steps dialog holds a single NumberPicker, so it is found by class alone.
		find(d.getWindow().getDecorView(), NumberPicker.class, null).setValue(thousands);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // clears the double-tap guard
		d = click(a.findViewById(R.id.goalSetting_textView_sleep));
		((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.numberPicker2)).setValue(quarter);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	@Test
	public void firstRunEndToEnd() {
		InitialStartActivity start = Robolectric.buildActivity(InitialStartActivity.class).setup().get();
		start.findViewById(R.id.initialStart_start_button).performClick();

		InitialProfileSettingActivity profile = next(start, InitialProfileSettingActivity.class);
		// Defaults shown on a fresh profile screen.
		assertEquals("170 cm", text(profile, R.id.profileSetting_textView_height));
		assertEquals("1980/01/01", text(profile, R.id.profileSetting_textView_birthday));
		assertEquals(profile.getString(R.string.header_btn_next), text(profile, R.id.btn_ok));
		profile.findViewById(R.id.profileSetting_radio_mile).performClick();
		profile.findViewById(R.id.btn_ok).performClick();
		SharedPreferences sp = PreferenceUtil.getSharedPreferences(profile);
		assertEquals("mile", sp.getString(ElefitPreference.UNIT_DISTANCE.name(), null));

		InitialGoalSettingActivity goal = next(profile, InitialGoalSettingActivity.class);
		// 12 and 7 h with quarter 2 read back as 12000 steps and 7 h 30 min, so each quarter is 15
		// minutes.
		setGoals(goal, 12, 7, 2);
		assertEquals("12000 steps", text(goal, R.id.goalSetting_textView_steps));
		assertEquals("7 h 30 min", text(goal, R.id.goalSetting_textView_sleep));
		AlertDialog share = click(goal.findViewById(R.id.btn_ok));
		// The goals are already saved when OK opens the share dialog, before any share choice.
		assertEquals(12000, sp.getInt(ElefitPreference.STEPS_GOAL.name(), 0));
		assertEquals(7, sp.getInt(ElefitPreference.SLEEP_GOAL_HOUR.name(), 0));
		assertEquals(30, sp.getInt(ElefitPreference.SLEEP_GOAL_MINUTE.name(), 0));
		// The positive button closes the share dialog and moves on to the finish screen.
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		InitialFinishActivity finish = next(goal, InitialFinishActivity.class);
		assertTrue(goal.isFinishing());
		finish.findViewById(R.id.finish_button).performClick();
		// Finishing clears INIT, which is what makes the later launch skip setup.
		assertFalse(sp.getBoolean(ElefitPreference.INIT.name(), true));
		next(finish, AppActivity.class);

		InitialStartActivity again = Robolectric.buildActivity(InitialStartActivity.class).setup().get();
		assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void goalDialogsStopAtTheirMinimum() {
		GoalSettingActivity goal = Robolectric.buildActivity(GoalSettingActivity.class).setup().get();
		setGoals(goal, 0, 0, 0);
		// Zero on every picker still yields 1000 steps and 1 h, the lowest values the dialogs
		// allow.
		assertEquals("1000 steps", text(goal, R.id.goalSetting_textView_steps));
		assertEquals("1 h", text(goal, R.id.goalSetting_textView_sleep));
	}
}
