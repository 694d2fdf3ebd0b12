/*
 * Displays a web page inside a WebView, with the URL and action-bar title read from the PARAM_URL
 * and PARAM_NAME extras of the starting intent. Loading progress is mirrored in a
 * RefreshActionItem in the action bar. Page start and finish toggle its spinner, and
 * WebChromeClient progress on a 0–100 scale drives its bar. The first load runs from
 * onCreateOptionsMenu, once that item exists; onResume reloads only after the menu is built, and
 * the refresh button reloads on demand.
 */
package com.lorlavan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

public class AlgorithmWebActivity extends SherlockActivity implements RefreshActionItem.RefreshActionListener {
	/**
	 * These are the intent extra keys callers must set; onCreate reads the extras without a null
	 * check, so an intent with no extras fails there.
	 */
	public final static String PARAM_URL = "algorithm_url";
	public final static String PARAM_NAME = "algorithm_name";
	/**
	 * onCreateOptionsMenu sets it, and the WebView callbacks assume it is not null.
	 */
	private RefreshActionItem refreshActionItem;
	private String url;
	private WebView wvHeatMap;
	private AdView myAdView;
	private LorlavanApp lorlavanApp;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.heat_map);
		
		// The cast requires the application class to be LorlavanApp.
		lorlavanApp = (LorlavanApp)getApplicationContext();
        
        // Find View By ID for the AdMob View
  	    myAdView = (AdView)this.findViewById(R.id.adView);
  	    AdRequest adRequest = new AdRequest();	// Initiate a generic request to load it with an ad
  	    myAdView.loadAd(adRequest);				// Load the adView with the ad request
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		wvHeatMap = (WebView)findViewById(R.id.wvHeatMap);
		
		// Because these callbacks touch the action item, no page may start loading before the menu
		// is built, which is why the first load is issued from onCreateOptionsMenu.
		wvHeatMap.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				refreshActionItem.showProgress(false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				refreshActionItem.showProgress(true);
			}
		});
		
		wvHeatMap.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				refreshActionItem.setProgress(progress);
			}
		});
		
		WebSettings ws = wvHeatMap.getSettings();
		ws.setBuiltInZoomControls(false);
		// JavaScript is on for the loaded pages, and the wide viewport together with overview mode
		// scales each page to fit the screen width.
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		 
		Bundle extras = getIntent().getExtras();
		
		url = extras.getString(PARAM_URL);
		
		getSupportActionBar().setTitle(extras.getString(PARAM_NAME));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null item means the menu has not been built yet and the first load will still come
		// from onCreateOptionsMenu; otherwise loading about:blank first clears the old page before
		// the URL loads again.
		if(refreshActionItem != null) {
			wvHeatMap.loadUrl("about:blank");
			wvHeatMap.loadUrl(url);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Premium users get a different menu resource; both resources must hold a menu_refresh
		// item whose action view is a RefreshActionItem, or the cast below fails.
		if(LorlavanApp.self.isPremiumUser()){
			getSupportMenuInflater().inflate(R.menu.algorithmpremium, menu);
		} else {		
			getSupportMenuInflater().inflate(R.menu.algorithm, menu);
		}
		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		refreshActionItem = (RefreshActionItem) refresh.getActionView();
		refreshActionItem.setMenuItem(refresh);
		// Matches the 0–100 scale that onProgressChanged reports.
		refreshActionItem.setMax(100);
		refreshActionItem.setRefreshActionListener(this);
		
		wvHeatMap.loadUrl(url);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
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

	@Override
	public void onRefreshButtonClick(RefreshActionItem sender) {
		// Turns the spinner on at once, before onPageStarted fires for the reload.
		refreshActionItem.showProgress(true);
		wvHeatMap.loadUrl(url);
	}
}
