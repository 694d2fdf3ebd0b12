// Stand-in for the AppRate library: counts launches in its own SharedPreferences and, once the
// thresholds are met, shows the caller's dialog (rate / don't ask again / later). init() also
// installs a default UncaughtExceptionHandler that records a crash before delegating.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class AppRate {

	static final String PREFS_NAME = "apprate_standin_prefs";
	static final String KEY_LAUNCHES = "launch_count";
	static final String KEY_FIRST_LAUNCH = "first_launch_time";
	static final String KEY_DONT_SHOW = "dont_show_again";
	static final String KEY_CRASHED = "app_crashed";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity activity;
	private final SharedPreferences prefs;
	private long minDays = 0;
	private long minLaunches = 0;
	private boolean showIfCrashed = false;
	private AlertDialog.Builder builder;

	public AppRate(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDays = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunches = launches;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder builder) {
		this.builder = builder;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean show) {
		showIfCrashed = show;
		return this;
	}

	public void init() {
		installCrashHandler(activity.getApplicationContext());
		if (prefs.getBoolean(KEY_DONT_SHOW, false)) return;

		long now = System.currentTimeMillis();
		long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
		long first = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (first == 0) first = now;
		prefs.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, first).commit();

		boolean crashed = prefs.getBoolean(KEY_CRASHED, false);
		if (launches >= minLaunches && (now - first) / DAY_MILLIS >= minDays
				&& (showIfCrashed || !crashed)) {
			showDialog();
		}
	}

	private void showDialog() {
		// If setCustomDialog was never called, builder is null and this throws, unlike AppRate,
		// which builds its own default rate dialog in that case.
		final AlertDialog dialog = builder.create();
		dialog.show();
		onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
	}

	private void onClick(final AlertDialog dialog, final int which) {
		Button button = dialog.getButton(which);
		if (button == null) return;
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					} catch (ActivityNotFoundException e) {
						// No store app: nothing to open.
					}
				}
				if (which != DialogInterface.BUTTON_NEUTRAL) {
					prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
				}
				dialog.dismiss();
			}
		});
	}

	private static void installCrashHandler(Context appContext) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof CrashRecorder) current = ((CrashRecorder) current).previous;
		Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(appContext, current));
	}

	// Records the crash in the prefs, then hands the exception to the previous handler.
	static class CrashRecorder implements Thread.UncaughtExceptionHandler {
		private final Context context;
		private final Thread.UncaughtExceptionHandler previous;

		CrashRecorder(Context context, Thread.UncaughtExceptionHandler previous) {
			this.context = context;
			this.previous = previous;
		}

		public void uncaughtException(Thread thread, Throwable ex) {
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean(KEY_CRASHED, true).commit();
			if (previous != null) previous.uncaughtException(thread, ex);
		}
	}
}
