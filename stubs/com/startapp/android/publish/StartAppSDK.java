// Stand-in for the StartApp SDK entry point: init only logs, no network.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	private StartAppSDK() {
	}

	public static void init(Context context, String devId, String appId) {
		Log.d("StartAppSDK", "stand-in: init ignored, no ads");
	}
}
