/*
 * Lets the user choose a password and a security question and answer, then saves them as strings
 * in the default shared preferences. onCreate dims or restores the window brightness from the
 * NightMode preference and wires the submit button to onSubmit. onSubmit checks that the two
 * password entries match and that no field is blank, saves the values and closes the screen. The
 * options menu offers Home when no Password key is stored and Log Off otherwise. Either item
 * returns to DreamJournalDemo.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SetPassword extends Activity implements View.OnClickListener {
	EditText challengeanswer;
	TextView challengephrase;
	Button submitchallengeanswer;

	EditText enterpassword = null;
	EditText enterpasswordagain = null;
	EditText entersecurityquestion = null;
	EditText entersecurityanswer = null;

	SecurityHelper helper = null;
	Button submit = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_password);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The listener's callback body is empty, so preference changes cause no action on this
		// screen.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// NightMode is read as a string, so any stored value other than "false" counts as night
		// mode.
		if (prefs.getString("NightMode", "false").equals("false")) {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			// A negative screenBrightness makes the window follow the user's system brightness,
			// while .1F (in the else branch) forces a dim window at 10% of full brightness.
			layout.screenBrightness = -.1F;
			getWindow().setAttributes(layout);
		} else {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = .1F;
			getWindow().setAttributes(layout);
		}

		helper = new SecurityHelper(this);

		enterpassword = (EditText) findViewById(R.id.enterpassword);
		enterpasswordagain = (EditText) findViewById(R.id.enterpasswordagain);
		entersecurityquestion = (EditText) findViewById(R.id.entersecurityquestion);
		entersecurityanswer = (EditText) findViewById(R.id.entersecurityanswer);

		Button save = (Button) findViewById(R.id.submit);
		// The submit button uses the onSubmit listener, not this activity's own onClick.
		save.setOnClickListener(onSubmit);

		// Keeps the soft keyboard hidden when the screen opens until the user taps a field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	public void onPause(Bundle savedInstanceState) {
		finish();

	}

	private View.OnClickListener onSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String pwdfirst = enterpassword.getText().toString();
			String pwdagain = enterpasswordagain.getText().toString();

			String challenge = entersecurityquestion.getText().toString();
			String response = entersecurityanswer.getText().toString();

			// The match test runs first, then the blank tests in order. For example, two empty
			// passwords with the question and answer filled pass the match test and then fail at
			// "Password can not be blank."
			if (pwdfirst.equals(pwdagain)) {

				if (challenge.equals("")) {
					Toast.makeText(SetPassword.this,
							"Security question is blank.", Toast.LENGTH_LONG)
							.show();
				} else if (response.equals("")) {
					Toast.makeText(SetPassword.this, "Security answer is blank.",
							Toast.LENGTH_LONG).show();
				} else if (pwdfirst.equals("")) {
					Toast.makeText(SetPassword.this, "Password can not be blank.",
							Toast.LENGTH_LONG).show();
				} else { // all good

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());

					SharedPreferences.Editor editor = prefs.edit();
					// These keys are read by other screens: Password also decides which menu item
					// appears below.
					editor.putString("Password", pwdfirst);
					editor.putString("ChallengeQuestion", challenge);
					editor.putString("ChallengeResponse", response);

					// The flag is stored as the string "true", not as a boolean.
					editor.putString("pwdFlag", "true");

					// commit writes synchronously, so the read-back below returns the value just
					// saved.
					editor.commit();

					String pwdConfirm = prefs.getString("Password",
							"No password set");
					Toast.makeText(
							SetPassword.this,
							"Password set:  " + pwdConfirm.toString(),
							Toast.LENGTH_LONG).show();

					// Leaves the screen only on success; on every error path the user stays to
					// correct the fields.
					finish();
				}

			} else {
				Toast.makeText(SetPassword.this, "Passwords don't match.",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * This body is empty because the interface method must be present, but no view is wired to it.
	 */
	@Override
	public void onClick(View v) {
	}

	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
				String key) {
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.option_setpassword, menu);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// "No password set" serves as both the default and the absent marker, so a missing
		// Password key adds Home with id 1, and any stored password adds Log Off with id 2.
		if (prefs.getString("Password", "No password set").equals(
				"No password set")) {
			menu.add(0, 1, 0, "Home");
		} else {
			menu.add(0, 2, 0, "Log Off");
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// Both items are matched by the titles added in onCreateOptionsMenu and do the same thing.
		if (item.getTitle() == "Home") {
			Intent i = new Intent(this, DreamJournalDemo.class);
			// CLEAR_TOP removes any activities above an existing DreamJournalDemo in the task
			// instead of stacking a new copy on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			finish();
		} else if (item.getTitle() == "Log Off") {

			Intent i = new Intent(this, DreamJournalDemo.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			finish();
		}
		// Returns true for every item, including those inflated from the menu resource, so each
		// selection counts as handled.
		return true;
	}

}
