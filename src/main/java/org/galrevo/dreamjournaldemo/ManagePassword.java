/*
 * Lets the user change or remove the app password, which is kept as a string under the key
 * "Password" in the default SharedPreferences. onCreate sets the screen brightness from the
 * NightMode preference and wires the two buttons to the onUpdate and onKill listeners. onUpdate
 * checks the old password and saves the new one, while onKill resets the password keys to
 * placeholder strings. The options menu reads the same "Password" key to offer either a Home or a
 * Log Off item, and both return to DreamJournalDemo.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ManagePassword extends Activity implements OnClickListener 
{
	SharedPreferences prefs = null;
	EditText OldPassword = null;
	EditText NewPassword = null;
	EditText NewPasswordAgain = null;
	Button SubmitUpdatePassword;
	Button KillPassword;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_password);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		// NightMode is stored as a string, so any value other than exactly "false" takes the dim
		// branch; a missing key counts as "false".
		String chckNightMode = prefs.getString("NightMode", "false");
		if(chckNightMode.equals("false"))
			{
				WindowManager.LayoutParams layout = getWindow().getAttributes();
				// A negative screenBrightness tells the window to use the user's preferred
				// brightness instead of overriding it.
				layout.screenBrightness = -0.1F;
				getWindow().setAttributes(layout);
			}
		    else
			    {
				WindowManager.LayoutParams layout = getWindow().getAttributes();
				// Overrides this window's brightness to 0.1 on the 0 to 1 scale, a dim level for
				// night use.
				layout.screenBrightness = 0.1F;
				getWindow().setAttributes(layout);
				}
			
		OldPassword = (EditText) findViewById(R.id.oldpassword);
		NewPassword = (EditText) findViewById(R.id.newpassword);
		NewPasswordAgain = (EditText) findViewById(R.id.newpasswordagain);
		Button SubmitUpdatePassword = (Button) findViewById(R.id.submitupdatepassword);
		SubmitUpdatePassword.setOnClickListener(onUpdate);
		Button KillPassword = (Button) findViewById(R.id.killpassword);
		KillPassword.setOnClickListener(onKill);
		// Keeps the soft keyboard hidden when the screen opens, so it does not cover the fields
		// before the user taps one.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}
	
	public void onPause(Bundle savedInstanceState)
	{ 
		finish();
    }
   	   
   
	@Override
	public void onClick(View v) 
	{
		}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) 
		{  
			// Create and populate menu items.  
		    MenuInflater inflater = new MenuInflater(this);  
		    inflater.inflate(R.menu.option_managepassword, menu);   
		    
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    prefs.registerOnSharedPreferenceChangeListener(prefListener);
			
			// "No password set" is also the placeholder onKill writes, so this default stands for
			// both a missing key and a removed password.
			String pwValue = prefs.getString("Password", "No password set");
			
			// Without a password the menu gets a Home item (id 1); with one it gets a Log Off item
			// (id 2).
			if(pwValue.equals("No password set"))
				{	    
			    	menu.add(Menu.NONE, 1, Menu.NONE, "Home");
			    	}
			    else
			    	{
			    	menu.add(Menu.NONE, 2, Menu.NONE, "Log Off");
			    	}
		 
		    return(super.onCreateOptionsMenu(menu));  
		}

	
		@Override  
		public boolean onOptionsItemSelected(MenuItem item) 
		{	
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    prefs.registerOnSharedPreferenceChangeListener(prefListener);
		    
		    if(item.getTitle() == "Home")
		    	{
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
				// DreamJournalDemo in the task, and finish() closes this screen as well.
				Intent i = new Intent(this, DreamJournalDemo.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
		    	}
		    	else if(item.getTitle() == "Log Off")
		    	{
				Intent i = new Intent(this, DreamJournalDemo.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();;
		    	}
		    
		    // Returns true for every item, which marks the selection as handled here.
		    return true;
		    
		}  


		private OnClickListener onUpdate = new OnClickListener()
		{
			public void onClick(View v)
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String isPassword = prefs.getString("Password", "No password set");
						
				// The stored password and the typed old one are both lowercased before they are
				// compared, so the check ignores case: a stored "Moon" matches a typed "mOON".
				// With no password saved, the placeholder lowercases to "no password set", and the
				// old field must then hold that text.
				isPassword = isPassword.toLowerCase();
				String pwdOld = OldPassword.getText().toString().toLowerCase();
				// The new entries are not lowercased, so the password is saved exactly as typed,
				// and the two entries must match case for case.
				String pwdNew = NewPassword.getText().toString();
				String pwdNewAgain = NewPasswordAgain.getText().toString();
				
				if(pwdOld.equals(isPassword))
					{
					if(pwdNew.equals(pwdNewAgain))
						{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("Password", pwdNew);
						editor.putString("pwdFlag", "true");
						// commit() writes synchronously, so the read-back below already sees the
						// new value; pwdFlag "true" records that a password is now set.
						editor.commit();
						
						String pwdConfirm = prefs.getString("Password", "No password set");
						Toast.makeText(ManagePassword.this, "Password set: "+" "+pwdConfirm.toString(), Toast.LENGTH_LONG).show();
						// The screen closes only after a successful change; on either mismatch a
						// toast is shown and the user stays on the screen to retry.
						finish();
						}
						else
						Toast.makeText(ManagePassword.this, "New passwords don't match.", Toast.LENGTH_LONG).show();
					}
					else
					Toast.makeText(ManagePassword.this, "Old password is incorrect.", Toast.LENGTH_LONG).show();;
				}
		};
		private OnClickListener onKill = new OnClickListener()
		{
			public void onClick(View v)
			{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
			SharedPreferences.Editor editor = prefs.edit();
			// Each key is overwritten with its own placeholder string rather than removed; "No
			// password set" is the value the options menu treats as no password.
			editor.putString("Password", "No password set");
			editor.putString("pwdFlag", "No flag set");
			editor.putString("ChallengeQuestion", "No challenge set");
			editor.putString("ChallengeResponse", "No response set");
			editor.commit();
			// The screen stays open after removal, unlike after a successful update.
			Toast.makeText(ManagePassword.this, "Password removed", Toast.LENGTH_LONG).show();
			}
		};

		private OnSharedPreferenceChangeListener prefListener = new OnSharedPreferenceChangeListener() 
		{
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
			{
			}
	};
}
