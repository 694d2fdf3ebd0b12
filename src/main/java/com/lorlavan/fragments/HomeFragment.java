package com.lorlavan.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.lorlavan.MainActivity;
import com.lorlavan.R;
import com.lorlavan.dialogs.ConfirmInternetDialogFragment;
import com.lorlavan.exceptions.CorruptedDataException;
import com.lorlavan.model.DrawDate;
import com.lorlavan.model.HistoryNumber;
import com.lorlavan.model.LorlavanManager;
import com.lorlavan.server.ServerOperations;
import com.lorlavan.utilities.ConversionHelper;
import com.lorlavan.utilities.SystemConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * Home page that summarize the winning numbers of the last draw, closing time of the next draw and 
 * eventually the estimated information for the next jackpot. When no data is available yet, a first
 * sync is downloaded while a progress dialog is shown, followed by a background download of the rest.
 * 
 * 
 */
public class HomeFragment extends SherlockFragment {	

	//Numbers
	private TextView txtWn1;
	private TextView txtWn2;
	private TextView txtWn3;
	private TextView txtWn4;
	private TextView txtWn5;		
	private TextView txtWn6;

	private TextView lblWinnerNumbers;	

	//Jackpot
	private TextView txtJackpotValue;
	private TextView txtJackpotCashValue;	
	private TextView txtJackpotWinners;

	//Match 5/2+1
	private TextView txtMatch52;
	private TextView txtMatch51;	
	private TextView txtNumberOfWinners;
	private TextView txtNonJpPrizesWon;

	//Next draw
	private TextView txtDays;
	private TextView txtHours;
	private TextView txtMins;		
	private TextView txtInfoNextDraw;

	//Admob view
	private AdView myAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home, container, false);		
		

		myAdView = (AdView)view.findViewById(R.id.adView);
		AdRequest re = new AdRequest(); 
		myAdView.loadAd(re);

		//winning numbers		
		lblWinnerNumbers = (TextView) view.findViewById(R.id.lblWinningNumbers);
		txtWn1 = (TextView) view.findViewById(R.id.txtWn1);
		txtWn2 = (TextView) view.findViewById(R.id.txtWn2);
		txtWn3 = (TextView) view.findViewById(R.id.txtWn3);
		txtWn4 = (TextView) view.findViewById(R.id.txtWn4);
		txtWn5 = (TextView) view.findViewById(R.id.txtWn5);
		txtWn6 = (TextView) view.findViewById(R.id.txtWn6);

		//jackpot values...
		txtJackpotValue = (TextView) view.findViewById(R.id.txtJackpotValue);
		txtJackpotCashValue = (TextView) view.findViewById(R.id.txtJackpotCashValue);
		txtJackpotWinners = (TextView) view.findViewById(R.id.txtJackporWinners);

		//Match 5/2 5/1+1
		txtMatch52 = (TextView) view.findViewById(R.id.txtMatch52ml);
		txtMatch51 = (TextView) view.findViewById(R.id.txtHomeMatch51ml);				
		txtNumberOfWinners = (TextView) view.findViewById(R.id.txtNumberWinners);
		txtNonJpPrizesWon = (TextView) view.findViewById(R.id.txtNonJackpotPrizesWon);

		//next draw
		txtDays = (TextView) view.findViewById(R.id.txtDay);
		txtHours = (TextView) view.findViewById(R.id.txtHour);
		txtMins = (TextView) view.findViewById(R.id.txtMinute);

		txtInfoNextDraw = (TextView) view.findViewById(R.id.lblNextDrawingInfo);

		return view;		
	}

	@Override
	public void onResume() {
		super.onResume();

		updateUI();
	}

	public void updateUI(){

		// The countdown depends only on the clock, so it is refreshed even when no draw data
		// exists yet.
		updateTimeToNextDraw();

		try{

			HistoryNumber item = LorlavanManager.getInstance(getActivity()).getCurrentInfo();
						
			//in case this is null, we have to download a first update.
			if(item == null){

				if(SystemConfiguration.getInstance(getActivity()).isConnectedToInternet()){
					new FetchServerDataTask().execute((Void)null);
				}else{
					// Offline with no data, the page stays empty and the user is sent to the
					// internet prompt.
					new ConfirmInternetDialogFragment().show(getFragmentManager(), "Lorlavan+");					
				}				

			}else{				
				upadteHomePage(item);
			}

		}catch(Exception e){
			Log.e("Lorlavan Server", String.valueOf(e.getMessage()));
			// Any failure while reading the current info is shown to the user raw, prefixed with
			// "Error: __".
			Toast.makeText(getActivity(), "Error: __" + e.getMessage() , Toast.LENGTH_SHORT).show();			
		}
	}

	private void upadteHomePage(HistoryNumber item){
		// At least six numbers are expected, and indexes 0 to 5 fill the six ball views.
		ArrayList<Integer> numbers = item.getNumbers();						

		lblWinnerNumbers.setText(String.format(getString(R.string.txt_main_section_winning_numbers), DateFormat.format("MM/dd/yyyy", item.getDate()) ));

		txtWn1.setText(String.valueOf(numbers.get(0)));
		txtWn2.setText(String.valueOf(numbers.get(1)));
		txtWn3.setText(String.valueOf(numbers.get(2)));
		txtWn4.setText(String.valueOf(numbers.get(3)));
		txtWn5.setText(String.valueOf(numbers.get(4)));		
		txtWn6.setText(String.valueOf(numbers.get(5)));

		txtMatch52.setText(item.getMatch52ml());
		txtMatch51.setText(item.getMatch51ml());
		txtNumberOfWinners.setText(ConversionHelper.formatThousands(item.getCantWinners()));
		txtNonJpPrizesWon.setText("$ " + ConversionHelper.formatThousands(item.getNonJackpotPrizesWon()));

		String jackpotValue, cashValue, jackpotWinners;
		// A pending draw has no jackpot figures yet, so placeholders are shown and the cash value
		// is left blank.
		if(item.isPending()){					
			jackpotValue = getString(R.string.txt_msg_results_pending);
			jackpotWinners = getString(R.string.txt_msg_pending);
			cashValue = "";				
		}else{					
			jackpotValue  = String.format(getString(R.string.txt_estimated_jackpot_value), 	String.valueOf(item.getEstimatedJackpot()));						
			cashValue = String.format(getString(R.string.txt_cash_value), String.valueOf(item.getCashValue()));

			jackpotWinners = item.getJackpotWinners();
		}

		txtJackpotValue.setText(jackpotValue);
		txtJackpotCashValue.setText(cashValue);				
		txtJackpotWinners.setText(jackpotWinners);				
	}

	/**
	 * Calculates the time to next draw and updates the info in here.
	 */
	private void updateTimeToNextDraw(){		

		//check the number of days that is going to take the next draw.					
		Calendar date = Calendar.getInstance();

		int daysToNextDraw = 0;

		// DAYS_OF_DRAW holds two Calendar weekday values, Sunday = 1 to Saturday = 7, with [0] <
		// [1]. Strictly between the two, the next draw is [1]. For example, if the days were 4 and
		// 7, then Thursday (5) gives 2.
		if(date.get(Calendar.DAY_OF_WEEK) > SystemConfiguration.DAYS_OF_DRAW[0] && date.get(Calendar.DAY_OF_WEEK) < SystemConfiguration.DAYS_OF_DRAW[1]){

			daysToNextDraw = Math.abs((SystemConfiguration.DAYS_OF_DRAW[1] - date.get(Calendar.DAY_OF_WEEK)));

		}else if(date.get(Calendar.DAY_OF_WEEK) < SystemConfiguration.DAYS_OF_DRAW[0]){

			// Before the first draw day of the week, the count is to [0]. With days 4 and 7,
			// Monday (2) gives 2.
			daysToNextDraw = Math.abs((SystemConfiguration.DAYS_OF_DRAW[0] - date.get(Calendar.DAY_OF_WEEK)));

		}else if(date.get(Calendar.DAY_OF_WEEK) > SystemConfiguration.DAYS_OF_DRAW[1]){					

			// After the last draw day, the count wraps into next week. With days 4 and 7 this
			// branch is never reached, because no weekday is above 7.
			daysToNextDraw = ((7 - date.get(Calendar.DAY_OF_WEEK)) + SystemConfiguration.DAYS_OF_DRAW[0]);

		}else{					

			// On a draw day, before 19:00 the draw is today; from 19:00 on it counts as already
			// held.
			if(date.get(Calendar.HOUR_OF_DAY) < 19){

				daysToNextDraw = 0;

			}else{

				if(date.get(Calendar.DAY_OF_WEEK) == SystemConfiguration.DAYS_OF_DRAW[0]){

					// After the first draw of the week, the next one is [1]. With days 4 and 7
					// this gives 3.
					daysToNextDraw = Math.abs((SystemConfiguration.DAYS_OF_DRAW[1] - date.get(Calendar.DAY_OF_WEEK)));

				}else{

					// After the second draw, the count wraps to next week's [0]. With days 4 and 7
					// this gives 0 + 4 = 4.
					daysToNextDraw =((7 - SystemConfiguration.DAYS_OF_DRAW[1]) + SystemConfiguration.DAYS_OF_DRAW[0]);
				}
			}					
		}				

		// Calendar rolls the month and year over when the day is pushed past the end of the month.
		date.set(Calendar.DATE, date.get(Calendar.DATE)+daysToNextDraw);

		String infoFormat = getString(R.string.txt_main_next_drawing_sum_param);
		String drawDate = DateFormat.format("EEEE, MMMM dd/yyyy", date).toString().toUpperCase(Locale.getDefault());

		txtInfoNextDraw.setText(String.format(infoFormat, drawDate));

		//remaining time until the next drawing date...
		DrawDate dd = new DrawDate();			
		// time holds days, hours and minutes at indexes 0, 1 and 2, and is computed apart from
		// daysToNextDraw above.
		int[] time = dd.timeToNextDraw();

		String days = String.valueOf(time[0]);
		String hours, minutes;

		// Hours and minutes are zero-padded to two digits, so 7 shows as "07"; days are not
		// padded.
		if(time[1] == 0){
			hours = "00";
		}else{
			if(time[1] < 10){
				hours = "0" + time[1];
			}else{
				hours = String.valueOf(time[1]);
			}
		}			

		if(time[2] == 0){
			minutes = "00";
		}else{

			if(time[2] < 10){
				minutes = "0" + time[2];	
			}else{
				minutes = String.valueOf(time[2]);	
			}
		}			

		txtDays.setText(days + ":");
		txtHours.setText(hours + ":");
		txtMins.setText(minutes);				
	}		

	/**
	 * Background thread that fetches the first updates for the application
	 * while a progress dialog is shown. At the end the Home view 
	 * is updated to reflect the changes. 
	 */
	private class FetchServerDataTask extends AsyncTask<Void, Void, String>{

		private ProgressDialog pd;		

		@Override
		protected void onPreExecute() {			
			// Shown from the UI thread before the work starts, and not cancelable, so the user
			// waits for the first sync.
			pd = ProgressDialog.show(getActivity(), null, getString(R.string.txt_msg_downloading_updates), true);
		}

		@Override
		protected String doInBackground(Void... params) {

			String errorMsg = null;
			try{				

				LorlavanManager manager = LorlavanManager.getInstance(getActivity());
				// Only the 10 newest draws are fetched here, enough to fill the home page quickly;
				// the background task skips exactly these 10.
				ArrayList<HistoryNumber> draws = manager.fetchDataFromServer(Integer.parseInt(ServerOperations.CANT_DRAWS));

				for(HistoryNumber hn : draws){
					hn.save();
				}
				manager.addDownloadedDraws(draws);				

			}catch(JSONException e){

				// A JSON failure is shown as "up to date" rather than as an error.
				errorMsg = getString(R.string.error_up_to_date);
				Log.e("Lorlavan Server", e.getMessage());

			}catch(CorruptedDataException e){		

				errorMsg = e.getMessage();
				Log.e("Lorlavan+", errorMsg);

			}catch (Exception e) {

				// An exception with no message is treated as a connection problem.
				if(e.getMessage() == null){
					errorMsg = getString(R.string.error_connection);			
				}else{
					errorMsg = e.getMessage();
				}				

				Log.e("Lorlavan+", errorMsg);				
			}

			return errorMsg;			
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Once the fragment is left or rotated away, its activity and the dialog's window are
			// gone, and only the background download of the rest still has work to do.
			if(!isAdded()){
				if(result == null){
					new FetchServerDataBackgroundTask().execute((Void)null);
				}
				return;
			}

			// pd is null when onPreExecute did not run, and it is cleared after use.
			if(pd != null){
				pd.dismiss();
				pd = null;
			}			

			if(result != null){
				
				// On failure, no background download is started, so the rest of the history waits
				// for the next sync attempt.
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				
			}else{					

				//good to finish... Lets update the view...
				HistoryNumber item = LorlavanManager.getInstance(getActivity()).getCurrentInfo();
				// After a successful first sync, getCurrentInfo is expected to return a draw.
				upadteHomePage(item);	
				
				//we start the background download						
				new FetchServerDataBackgroundTask().execute((Void)null);
			}
		}
	}

	/**
	 * Background thread that fetches the remaining draws from the server
	 * and stores them. When finished, the draws view is updated.
	 */
	private class FetchServerDataBackgroundTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {

			String errorMsg = null;
			try{			

				Log.v("Lorlavan Server", "Background download started");

				LorlavanManager manager = LorlavanManager.getInstance(getActivity());
				// This returns the whole list, including the ten the first sync already saved.
				ArrayList<HistoryNumber> draws = manager.fetchDataFromServerRest();

				Log.v("Lorlavan Server", "Background download finished");
				
				Log.v("Lorlavan Server", "Insertion started");
				
				//we skip the 10 first ones, they were downloaded by the first update (not background)
				for(int i=10; i < draws.size(); i++){
					// The first ten are skipped so they are not saved twice; this relies on the
					// list starting with those same ten draws.
					draws.get(i).save();
				}
				
				// Only the older draws are added, behind the ten the manager already holds.
				manager.getHistory().addAll(draws.subList(Math.min(10, draws.size()), draws.size()));
				
				Log.v("Lorlavan Server", "Insertion finished");
				
			}catch(JSONException e){

				
				errorMsg = getString(R.string.error_up_to_date);
				Log.e("Lorlavan Server", e.getMessage());

			}catch(CorruptedDataException e){		

				errorMsg = e.getMessage();
				Log.e("Lorlavan+", errorMsg);

			}catch (Exception e) {

				if(e.getMessage() == null){
					errorMsg = getString(R.string.error_connection);			
				}else{
					errorMsg = e.getMessage();
				}

				Log.e("Lorlavan+", errorMsg);			
			}

			return errorMsg;			
		}

		@Override
		protected void onPostExecute(String result) {
			
			Log.v("Lorlavan Server", "Task finished");
			
			// Errors here are only logged, never shown. The draws screen is refreshed only on
			// success while this fragment is still attached, since the cast needs a live
			// MainActivity.
			if(result == null && isAdded()){
				((MainActivity)getActivity()).updateDraws();
			}
		}
	}


}
