/*
 * Runs a sticky background service that checks the server for new draws every five minutes. A
 * Timer thread only posts each run to a Handler on the main thread. That run starts
 * CheckUpdateTask when the device is online and no update notification is showing. The task then
 * either shows the notification or runs PendingUpdateTask. The notificationPosted flag is shared
 * between those runs, onPostExecute and the cancel receiver, and it stops checks while a
 * notification is up.
 */
package com.lorlavan.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;

import com.lorlavan.model.LorlavanManager;
import com.lorlavan.utilities.SystemConfiguration;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class UpdaterService extends Service{

	public static final String TAG = "Lorlavan Updater Service";
	/**
	 * Period between timer runs in milliseconds: 300000 ms is 5 minutes. The first run comes 3000
	 * ms after onCreate.
	 */
	private static final int UPDATE_INTERVAL = 300000; //5 minutes
	/**
	 * Result codes passed from CheckUpdateTask's background step to onPostExecute.
	 */
	private static final int RESULT_UPDTAE_ERROR = 0;
	private static final int RESULT_UPDTAE_AVAILABLE = 1;
	private static final int RESULT_UPDTAE_NOT_AVAILABLE = 2;
	
	private Timer timer;
	private Handler handler;
	/**
	 * While true, each timer run skips the server check. It is set to true by onPostExecute and
	 * reset from the cancel broadcast.
	 */
	private boolean notificationPosted;
	private IntentFilter iFilter;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {

		super.onCreate();

		notificationPosted = false;
		iFilter = new IntentFilter(LorlavanManager.ACTION_NOTIFICATION_CANCELED);
		// Registered before the timer starts so a cancel broadcast can clear notificationPosted.
		// onDestroy unregisters it.
		registerReceiver(notifictionPostedReceiver, iFilter);
		
		Log.d(TAG, "Service CREATED");
		// Created in onCreate on the main thread, so posted runnables run there, where the
		// AsyncTasks are started.
		handler = new Handler();

		timer = new Timer();
		
		chekForUpdates();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		// The intent is ignored. START_STICKY asks the system to recreate the service if it is
		// killed.
		return START_STICKY;
	}

	private void chekForUpdates(){
		// Fixed-rate schedule: first run after 3000 ms, then every UPDATE_INTERVAL.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							
							SystemConfiguration sysConf = SystemConfiguration.getInstance(getBaseContext());
							boolean isOnline = sysConf.isConnectedToInternet();
							if(isOnline){
								if(!notificationPosted){
									new CheckUpdateTask().execute((Void)null);	
								}else{
									Log.d(TAG, "Notification posted, no need to check for updates");
								}
								
							}else{
								Log.d(TAG, "Not connected to Internet");
							}
							
						} catch (Exception e) {
							
							// Exceptions are only logged, so one failed run does not cancel later
							// timer runs.
							String msg = e.getMessage() != null ? e.getMessage() : "Unknown error";
							Log.d(TAG, msg);
						}
					}
				});

			}
		}, 3000, UPDATE_INTERVAL);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
		}
		Log.d(TAG, "Service STOPPED");
		unregisterReceiver(notifictionPostedReceiver);
		// Starts this service again right after tearing down, so a new instance registers the
		// receiver and a new timer in its onCreate.
		startService(new Intent(this, UpdaterService.class));
	}

	/**
	 * Checks the server for new draws and posts an update notification when
	 * new data is found; otherwise tries to update pending data.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... arg0) {

			// Stays ERROR when uptoDate throws, so onPostExecute only logs.
			int result = RESULT_UPDTAE_ERROR;
			try{
				
				// True means the local data is current (NOT_AVAILABLE). False means the server has
				// newer draws.
				boolean res = LorlavanManager.getInstance(UpdaterService.this).uptoDate();
				if(res){
					result = RESULT_UPDTAE_NOT_AVAILABLE;
				}else{
					result = RESULT_UPDTAE_AVAILABLE;
				}
				
			}catch(JSONException e){
				String msg = e.getMessage() == null ? "none" : e.getMessage();
				Log.e(TAG, "Error checking for updates. Details: " + msg);
				
			}catch(Exception e){
				String msg = e.getMessage() == null ? "Unable to connect to Lorlavan Lottery+ server." : e.getMessage();
				Log.e(TAG, msg);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case RESULT_UPDTAE_ERROR:
				Log.e(TAG, "Error. No updates available at: " + DateFormat.format("hh:mm:ss", Calendar.getInstance()));
				break;
				
			case RESULT_UPDTAE_AVAILABLE:
				Log.d(TAG, "Updates found at: " + DateFormat.format("hh:mm:ss", Calendar.getInstance()));
				LorlavanManager.getInstance(UpdaterService.this).displayUpdateNotification();
				// Stops further checks until the cancel broadcast resets the flag.
				notificationPosted = true;
				break;

			// Reached for NOT_AVAILABLE. Pending data is only retried when no new draws were
			// found.
			default:
				Log.d(TAG, "No updates available at: " + DateFormat.format("hh:mm:ss", Calendar.getInstance()));
				new PendingUpdateTask().execute((Void)null);
				break;
			}

		}

	}
	
	/**
	 * Tries to update pending data in the background.
	 */
	private class PendingUpdateTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
		
			try {
				
				LorlavanManager.getInstance(UpdaterService.this).tryUpdatePendingData();
				
			} catch (Exception e) {
				String msg = e.getMessage() != null ? e.getMessage() : "Error trying to update pending data";		
				Log.e(TAG, msg);
			}
			
			return null;
		}
	}
	
	private BroadcastReceiver notifictionPostedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context ctx, Intent intent) {
			
			// A missing boolean under this key reads as false, which lets the periodic check run
			// again.
			boolean np = intent.getExtras().getBoolean(LorlavanManager.PARAM_NOTIFICATION);
			notificationPosted = np;
			
			Log.d(TAG, np ? "Notification POSTED" : "Notification REMOVED");
		}
	};
}
