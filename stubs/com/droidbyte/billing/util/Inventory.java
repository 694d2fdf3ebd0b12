// Stand-in for the billing inventory: the purchases owned, keyed by SKU.
package com.droidbyte.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/** Returns the purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
