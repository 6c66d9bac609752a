/*
 * Loads the main_preferences screen as a separate activity and sets its window brightness from
 * NightMode when created.
 */
package org.galrevo.dreamjournaldemo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class EditWelcomePreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_preferences);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		// A NightMode of "false", or none stored, means follow the preferred brightness (negative
		// value); any other value dims to 10 percent.
		if (prefs.getString("NightMode", "false").equals("false")){
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = -0.1F;
			getWindow().setAttributes(layout);
		} else {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 0.1F;
			getWindow().setAttributes(layout);			
		}
		
	}

	/**
	 * Does nothing on change, so a new NightMode value takes effect only when a screen is next
	 * created.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

		}
	};	
}
