/*
 * Algorithm whose intent opens AlgorithmWebActivity with the page's URL and the algorithm's name
 * as extras.
 */
package com.lorlavan.utilities;

import android.content.Context;
import android.content.Intent;

import com.lorlavan.AlgorithmWebActivity;

/**
 * Algorithm shown as a web page of the server.
 */
public class WebAlgorithm extends BaseAlgorithm {

	private String url;

	public WebAlgorithm(int icon, String name, String description, String url) {
		super(icon, name, description);
		this.url = url;
	}

	@Override
	public Intent getIntent(Context context) {
		// The extra keys are AlgorithmWebActivity's own constants, so sender and receiver agree on
		// them.
		Intent intent = new Intent(context, AlgorithmWebActivity.class);
		intent.putExtra(AlgorithmWebActivity.PARAM_URL, url);
		intent.putExtra(AlgorithmWebActivity.PARAM_NAME, name);
		return intent;
	}
}
