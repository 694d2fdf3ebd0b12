// Stand-in for the in-app billing helper: answers UNPAID. Setup succeeds, the inventory
// holds only SKUs a test made owned with ownSkuForTest(), and every purchase flow fails.
// Callbacks are posted to the main looper. No network, no key or signature checks.
package com.droidbyte.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final String TAG = "IabHelper";
	private static final Set<String> ownedForTest = new LinkedHashSet<String>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Both arguments are ignored here. The real helper keeps the key to verify purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test hook: makes the SKU owned in later inventory queries. */
	public static synchronized void ownSkuForTest(String sku) {
		ownedForTest.add(sku);
	}

	/** Test hook: clears every SKU made owned by ownSkuForTest(). */
	public static synchronized void resetForTest() {
		ownedForTest.clear();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		log("setup: stand-in, always succeeds");
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful (stand-in)"));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : ownedForTest) {
				inventory.addPurchase(new Purchase(sku));
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful (stand-in)"), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String payload) {
		log("purchase of " + sku + ": stand-in, no purchase made");
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"billing unavailable: stand-in, no purchase made"), null);
			}
		});
	}

	/** No purchase activity is ever started, so no result is handled here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void log(String message) {
		if (debugLogging) Log.d(TAG, message);
	}
}
