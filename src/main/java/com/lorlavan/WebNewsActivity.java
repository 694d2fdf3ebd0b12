package com.lorlavan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.lorlavan.server.ServerOperations;

/**
 * Shows the server's page of one news item; NewsFragmet passes the news id as the extra "".
 */
public class WebNewsActivity extends SherlockActivity {
	private AdView myAdView;
	private WebView wvNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_news);

		// Find View By ID for the AdMob View
		myAdView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();	// Initiate a generic request to load it with an ad
		myAdView.loadAd(adRequest);				// Load the adView with the ad request

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		wvNews = (WebView)findViewById(R.id.wvNews);
		// A plain WebViewClient keeps the pages the news links to inside this view instead of
		// handing them to a browser.
		wvNews.setWebViewClient(new WebViewClient());
		// With no extra the id is 0; for the news with id 3 this loads URL_NEWS + "3".
		wvNews.loadUrl(ServerOperations.URL_NEWS + getIntent().getLongExtra("", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP goes back to the MainActivity already in the stack and finishes what lies
			// above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
