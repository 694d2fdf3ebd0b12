/*
 * Builds a two-button alert for when no network is available: the positive button opens the system
 * wireless settings screen and cancel only dismisses it. It keeps no state, so nothing needs
 * saving across re-creation.
 */
package com.lorlavan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.lorlavan.R;

/**
 * Tells the user there is no connection and offers to open the network settings.
 */
public class ConfirmInternetDialogFragment extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.txt_title_internet));
		builder.setMessage(getString(R.string.txt_msg_internet));

		builder.setPositiveButton(getString(R.string.btn_settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Started from the fragment, so the settings screen opens on top of the host
				// activity; the dialog closes as for any AlertDialog button.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		builder.setNegativeButton(getActivity().getString(android.R.string.cancel), null);

		return builder.create();
	}
}
