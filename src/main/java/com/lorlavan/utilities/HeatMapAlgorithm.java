/*
 * Web-based algorithm that differs from its parent only by marking itself premium.
 */
package com.lorlavan.utilities;

public class HeatMapAlgorithm extends WebAlgorithm {

	public HeatMapAlgorithm(int icon, String name, String description, String url) {
		super(icon, name, description, url);
		this.premiumAlgorithm = true;
	}
}
