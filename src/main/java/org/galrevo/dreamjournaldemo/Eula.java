package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the licence agreement from the asset EULA until the user accepts it. Accept is
 * remembered in the default preferences; Refuse, or cancelling the dialog, finishes the activity.
 */
class Eula {
	private static final String ASSET_EULA = "EULA";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	static void show(final Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle(R.string.eula_title)
			.setMessage(readEula(activity))
			.setCancelable(true)
			.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
				}
			})
			.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			})
			.show();
	}

	private static String readEula(Activity activity) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
			String line;
			while ((line = in.readLine()) != null) {
				text.append(line).append('\n');
			}
			in.close();
		} catch (IOException e) {
			// the dialog still asks for acceptance, only without the text
		}
		return text.toString();
	}
}
