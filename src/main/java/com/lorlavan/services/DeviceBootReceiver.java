/*
 * Asks the shared LorlavanManager instance to start its service on every broadcast this receiver
 * gets, whatever the intent's action.
 */
package com.lorlavan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlavan.model.LorlavanManager;

public class DeviceBootReceiver extends BroadcastReceiver{

	public DeviceBootReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LorlavanManager.getInstance(context).startService();
		
	}

}
