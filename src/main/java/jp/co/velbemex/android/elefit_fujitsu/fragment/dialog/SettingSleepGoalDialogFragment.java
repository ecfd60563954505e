/*
 * Shows an hour picker and a four-step minute picker in an alert, seeds them from the arguments,
 * and passes both picker values to the host activity when OK is pressed. onAttach checks that the
 * host implements SleepGoalDialogListener before onCreateDialog runs. Cancel only dismisses.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.common.Consts;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;

/**
 * 目標睡眠時間設定ダイアログ(時と15分単位の分)
 */
public class SettingSleepGoalDialogFragment extends DialogFragment {

	/** 選択できる最大の時間 */
	private static final int MAX_SLEEP_HOUR_GOAL = 23;

	// 分表示部の値配列
	private String[] nums = { "00", "15", "30", "45" };

	/**
	 * Set in onAttach to the host activity and read by the OK click, so the fragment must be
	 * attached before the dialog is shown.
	 */
	private SleepGoalDialogListener listener;

	public interface SleepGoalDialogListener {
		/**
		 * @param selectHour   時
		 * @param selectMinute 分のインデックス(0:00, 1:15, 2:30, 3:45)
		 */
		public void onSleepGoalPositiveClicked(DialogFragment dialog, int selectHour, int selectMinute);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (SleepGoalDialogListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name, so a host that lacks the interface fails when
			// attached rather than later on OK.
			throw new ClassCastException(activity.toString()
					+ " must implement SleepGoalDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int initHour = Consts.DEFAULT_SLEEP_HOUR_GOAL;
		int initMinute = 0;
		if (getArguments() != null) {
			initHour = getArguments().getInt(ParamsKey.GOAL_SLEEP_HOUR.name(), initHour);
			// GOAL_SLEEP_MINUTE is an index into nums, not a number of minutes: 7 h 30 min is
			// passed as hour 7 and minute 2. Missing keys keep the defaults above.
			initMinute = getArguments().getInt(ParamsKey.GOAL_SLEEP_MINUTE.name(), initMinute);
		}

		// 時・分(15分単位)のピッカーは時刻選択ダイアログのレイアウトを使う
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time_picker_quarter, null);

		final NumberPicker hourPicker = view.findViewById(R.id.numberPicker1);
		hourPicker.setMinValue(Consts.MIN_SLEEP_HOUR_GOAL);
		hourPicker.setMaxValue(MAX_SLEEP_HOUR_GOAL);
		hourPicker.setWrapSelectorWheel(false);
		// Min and max are set and wrapping is turned off before the value. An out-of-range hour is
		// therefore clamped into MIN_SLEEP_HOUR_GOAL..23, instead of being wrapped or pinned to
		// the picker's initial 0..0 range. Blocking descendant focus keeps the picker's text field
		// from taking typed input.
		hourPicker.setValue(initHour);
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker minutePicker = view.findViewById(R.id.numberPicker2);
		minutePicker.setMinValue(0);
		// The maximum is the last index, 3, so the four labels cover the range 0..3 exactly.
		minutePicker.setMaxValue(nums.length - 1);
		minutePicker.setDisplayedValues(nums);
		minutePicker.setValue(initMinute);
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setTitle(getString(R.string.dialog_title_sleep_goal));
		builder.setPositiveButton(getString(R.string.dialog_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onSleepGoalPositiveClicked(SettingSleepGoalDialogFragment.this,
								hourPicker.getValue(), minutePicker.getValue());
					}
				});
		builder.setNegativeButton(getString(R.string.dialog_btn_cancel), null);
		return builder.create();
	}
}
