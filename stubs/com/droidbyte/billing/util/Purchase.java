// Stand-in for a billing purchase record: only the SKU.
package com.droidbyte.billing.util;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
