package com.lorlavan.utilities;

import android.content.Context;
import android.content.Intent;

/**
 * An algorithm listed on the Lucky numbers tab: its icon, name and description, whether only
 * premium users may open it, and the intent that opens it.
 */
public abstract class BaseAlgorithm {

	protected int icon;
	protected String name;
	protected String description;
	protected boolean premiumAlgorithm;

	public BaseAlgorithm(int icon, String name, String description) {
		this.icon = icon;
		this.name = name;
		this.description = description;
		// Every algorithm starts free. A subclass may set the protected field to make it premium.
		this.premiumAlgorithm = false;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isPremiumAlgorithm() {
		return premiumAlgorithm;
	}

	/**
	 * Each kind of algorithm builds its own intent.
	 */
	public abstract Intent getIntent(Context context);
}
