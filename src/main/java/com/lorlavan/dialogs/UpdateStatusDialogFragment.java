package com.lorlavan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.lorlavan.R;
import com.lorlavan.model.HistoryNumber;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.utilities.SystemConfiguration;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * DialogFragment that allows the user to know if new data updates are available for download.
 * 
 */
public class UpdateStatusDialogFragment extends SherlockDialogFragment {

	/** Reference to a ProgressDialog.
	 * It is actived when the user accept to download new data from the server.
	 * It is disabled when the task that fetch the data from the server is finished.
	 */
	private ProgressDialog pd = null;

	private boolean newDataAvailable;	

	/** Set to true when this dialog was opened by the update checker. In that case, if the user
	 * presses the "later" button, the update notification is displayed again.
	 */
	private boolean fromUpdater = false;

	/**
	 * @param newDataAvailable the newDataAvailable to set
	 */
	public void setNewDataAvailable(boolean newDataAvailable) {
		// Only read when the dialog is built, so it must be set before the dialog is shown.
		this.newDataAvailable = newDataAvailable;
	}

	/**
	 * @param fromUpdater the fromUpdater to set
	 */
	public void setFromUpdater(boolean fromUpdater) {
		// Must be set before the user presses "later"; the negative button reads it at click time.
		this.fromUpdater = fromUpdater;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String message = null;

		// The flags are restored when the dialog is re-created, as on a rotation.
		if(savedInstanceState != null){
			newDataAvailable = savedInstanceState.getBoolean("new_data_available");
			fromUpdater = savedInstanceState.getBoolean("from_updater");
		}

		// The message and the set of buttons both depend on this flag, so a dialog built without
		// new data has only an OK button that does nothing.
		if(newDataAvailable){

			message = getString(R.string.txt_update_msg_available);				

		}else{

			message = getString(R.string.txt_update_msg_no_data);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.txt_update_title));
		builder.setMessage(message);

		builder.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if(newDataAvailable){

					// Connectivity is checked at click time, not when the dialog was built,
					// because the network may have changed while the dialog was open.
					if(SystemConfiguration.getInstance(getActivity()).isConnectedToInternet()){

						// The progress dialog is kept in a field so that onPostExecute can dismiss
						// it; it is not cancelable.
						pd = ProgressDialog.show(getActivity(), null, getString(R.string.txt_msg_downloading_updates), true);

						new FetchServerDataTask().execute((Void)null);

					}else{

						// Offline, no download starts and the user is sent to the internet prompt
						// instead.
						new ConfirmInternetDialogFragment().show(getFragmentManager(), "Lorlavan+");
					}
				}				
			}
		});

		// The "later" button exists only when there is something to postpone.
		if(newDataAvailable){
			builder.setNegativeButton(getActivity().getString(R.string.txt_update_btn_later), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {

					//display the notification again so the user can update later
					if(fromUpdater){

						LorlavanManager.getInstance(getActivity()).displayUpdateNotification();
					}					
				}
			});
		}	

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("new_data_available", newDataAvailable);
		outState.putBoolean("from_updater", fromUpdater);
	}

	/**
	 * Background thread that fetch in an asynchronous way,
	 * the data for the application. 
	 */
	private class FetchServerDataTask extends AsyncTask<Void, Void, String>{

		/** The dialog is dismissed, and so detached, once OK is pressed; the toast needs the activity. */
		private Context context = getActivity();

		@Override
		protected String doInBackground(Void... params) {

			String errorMsg = null;
			try{				

				LorlavanManager manager = LorlavanManager.getInstance(getActivity());
				// Passing 0 asks the manager for all draws, unlike the home screen's first sync,
				// which asks for 10.
				ArrayList<HistoryNumber> draws = manager.fetchDataFromServer(0);

				// Each draw is saved before the whole list is handed to the manager, so the stored
				// data and the in-memory data hold the same draws.
				for(HistoryNumber hn : draws){
					hn.save();
				}
				manager.addDownloadedDraws(draws);

			}catch(JSONException e){

				// getString needs the fragment to be attached; once it is detached, a fixed
				// English message is used instead.
				if(UpdateStatusDialogFragment.this.isAdded()){
					errorMsg = getString(R.string.error_up_to_date);
				}else{
					errorMsg = "Error checking for updates";
				}

				// A JSONException is reported as "up to date", so a reply that cannot be parsed is
				// shown as no new data.
				Log.e("Lorlavan Server", String.valueOf(e.getMessage()));

			}catch(Exception e){

				if(UpdateStatusDialogFragment.this.isAdded()){
					errorMsg = getString(R.string.error_save_data);
				}else{
					errorMsg = "Error saving data";
				}

				Log.e("Lorlavan+", String.valueOf(e.getMessage()));
			}

			return errorMsg;
		}

		@Override
		protected void onPostExecute(String result) {

			// Null after dismissing so that a second completion cannot dismiss it twice.
			if(pd != null){
				pd.dismiss();
				pd = null;
			}			

			// A null result means success, and nothing is shown.
			if(result != null){
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}	

	}

}
