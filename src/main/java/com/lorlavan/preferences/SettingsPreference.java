/*
 * Settings screen that inflates its entries from R.xml.preferences and sends the action bar's Up
 * button back to MainActivity.
 */
package com.lorlavan.preferences;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lorlavan.MainActivity;
import com.lorlavan.R;

/**
 * The settings screen, opened from the menu.
 */
public class SettingsPreference extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// Up starts MainActivity with CLEAR_TOP, so an existing MainActivity in the task comes
		// forward and the activities above it finish, instead of a new copy being stacked; other
		// items go to the superclass.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
