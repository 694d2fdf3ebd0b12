package com.lorlavan;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class HowToActivity extends SherlockActivity {
	private AdView myAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.how_to);
		
		// Find View By ID for the AdMob View
	    myAdView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest();	// Initiate a generic request to load it with an ad
	    myAdView.loadAd(adRequest);				// Load the adView with the ad request
		
		// The Up arrow arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == android.R.id.home) {			
			// CLEAR_TOP brings back an existing MainActivity and closes the activities above it,
			// instead of stacking a new copy.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
