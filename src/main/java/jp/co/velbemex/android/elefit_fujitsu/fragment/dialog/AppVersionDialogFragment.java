/*
 * Builds an OK-only alert whose message is this app's versionName, read from the package manager
 * using the app's own package name.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.co.velbemex.android.elefit_fujitsu.R;

/**
 * アプリのバージョン表示ダイアログ
 */
public class AppVersionDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Stays empty if the lookup below throws NameNotFoundException, so the dialog still opens,
		// with a blank message.
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.dialog_title_app_version));
		builder.setMessage(versionName);
		builder.setPositiveButton(getString(R.string.dialog_btn_ok), null);
		return builder.create();
	}
}
