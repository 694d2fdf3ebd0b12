/*
 * Asks the shared LorlavanManager instance to start its service on every broadcast this receiver
 * gets, whatever the action, and then logs a debug line.
 */
package com.lorlavan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlavan.model.LorlavanManager;

public class PackgeReplacedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		LorlavanManager.getInstance(context).startService();
		Log.d("Lorlavan PackgeReplacedReceiver", "Service restarted after package replaced");
	}

}
