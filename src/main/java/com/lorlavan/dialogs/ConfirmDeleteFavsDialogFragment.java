/*
 * Builds a confirmation dialog that, on OK, removes either every favorite or the one at a stored
 * list position through the LorlavanManager singleton, then asks MainActivity's favorites fragment
 * to redraw. The caller sets multiple and position before showing it; both go into the saved state
 * and are read back in onCreateDialog, so a dialog re-created after a configuration change still
 * deletes the same target. Cancel has no listener and only closes the dialog.
 */
package com.lorlavan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.lorlavan.MainActivity;
import com.lorlavan.R;
import com.lorlavan.fragments.FavoritesFragment;
import com.lorlavan.model.LorlavanManager;

/**
 * Asks before deleting favorites: all of them when multiple, otherwise the one at the given
 * position of the list.
 */
public class ConfirmDeleteFavsDialogFragment extends SherlockDialogFragment {

	/**
	 * When true, OK clears every favorite and position is ignored.
	 */
	private boolean multiple;
	/**
	 * Index into the favorites list as it was shown when the dialog opened; stays 0 if never set
	 * and not restored.
	 */
	private int position;

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Restored when the dialog is re-created, as on a rotation.
		if (savedInstanceState != null) {
			multiple = savedInstanceState.getBoolean("multiple");
			position = savedInstanceState.getInt("position");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.txt_confirm_delete_title));
		builder.setMessage(getString(multiple ? R.string.txt_confirm_delete_all_favorites
				: R.string.txt_confirm_delete_favorite));

		builder.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Taken from getActivity() at click time, which after a rotation is the re-created
				// activity rather than the one that opened the dialog.
				LorlavanManager manager = LorlavanManager.getInstance(getActivity());
				if (multiple) {
					manager.removeFavorites();
				} else {
					manager.removeFavoriteItem(position);
				}

				// The cast requires the host to be MainActivity; update() rebinds the list so the
				// removed rows disappear, and the null check skips it when getFavoritesFragment
				// returns null.
				FavoritesFragment favoritesFragment = ((MainActivity) getActivity()).getFavoritesFragment();
				if (favoritesFragment != null) {
					favoritesFragment.update();
				}
			}
		});
		builder.setNegativeButton(getActivity().getString(android.R.string.cancel), null);

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateDialog.
		outState.putBoolean("multiple", multiple);
		outState.putInt("position", position);
	}
}
