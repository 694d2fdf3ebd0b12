// Stand-in for StartApp ads: shows nothing, loads nothing, no network.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {

	private static final String TAG = "StartAppAd";

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG, "stand-in: no splash ad");
	}

	public static void showSlider(Activity activity) {
		Log.d(TAG, "stand-in: no slider ad");
	}

	/**
	 * Only logs here, unlike the StartApp SDK, where showAd displays the loaded ad.
	 */
	public void showAd() {
		Log.d(TAG, "stand-in: no ad shown");
	}

	public void loadAd() {
	}

	public void onBackPressed() {
	}
}
