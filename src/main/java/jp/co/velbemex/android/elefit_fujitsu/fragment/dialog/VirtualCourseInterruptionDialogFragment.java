/*
 * Asks the user to confirm interrupting the course they have joined. Only OK calls
 * onInterruptionPositiveClicked on the host activity, which onAttach requires to implement
 * InterruptionDialogListener. Cancel and Back just dismiss, so nothing is reported when the user
 * backs out.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.velbemex.android.elefit_fujitsu.R;

/**
 * 参加中の仮想コースの中断確認ダイアログ
 */
public class VirtualCourseInterruptionDialogFragment extends DialogFragment {

	private InterruptionDialogListener listener;

	public interface InterruptionDialogListener {
		public void onInterruptionPositiveClicked(DialogFragment dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (InterruptionDialogListener) activity;
		} catch (ClassCastException e) {
			// Fails at attach time, naming the activity, if the activity lacks the listener
			// interface.
			throw new ClassCastException(activity.toString()
					+ " must implement InterruptionDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.dialog_message_virtual_course_interruption));
		builder.setPositiveButton(getString(R.string.dialog_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The fragment itself is passed, so the host can tell which dialog
						// answered.
						listener.onInterruptionPositiveClicked(VirtualCourseInterruptionDialogFragment.this);
					}
				});
		builder.setNegativeButton(getString(R.string.dialog_btn_cancel), null);
		return builder.create();
	}
}
