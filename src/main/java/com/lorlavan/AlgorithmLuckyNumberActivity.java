/*
 * Shows a screen where the user asks for a set of six lucky numbers and may save that set as a
 * favorite. A tap on the generate button starts GenerateLuckyNumberTask. The task keeps a progress
 * dialog up for three seconds, builds a comma-joined string with generateLuckyNumber and returns
 * it on the UI thread. There it is stored in luckyNumber, split across the six text views, and the
 * add-to-favorites button is enabled. A tap on that button passes luckyNumber to saveLuckyNumber,
 * which disables the button again once the manager accepts the set.
 */
package com.lorlavan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.lorlavan.model.FavoriteNumber;
import com.lorlavan.model.LorlavanManager;

import java.util.Random;

public class AlgorithmLuckyNumberActivity extends SherlockActivity {
	private TextView txtLuckyNumber1, txtLuckyNumber2, txtLuckyNumber3,
			txtLuckyNumber4, txtLuckyNumber5, txtLuckyNumber6;
	/**
	 * Comma-joined set of six numbers, such as "7,59,3,12,44,20"; it is null until the first
	 * generation finishes, which is why the favorites button stays disabled until then.
	 */
	private String luckyNumber;
	private Button btnAddFavorites;
	private AdView myAdView;
	/**
	 * Holds the latest generation started, so onDestroy can cancel a pending run and close its
	 * dialog.
	 */
	private GenerateLuckyNumberTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.lucky_numbers);
		
		// Find View By ID for the AdMob View
	    myAdView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest();	// Initiate a generic request to load it with an ad
	    myAdView.loadAd(adRequest);				// Load the adView with the ad request
		
		btnAddFavorites = (Button)findViewById(R.id.btnAddToFavoritesLuckyNumber); 
		// Starts disabled because there is nothing to save until onPostExecute fills luckyNumber.
		btnAddFavorites.setEnabled(false);
		
		txtLuckyNumber1 = (TextView)findViewById(R.id.txtLuckyNumber1);
		txtLuckyNumber2 = (TextView)findViewById(R.id.txtLuckyNumber2);
		txtLuckyNumber3 = (TextView)findViewById(R.id.txtLuckyNumber3);
		txtLuckyNumber4 = (TextView)findViewById(R.id.txtLuckyNumber4);
		txtLuckyNumber5 = (TextView)findViewById(R.id.txtLuckyNumber5);
		txtLuckyNumber6 = (TextView)findViewById(R.id.txtLuckyNumber6);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	//Adds a back button
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The action-bar up button returns to MainActivity; CLEAR_TOP drops the activities above
		// an existing MainActivity in the back stack instead of stacking a new one.
		if (item.getItemId() == android.R.id.home) {			
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	

	public void onClickGenerateLuckyNumbers(View view){
		// Each tap makes a new task, since an AsyncTask instance may be executed only once; the
		// field keeps just the newest.
		task = new GenerateLuckyNumberTask();
		task.execute((Void)null);
		
	}
	
	@Override
	protected void onDestroy() {
		// A generation still waiting is dropped with its dialog, so no result reaches the views
		// of a rotated or closed screen.
		if (task != null && task.pd != null) {
			task.cancel(false);
			task.pd.dismiss();
		}
		super.onDestroy();
	}

	public void onClickAddFavorites(View view) {
		saveLuckyNumber(luckyNumber);
	}
	
	private String generateLuckyNumber(){		
		StringBuilder sb = new StringBuilder(6);
		Random random = new Random();
		
		// Each value is drawn on its own, so the first five may repeat; nextInt(59) gives 0..58,
		// and adding one yields 1..59, while the sixth lies in 1..35.
		int n1 = random.nextInt(59)+1;
		int n2 = random.nextInt(59)+1;
		int n3 = random.nextInt(59)+1;
		int n4 = random.nextInt(59)+1;
		int n5 = random.nextInt(59)+1;
		int n6 = random.nextInt(35)+1;
		
		sb.append(n1).append(",");
		sb.append(n2).append(",");
		sb.append(n3).append(",");
		sb.append(n4).append(",");
		sb.append(n5).append(",");
		sb.append(n6);
		
		return sb.toString();
	}
	
	private void updateUI(){
		// Relies on the six-part layout built by generateLuckyNumber: "7,59,3,12,44,20" splits
		// into nums[0]="7" through nums[5]="20", one part per view.
		String[] nums = luckyNumber.split(",");
		txtLuckyNumber1.setText(nums[0]);
		txtLuckyNumber2.setText(nums[1]);
		txtLuckyNumber3.setText(nums[2]);
		txtLuckyNumber4.setText(nums[3]);
		txtLuckyNumber5.setText(nums[4]);
		txtLuckyNumber6.setText(nums[5]);
	}
		
	private void saveLuckyNumber(String luckyNumber) {
		FavoriteNumber fn = new FavoriteNumber(this, luckyNumber, 
				FavoriteNumber.FAVORITE_TYPE_LUCKY_NUMBER, System.currentTimeMillis());
		
		try {
			boolean result = LorlavanManager.getInstance(this).saveFvorite(fn);
			// A false result is reported as a duplicate favorite, and the button then stays
			// enabled.
			if(result) {
				String msg = String.format(getString(R.string.txt_msg_lucky_number_saved), fn.getNumbers());
				Toast.makeText(AlgorithmLuckyNumberActivity.this, msg, Toast.LENGTH_LONG).show();
				
				// Disabling the button after a save keeps the same set from being stored twice
				// until a new one is generated.
				btnAddFavorites.setEnabled(false);
			} else {
				Toast.makeText(AlgorithmLuckyNumberActivity.this, 
						getString(R.string.error_duplicate_favorite), Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			// String.valueOf turns a null message into "null", so the log call still gets text.
			Log.e("Lorlavan+", String.valueOf(ex.getMessage()));
			Toast.makeText(this, getString(R.string.error_save_favorite), Toast.LENGTH_SHORT).show();
		}
		
	}

	private class GenerateLuckyNumberTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			/** Force the wait while a progress dialog is displayed */
			pd = ProgressDialog.show(AlgorithmLuckyNumberActivity.this,
					getString(R.string.txt_title_wait_lucky_number),
					getString(R.string.txt_msg_wait_lucky_number), true);
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// The three-second pause only keeps the progress dialog on screen; an interruption
				// is logged and generation goes ahead anyway.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("Lorlavan+", e.getMessage());
			}
			return generateLuckyNumber();
		}

		@Override
		protected void onPostExecute(String result) {		
			// Setting pd to null marks the task as finished, so onDestroy skips cancelling it.
			if(pd != null) {
				pd.dismiss();
				pd = null;
			}
			
			btnAddFavorites.setEnabled(true);
			
			luckyNumber = result;
			updateUI();
			
			String msg = getString(R.string.txt_msg_lucky_number_generated);
			msg = String.format(msg, result);
			Toast.makeText(AlgorithmLuckyNumberActivity.this, msg, Toast.LENGTH_LONG).show();				
		}
	}
	
}
