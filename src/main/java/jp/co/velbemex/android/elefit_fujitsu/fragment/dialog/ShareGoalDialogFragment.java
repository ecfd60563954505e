/*
 * Shows a share dialog with four stacked buttons and a Close button; each forwards one click to
 * the host activity's ShareGoalDialogListener. The four buttons live in the custom view, so
 * tapping them leaves the dialog open and they can be tapped again. Only Close both dismisses the
 * dialog and reports onDialogCloseClicked. Dismissing with Back reports nothing.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.velbemex.android.elefit_fujitsu.R;

/**
 * 目標設定のシェアダイアログ<br>
 * シェアのボタンではダイアログは閉じず、閉じるボタンで次へ進む
 */
public class ShareGoalDialogFragment extends DialogFragment {

	/**
	 * The host activity, cast in onAttach; every click handler below calls it.
	 */
	private ShareGoalDialogListener listener;

	public interface ShareGoalDialogListener {
		public void onDialogCloseClicked(DialogFragment dialog);

		public void onDialogTwitterClicked(DialogFragment dialog);

		public void onDialogFacebookClicked(DialogFragment dialog);

		public void onDialogLineClicked(DialogFragment dialog);

		public void onDialogShareClicked(DialogFragment dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (ShareGoalDialogListener) activity;
		} catch (ClassCastException e) {
			// A host without the interface fails here at attach time, with its name in the
			// message.
			throw new ClassCastException(activity.toString()
					+ " must implement ShareGoalDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		// Buttons appear top to bottom in the order addButton is called: Twitter, Facebook, LINE,
		// then the generic share.
		layout.setOrientation(LinearLayout.VERTICAL);
		addButton(layout, getString(R.string.share_twitter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogTwitterClicked(ShareGoalDialogFragment.this);
			}
		});
		addButton(layout, getString(R.string.share_facebook)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogFacebookClicked(ShareGoalDialogFragment.this);
			}
		});
		addButton(layout, getString(R.string.share_line)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogLineClicked(ShareGoalDialogFragment.this);
			}
		});
		addButton(layout, getString(R.string.dialog_btn_share)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogShareClicked(ShareGoalDialogFragment.this);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.setTitle(getString(R.string.dialog_title_share_goal));
		// Close is the only AlertDialog button, so it is the only control that both closes the
		// dialog and notifies the listener.
		builder.setPositiveButton(getString(R.string.dialog_btn_close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogCloseClicked(ShareGoalDialogFragment.this);
					}
				});
		return builder.create();
	}

	/**
	 * Creates a button with the given label, appends it to the end of the layout and returns it,
	 * so the caller can attach a click listener.
	 */
	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(getActivity());
		button.setText(text);
		layout.addView(button);
		return button;
	}
}
