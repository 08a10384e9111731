/*
 * Loads the settings screen from R.xml.settings and fills the "folder" preference's summary with
 * AppConstant.FileDirectory at runtime.
 */
package com.dortaria.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dortaria.wallpaper.utils.AppConstant;

public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// The folder where the app saves wallpapers
		findPreference("folder").setSummary(AppConstant.FileDirectory);
	}
}
