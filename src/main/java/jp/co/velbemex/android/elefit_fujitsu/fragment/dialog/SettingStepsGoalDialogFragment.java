/*
 * Offers the steps goal in thousands with one picker built in code. Its values run from
 * MIN_STEPS_GOAL/1000 to 99, and its labels show whole step counts. On OK the host activity gets
 * the picked value, still in thousands; onAttach requires the host to implement
 * StepsGoalDialogListener.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.common.Consts;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;

/**
 * 目標歩数設定ダイアログ(1000歩単位)
 */
public class SettingStepsGoalDialogFragment extends DialogFragment {

	/** 選択できる最大値(千歩) */
	private static final int MAX_STEPS_GOAL = 99;

	private StepsGoalDialogListener listener;

	public interface StepsGoalDialogListener {
		/**
		 * @param selectSteps 選択した歩数(千歩単位)
		 */
		public void onStepsGoalPositiveClicked(DialogFragment dialog, int selectSteps);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (StepsGoalDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement StepsGoalDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Integer division drops any remainder; for example, a minimum of 1500 gives 1.
		int min = Consts.MIN_STEPS_GOAL / 1000;
		String[] values = new String[MAX_STEPS_GOAL - min + 1];
		for (int i = 0; i < values.length; i++) {
			// Label i belongs to picker value min + i: with min 1, value 5 shows "5000" followed
			// by the steps unit.
			values[i] = ((min + i) * 1000) + " " + getString(R.string.unit_steps);
		}

		final NumberPicker picker = new NumberPicker(getActivity());
		picker.setMinValue(min);
		picker.setMaxValue(MAX_STEPS_GOAL);
		// The array length is max - min + 1, so every picker value has a label.
		picker.setDisplayedValues(values);
		picker.setWrapSelectorWheel(false);
		// キーボード入力をさせない
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (getArguments() != null) {
			// Without arguments the picker keeps its starting value, which setMinValue raised to
			// min. A stored goal must also be given in thousands.
			picker.setValue(getArguments().getInt(ParamsKey.GOAL_STEPS.name(), min));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(picker);
		builder.setTitle(getString(R.string.dialog_title_steps_goal));
		builder.setPositiveButton(getString(R.string.dialog_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onStepsGoalPositiveClicked(SettingStepsGoalDialogFragment.this, picker.getValue());
					}
				});
		builder.setNegativeButton(getString(R.string.dialog_btn_cancel), null);
		return builder.create();
	}
}
