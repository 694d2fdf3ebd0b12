package com.lorlavan;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application: keeps the premium state and the launch count in SharedPreferences and names
 * the in-app billing values that MainActivity uses.
 */
public class LorlavanApp extends Application {

	/**
	 * Set in onCreate, so it stays null until the application object has been created.
	 */
	public static LorlavanApp self;

	private static final String PREFS_NAME = "lorlavan_prefs";
	private static final String PREF_PREMIUM_USER = "premium_user";
	private static final String PREF_TIMES_APP_OPENED = "times_app_opened";

	private static final String SKU_PREMIUM = "premium";
	// Request code of the purchase flow, handed back in onActivityResult
	private static final int RC_REQUEST = 10001;

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	/**
	 * Reads false until setPremiumUser has stored a value.
	 */
	public boolean isPremiumUser() {
		return getPreferences().getBoolean(PREF_PREMIUM_USER, false);
	}

	public void setPremiumUser(boolean premiumUser) {
		// commit() writes to disk before returning, so the new state is already saved when the
		// caller goes on.
		getPreferences().edit().putBoolean(PREF_PREMIUM_USER, premiumUser).commit();
	}

	public int getTimesAppOpened() {
		return getPreferences().getInt(PREF_TIMES_APP_OPENED, 0);
	}

	public void setTimesAppOpened(int timesAppOpened) {
		// Also written with commit(), so the count is saved before the call returns.
		getPreferences().edit().putInt(PREF_TIMES_APP_OPENED, timesAppOpened).commit();
	}

	public String getSKUPremium() {
		return SKU_PREMIUM;
	}

	public int getRCRequest() {
		return RC_REQUEST;
	}

	public String getInAppPurchaseBase64EncodedPublicKey() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}
}
