package com.lorlavan.utilities;

import android.content.Context;
import android.content.Intent;

/**
 * Algorithm computed on the device by an activity of its own.
 */
public class NativeAlgorithm extends BaseAlgorithm {

	private Class<?> activity;

	public NativeAlgorithm(int icon, String name, String description, Class<?> activity) {
		super(icon, name, description);
		this.activity = activity;
	}

	@Override
	public Intent getIntent(Context context) {
		// An explicit intent for the given activity class, with no extras.
		return new Intent(context, activity);
	}
}
