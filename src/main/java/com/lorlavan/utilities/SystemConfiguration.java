package com.lorlavan.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

/**
 * Device facts the app asks for: the network state, and the draw days.
 */
public class SystemConfiguration {

	/**
	 * The two draw days of the week in Calendar numbering, first one first: Wednesday (4) and
	 * Saturday (7).
	 */
	public static final int[] DAYS_OF_DRAW = { Calendar.WEDNESDAY, Calendar.SATURDAY };

	private Context context;

	public static SystemConfiguration getInstance(Context context) {
		// A new object on every call; callers share no state.
		return new SystemConfiguration(context);
	}

	private SystemConfiguration(Context context) {
		this.context = context;
	}

	public boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network comes back as null and counts as offline, as does a network that isn't
		// connected yet.
		return info != null && info.isConnected();
	}
}
