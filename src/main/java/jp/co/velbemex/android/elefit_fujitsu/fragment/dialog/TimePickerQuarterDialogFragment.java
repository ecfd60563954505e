/*
 * Shows a dialog with two NumberPickers, one for hours 0–23 and one for quarter-hour slots, and
 * hands the chosen pair to the hosting activity. onAttach stores the activity as the listener.
 * onCreateDialog reads optional starting values from the arguments and sets up both pickers so
 * that tapping their text never opens a keyboard. It then wires the OK button to the listener. The
 * minute picker works in indices 0–3 that the nums array only labels, so callers send and receive
 * indices rather than minutes.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.def.TimerPickerQuarter;

@SuppressLint("DefaultLocale")
public class TimePickerQuarterDialogFragment extends DialogFragment {

	private static final String TAG = TimePickerQuarterDialogFragment.class
			.getSimpleName();

	// 分表示部の値配列
	private String[] nums = { "00", "15", "30", "45" };

	/**
	 * Set in onAttach and called from the OK button, so the dialog relies on being attached to an
	 * activity that implements the interface.
	 */
	private TimerPickerQuarterDialogListener listener;

	public interface TimerPickerQuarterDialogListener {
		public void onTimerPickerQuarterPositiveButtonClicked(
				DialogFragment dialog, int hour, int minute);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity without the interface fails here, at attach time, with a descriptive
			// ClassCastException rather than later when OK is tapped.
			this.listener = (TimerPickerQuarterDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TimerPickerQuarterDialogListener");
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int initHour = 0;
		int initMinute = 0;

		// With no arguments both pickers start at 0. With arguments but no HOUR key the hour falls
		// back to 1, and a missing MINUTE key falls back to index 0.
		if (getArguments() != null) {
			initHour = getArguments()
					.getInt(TimerPickerQuarter.HOUR.name(), 1);
			// This is a picker index, not minutes: passing 2 preselects "30".
			initMinute = getArguments().getInt(TimerPickerQuarter.MINUTE.name(),
					0);
		}

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_time_picker_quarter, null);

		// クリック時のキーボード起動を無効化。キャプチャのみにする
		final NumberPicker hourPicker = view
				.findViewById(R.id.numberPicker1);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(initHour);
		// Wrapping lets the wheel roll from 23 straight to 0 and back.
		hourPicker.setWrapSelectorWheel(true);
		// 編集待機になる箇所を無効化
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Made on the hour picker only, after setValue. If the method cannot be found or invoked,
		// the failure is only logged and the dialog still opens.
		invokeChangeValueByOne(hourPicker);
		EditText hourInput = findInput(hourPicker);
		// InputType.TYPE_NULL together with blocked focus keeps the soft keyboard from opening when the
		// number is tapped.
		hourInput.setInputType(InputType.TYPE_NULL);
		// Clicks on the text field hide any soft keyboard that is showing.
		hourInput.setOnClickListener(disableKeyBoardListener);
		hourInput.setFocusable(false);

		// 詳細（四半）入力
		final NumberPicker minutePicker = view
				.findViewById(R.id.numberPicker2);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(3);
		minutePicker.setValue(initMinute);
		minutePicker.setWrapSelectorWheel(true);
		// 編集待機になる箇所を無効化
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Maps indices 0–3 onto the nums labels, so choosing "45" makes getValue() return 3.
		minutePicker.setDisplayedValues(nums);
		EditText minuteInput = findInput(minutePicker);
		minuteInput.setInputType(InputType.TYPE_NULL);
		minuteInput.setOnClickListener(disableKeyBoardListener);
		minuteInput.setFocusable(false);

		// dialog設定
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setTitle(getString(R.string.dialog_title_time_picker_quarter));
		builder.setPositiveButton(getString(R.string.dialog_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Both values are read when OK is pressed, so the listener gets the
						// wheels' final positions, e.g. hour 7 and minute index 1 for 07:15.
						listener.onTimerPickerQuarterPositiveButtonClicked(
								TimePickerQuarterDialogFragment.this,
								hourPicker.getValue(), minutePicker.getValue());
					}
				});
		// Cancel has no listener, so it only dismisses the dialog without notifying the host.
		builder.setNegativeButton(getString(R.string.dialog_btn_cancel), null);

		return builder.create();
	}

	// 以下は上段input系のクリック無効化メソッド群

	/**
	 * NumberPickerの非公開メソッド「changeValueByOne」をリフレクションで呼び出す
	 * 
	 * @param np
	 */
	private void invokeChangeValueByOne(NumberPicker np) {
		try {
			// getDeclaredMethod searches only the picker's exact runtime class, so a NumberPicker
			// subclass would end in the NoSuchMethodException branch. setAccessible(true) is
			// needed because the method is not public.
			Method method = np.getClass().getDeclaredMethod("changeValueByOne",
					boolean.class);
			method.setAccessible(true);
			method.invoke(np, true);
		} catch (NoSuchMethodException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (InvocationTargetException e) {
			Log.w(TAG, e.getMessage(), e);
		}

	}

	/**
	 * クリック時にソフトキーボードを隠す
	 */
	View.OnClickListener disableKeyBoardListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Needs the fragment to be attached, since getActivity() supplies the system service.
			// It hides the keyboard through the clicked view's window token.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	/**
	 * NumberPickerに紐づいたEditTextを抜き出す
	 * 
	 * @param np
	 * @return
	 */
	private EditText findInput(ViewGroup np) {
		// Depth-first search: a nested ViewGroup is searched before the siblings after it, and the
		// first EditText met is returned. Null means the tree holds none.
		int count = np.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = np.getChildAt(i);
			if (child instanceof ViewGroup) {
				EditText found = findInput((ViewGroup) child);
				if (found != null) {
					return found;
				}
			} else if (child instanceof EditText) {
				return (EditText) child;
			}
		}
		return null;
	}
}
