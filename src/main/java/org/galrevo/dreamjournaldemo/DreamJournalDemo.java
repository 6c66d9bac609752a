/*
 * Runs the app's welcome screen. On creation it may show a one-time announcement dialog, sets the
 * window brightness from the "NightMode" preference, and uses the stored "Password" and "pwdFlag"
 * preferences to choose between the journal buttons and a password prompt. All state lives in the
 * default SharedPreferences, and each handler reads it again rather than keeping it in fields. A
 * correct password typed in onClick reveals the buttons and writes "pwdFlag" = "true". When a
 * password exists, onOptionsItemSelected requires that flag before it opens the backup or password
 * screens. onCreate resets the flag whenever a password is stored, so every new instance of this
 * screen must be unlocked again.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One onClick method serves every button wired in onCreate, switching on the clicked view's id.
 */
public class DreamJournalDemo extends Activity implements View.OnClickListener {
	SharedPreferences prefs = null; 
	Cursor model = null;
	DreamListView.DreamAdapter adapter = null;
	/**
	 * Created in onCreate with this activity as its context.
	 */
	DreamHelper helper = null;
	SharedPreferences myPrefs;
	private static final String EXTRAS_KEY = null;
	Button ViewDreamsButton = null;
	Button AddDreamsButton = null;
	Button SearchDreamsButton = null;
	Button SubmitPasswordButton = null;
	Button RecoverPasswordButton = null;
	TextView PasswordErrorMessage = null;
	EditText EnterPasswordText = null;
	Button NightModeButton = null;
	Boolean NightModePref = null;
	TextView ChallengePhrase = null;
	EditText ChallengeAnswer = null;
	Button SubmitChallengeAnswer = null;
	/**
	 * Counts wrong password attempts for the life of this activity instance only; nothing in this
	 * class resets it, including a correct entry.
	 */
	Integer Counter = 0;
	/**
	 * The recovery button appears once Counter exceeds this value, so with 2 it shows from the
	 * third wrong attempt (3 > 2).
	 */
	Integer Threshold = 2;
	String passwordIsSet = "";
		
	String pwdFlag = "";
	
	String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	
	/**
	 * Registered in onResume and in onOptionsItemSelected; its body is empty, so preference
	 * changes trigger no action here.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener =
	    		new SharedPreferences.OnSharedPreferenceChangeListener() {

					public void onSharedPreferenceChanged(
							SharedPreferences sharedPrefs, String key) {}
	    	
				};
    	    
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		


		setContentView(R.layout.welcome);	
		helper = new DreamHelper(this);
		
		Eula.show(this);
		SharedPreferences prefs =
    	    	  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Key remembering whether the dialog for this version has been dismissed for good
		String DateOfVersion = "DJD04142013";
		
		// The default "true" means the dialog shows until one of the two closing buttons stores
		// "false" under this key.
		String check = prefs.getString(DateOfVersion, "true");
		
		if(check.equals("true")) {
			// Each of the three buttons below ends by cancelling this dialog; only the first two
			// also record that it should stop appearing.
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.maindialog);
			 Button btnShowSurvey = (Button) dialog.findViewById(R.id.btnMainDialogSurvey);	
		     // if survey button is clicked, stop showing the dialog and open the survey
		     btnShowSurvey.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Writes to the preferences object captured from onCreate; commit writes
		            	// synchronously before the browser is launched.
		            	SharedPreferences.Editor editor = prefs.edit();
		            	editor.putString(DateOfVersion, "false");
		            	editor.commit();
		            	
		            	   // Opened with ACTION_VIEW, so whichever installed app handles web links
		            	   // shows the page.
		            	   String url = "http://mobosurvey.com/S15F/";
		   				   Intent i = new Intent(Intent.ACTION_VIEW);
		   				  i.setData(Uri.parse(url));
		   				  startActivity(i);
		             // Close dialog
		             dialog.cancel();
		            }
		     });
		     Button btnCloseSurvey = (Button) dialog.findViewById(R.id.btnMainDialogOK);	
		     // if OK button is clicked, stop showing the dialog and close it
		     btnCloseSurvey.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Close dialog
		            	SharedPreferences.Editor editor = prefs.edit();
		            	editor.putString(DateOfVersion, "false");
		            	editor.commit();
		             dialog.cancel();
		            }
		     });

		     // Leaves the preference key untouched, so the dialog appears again the next time
		     // onCreate runs.
		     Button btnShowLater = (Button) dialog.findViewById(R.id.btnMainDialogShowLater);	
		     // if show later button is clicked, just close the dialog
		     btnShowLater.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Close dialog
		             dialog.cancel();
		            }
		     });
		     // Cancelling with the back key also leaves the key untouched and behaves like "show
		     // later".
		     dialog.setCancelable(true);				//allows the dialog to be cancelled
		     dialog.show();
		}
		
		// A negative screenBrightness tells Android to use the user's own brightness setting,
		// while 0.1f dims this window to about a tenth. So NightMode "false" (or missing) gives
		// normal brightness and any other value gives the dim screen.
		if(prefs.getString("NightMode", "false").equals("false")) {
			   WindowManager.LayoutParams lp = getWindow().getAttributes();
			   lp.screenBrightness = -0.1f;
			   getWindow().setAttributes(lp);
			
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			   lp.screenBrightness = 0.1f;
			   getWindow().setAttributes(lp);
		}
		
		prefs.getString("date_format", "mm/dd/yyyy");
		
		
		// These defaults act as sentinels: the checks below compare against these exact strings to
		// detect "nothing stored".
		String pwdTest = prefs.getString("Password", "No password set");
		String pwdFlag = prefs.getString("pwdFlag", "No flag set");
				
		NightModeButton = (Button)findViewById(R.id.nightmode);
		
		NightModeButton.setOnClickListener(this);
		
		ViewDreamsButton = (Button)findViewById(R.id.viewdreams);
		
		ViewDreamsButton.setOnClickListener(this);
		
		AddDreamsButton = (Button)findViewById(R.id.adddream);
		
		AddDreamsButton.setOnClickListener(this);
		
		SearchDreamsButton = (Button)findViewById(R.id.searchdreams);
		
		SearchDreamsButton.setOnClickListener(this);
		
		SubmitPasswordButton = (Button)findViewById(R.id.passwordbutton);
		
		SubmitPasswordButton.setOnClickListener(this);

		EnterPasswordText = (EditText)findViewById(R.id.passwordtext);
		
		RecoverPasswordButton = (Button)findViewById(R.id.recoverpassword);
		
		RecoverPasswordButton.setOnClickListener(this);
		
		PasswordErrorMessage = (TextView)findViewById(R.id.errmsg);
		
		ChallengePhrase = (TextView)findViewById(R.id.challengephrase);
		
		ChallengeAnswer = (EditText)findViewById(R.id.challengeanswer);
		
		SubmitChallengeAnswer = (Button)findViewById(R.id.submitchallengeanswer);
		
		SubmitChallengeAnswer.setOnClickListener(this);
		
        
        
		  TextView title = (TextView) findViewById(R.id.title);
			  title.setText(R.string.new_title);
		        
		  // Three cases follow. With no password and no flag, the full menu is shown and the
		  // password widgets are hidden. With no password but some flag stored, visibilities stay
		  // as the layout declares them. With a password, only the entry box and submit button
		  // remain.
		  if(pwdTest.equals("No password set"))
		  {
			  if (pwdFlag.equals("No flag set"))
				 {
					SearchDreamsButton.setVisibility(View.VISIBLE);
					EnterPasswordText.setVisibility(View.GONE);
					SubmitPasswordButton.setVisibility(View.GONE);
					RecoverPasswordButton.setVisibility(View.GONE);
					PasswordErrorMessage.setVisibility(View.GONE);
					ChallengePhrase.setVisibility(View.GONE);
					ChallengeAnswer.setVisibility(View.GONE);
					SubmitChallengeAnswer.setVisibility(View.GONE);
					AddDreamsButton.setVisibility(View.VISIBLE);
					ViewDreamsButton.setVisibility(View.VISIBLE);
					SearchDreamsButton.setVisibility(View.VISIBLE);
					NightModeButton.setVisibility(View.VISIBLE);
				 }
		  }
		  else
		  {
			    // Password set: hide every action so the journal stays unreachable until onClick
			    // accepts the password.
			    ViewDreamsButton.setVisibility(View.GONE);
				AddDreamsButton.setVisibility(View.GONE);
				NightModeButton.setVisibility(View.GONE);
				EnterPasswordText.setVisibility(View.VISIBLE);
				SubmitPasswordButton.setVisibility(View.VISIBLE);
				RecoverPasswordButton.setVisibility(View.GONE);
				PasswordErrorMessage.setVisibility(View.GONE);
				ChallengePhrase.setVisibility(View.GONE);
				ChallengeAnswer.setVisibility(View.GONE);
				SubmitChallengeAnswer.setVisibility(View.GONE);
				SearchDreamsButton.setVisibility(View.GONE);
				
				// Resetting the flag locks the protected options-menu items again each time this
				// activity is created, even if a previous instance was unlocked.
				SharedPreferences preferences =
	    	    	  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	    	    	SharedPreferences.Editor editor = preferences.edit();			
					editor.putString("pwdFlag", "No flag set"); 
					editor.commit();
		  }
		  
	}
	
	/**
	 * Runs each time the activity returns to the foreground, so a NightMode change made in the
	 * preferences screen takes effect on return without recreating the activity.
	 */
	protected void onResume()
	{
		super.onResume();
		SharedPreferences prefs =
  	    	  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		if(prefs.getString("NightMode", "false").equals("false")) {
			   WindowManager.LayoutParams lp = getWindow().getAttributes();
			   lp.screenBrightness = -0.1f;
			   getWindow().setAttributes(lp);
			
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			   lp.screenBrightness = 0.1f;
			   getWindow().setAttributes(lp);
		}

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
    	// Fills the options menu from R.menu.option_welcome; the items are handled in
    	// onOptionsItemSelected.
    	new MenuInflater(this).inflate(R.menu.option_welcome, menu);
		return(super.onCreateOptionsMenu(menu));
	}

	

	/**
	 * Handles menu choices in two branches chosen by whether a password is stored. Without one,
	 * every listed item acts directly. With one, backup/restore and password management first
	 * require pwdFlag to equal "true", which only a correct entry in onClick sets. Handled items
	 * return true, while exit, the refusal toasts and unknown ids fall through to return false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		SharedPreferences prefs =
      	    	  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

  		prefs.registerOnSharedPreferenceChangeListener(prefListener);
  		// Read once per call; both branches below depend on these two values rather than on the
  		// fields of the same name.
  		String pwdTest = prefs.getString("Password", "No password set");
  	    
  		String pwdFlag = prefs.getString("pwdFlag", "No flag set");
  	
		
		if(pwdTest.equals("No password set"))
        {
				if (item.getItemId()==R.id.add)
				{
					Intent intent = new Intent(this, DetailForm.class);
					startActivity(intent);
					return(true);
				}
				else if (item.getItemId()==R.id.prefs)
				{	
					Intent i = new Intent(this, EditPreferences.class);
					startActivity(i);
					return(true);
				}
				
				else if (item.getItemId()==R.id.about)
				{
					Intent aboutIntent = new Intent(this,About.class);		
					this.startActivity(aboutIntent);		
					return(true);
				}
				
				else if (item.getItemId()==R.id.email_developer) {
					// ACTION_SEND with type text/plain and a chooser lets the user pick any
					// installed mail or messaging app; the recipient and subject are prefilled.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@publisher.example"});
					String mySubject = "Regarding Dream Journal Demo";
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
					
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					return(true);
				}
				
				else if (item.getItemId()==R.id.backup_restore)
				{	
					Intent intent = new Intent(this, ManageData.class);
					startActivity(intent);
					return(true);
				}
				
				else if (item.getItemId()==R.id.resources)
				{	
					 String url = "http://www.publisher.example/DreamResources.asp";
					   Intent i = new Intent(Intent.ACTION_VIEW);
					  i.setData(Uri.parse(url));
					  startActivity(i);
					
					return(true);
				}

				else if (item.getItemId()==R.id.otherapps)
				{	
					 // A market: URI is opened by the installed app store; startActivity throws
					 // ActivityNotFoundException if no app handles it.
					 String url = "market://search?q=Sample Publisher";
					   Intent i = new Intent(Intent.ACTION_VIEW);
					  i.setData(Uri.parse(url));
					  startActivity(i);
					
					return(true);
				}
				
				else if (item.getItemId()==R.id.instructions)
				{	
					Intent intent = new Intent(this, Instructions.class);
					startActivity(intent);
					return(true);
				}
				
				else if (item.getItemId()==R.id.password)
				{	
					//Go to the set password screen if no password is saved,
					//otherwise to the password management screen
					prefs =
			      	    	  PreferenceManager.getDefaultSharedPreferences(this);
			          		
			          		prefs.registerOnSharedPreferenceChangeListener(prefListener);
			        			    		
				
			          		// Chooses SetPassword when the "Password" preference holds the
			          		// sentinel, otherwise ManagePassword.
			          		String passwordIsSet =				      	    	  
			      	    	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Password", "No password set");
					
			          		if (passwordIsSet.equals("No password set")) {
						   		Intent i = new Intent(this, SetPassword.class);
						   		startActivity(i);
						        return(true);
			          		} else {
						   		Intent i = new Intent(this, ManagePassword.class);
						   		startActivity(i);
						   		return(true);
					          		}
					}

				else if (item.getItemId()==R.id.exit)
				{	
					// Closes the welcome screen; execution then falls through to return false.
					finish();
				}
				else if (item.getItemId()==R.id.upgrade) {
					
					Intent intent = new Intent(this, UpgradeToPro.class);
					startActivity(intent);
					return(true);
				}

			   
			  
	}
		
		else
		{
			if (item.getItemId()==R.id.add)
			{
				Intent intent = new Intent(this, DetailForm.class);
				startActivity(intent);
				return(true);
			}
			else if (item.getItemId()==R.id.prefs)
			{	
				Intent i = new Intent(this, EditPreferences.class);
				startActivity(i);
				return(true);
			}
			
			else if (item.getItemId()==R.id.about)
			{
				Intent aboutIntent = new Intent(this,About.class);		
				this.startActivity(aboutIntent);		
				return(true);
			}

			else if (item.getItemId()==R.id.otherapps)
			{	
				 String url = "market://search?q=Sample Publisher";
				   Intent i = new Intent(Intent.ACTION_VIEW);
				  i.setData(Uri.parse(url));
				  startActivity(i);
				
				return(true);
			}
			
			else if (item.getItemId()==R.id.email_developer) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@publisher.example"});
				String mySubject = "Regarding Dream Journal";
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
				
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				return(true);
			}
			
			else if (item.getItemId()==R.id.backup_restore)
			{	
				// pwdFlag is the value read at the start of this call, so it reflects whether
				// onClick accepted the password since onCreate last reset it.
				if(pwdFlag.equals("true"))
				{
				prefs =
			      	    	  PreferenceManager.getDefaultSharedPreferences(this);
			          		
			          		prefs.registerOnSharedPreferenceChangeListener(prefListener);
			        			    		
				
			          		String passwordIsSet =				      	    	  
			      	    	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Password", "No password set");
					
			          		// Either outcome opens ManageData; the unlock check above is what
			          		// gates this item.
			          		if (passwordIsSet.equals("No password set")) {
			          			
					
								   		Intent i = new Intent(this, ManageData.class);
								   		startActivity(i);
								        return(true);
								   		
			          		} else {
						   		Intent i = new Intent(this, ManageData.class);
						   		startActivity(i);
						   		return(true);
					          		}
				}
				else
				{
					// Shown instead of opening the screen; the method then returns false.
					Toast.makeText(this, "If you've set a password, you have to enter it before that menu option is enabled.", Toast.LENGTH_LONG).show();

				}
				
			
			}
			
			else if (item.getItemId()==R.id.resources)
			{	
				 String url = "http://www.publisher.example/DreamResources.asp";
				   Intent i = new Intent(Intent.ACTION_VIEW);
				  i.setData(Uri.parse(url));
				  startActivity(i);
				
				return(true);
			}
			
			else if (item.getItemId()==R.id.instructions)
			{	
				Intent intent = new Intent(this, Instructions.class);
				startActivity(intent);
				
				return(true);
			}
			
			else if (item.getItemId()==R.id.password)
			{	
				// Same gate as backup/restore: password screens open only after the password has
				// been entered in this instance.
				if(pwdFlag.equals("true"))
				{
				prefs =
			      	    	  PreferenceManager.getDefaultSharedPreferences(this);
			          		
			          		prefs.registerOnSharedPreferenceChangeListener(prefListener);
			        			    		
				
			          		String passwordIsSet =				      	    	  
			      	    	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Password", "No password set");
					
			          		if (passwordIsSet.equals("No password set")) {
					   		Intent i = new Intent(this, SetPassword.class);
					   		startActivity(i);
					        return(true);
			          		} else {
						   		Intent i = new Intent(this, ManagePassword.class);
						   		startActivity(i);
						   		return(true);
							          		}
				}
				else
				{
					Toast.makeText(this, "If you've set a password, you have to enter it before that menu option is enabled.", Toast.LENGTH_LONG).show();

				}
			}
			else if (item.getItemId()==R.id.exit)
			{	
				finish();
			}
			
			else if (item.getItemId()==R.id.upgrade) {
			// In this branch the upgrade item opens the store listing directly instead of the
			// UpgradeToPro activity used when no password is stored.
			String url = "market://details?id=org.galrevo.dreamjournalpro";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			
			return(true);
		}
		   
		
		
		
		}
		
		// Reached by exit, by the refusal toasts, and by any menu id not matched above.
		return(false);
		
	}
		

	/**
	 * Handles every button on the welcome layout; each case sets visibilities or launches an
	 * activity based on current preferences.
	 */
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.passwordbutton:
			//password box
			SharedPreferences preferences =
      	    	  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
		    
		       // Both sides are lowercased and trimmed before comparison, so a stored "Moon "
		       // matches a typed " moon"; the check ignores case and surrounding spaces.
		       String pwdReal = preferences.getString("Password", "No password set").toLowerCase().trim();
		        
		        String pwdTest = EnterPasswordText.getText().toString().toLowerCase();
		        

		        if (pwdReal.contentEquals(pwdTest.trim().toString()))
		        {
		        	
		        	// This flag is what onOptionsItemSelected checks before allowing backup and
		        	// password items while a password exists.
		        	SharedPreferences.Editor editor = preferences.edit();			
					editor.putString("pwdFlag", "true"); 
					editor.commit();
		        	 ViewDreamsButton.setVisibility(View.VISIBLE);
						AddDreamsButton.setVisibility(View.VISIBLE);
						SearchDreamsButton.setVisibility(View.VISIBLE);
						
						NightModeButton.setVisibility(View.VISIBLE);
						// INVISIBLE keeps the space these widgets take in the layout, unlike GONE,
						// so the revealed buttons keep their positions.
						EnterPasswordText.setVisibility(View.INVISIBLE);
						SubmitPasswordButton.setVisibility(View.INVISIBLE);
						
						RecoverPasswordButton.setVisibility(View.INVISIBLE);
						PasswordErrorMessage.setVisibility(View.INVISIBLE);
						ChallengePhrase.setVisibility(View.GONE);
						ChallengeAnswer.setVisibility(View.GONE);
						SubmitChallengeAnswer.setVisibility(View.GONE);
						
						EnterPasswordText.setText("");
						
						// Dismisses the soft keyboard left open from typing the password; the
						// entry box's window token identifies the window.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(EnterPasswordText.getWindowToken(), 0);
						 
		        }
		        else
		        {
		        	// Trace of the messages: attempt 1 gives "incorrect", 2 gives "still
		        	// incorrect", and 3 gives the third message and reveals recovery. Attempts
		        	// 4–19 and 21 onward get the generic line, and 20 gets its own.
		        	Counter++;
		        	   	
		        	PasswordErrorMessage.setVisibility(View.VISIBLE);
		        	
		        	if (Counter > Threshold)
		        	{
		        		RecoverPasswordButton.setVisibility(View.VISIBLE);
		        		
		        		}
		        			        	
		        		   	
		        	if (Counter == 1)
		        	{
		        		PasswordErrorMessage.setText("Password is incorrect.");
		        	}
		        	else if (Counter == 2)
			        {
		        		PasswordErrorMessage.setText("Password...is still incorrect...");
			        }
		        	else if (Counter == 3)
		        	{
			        	PasswordErrorMessage.setText("Third time wasn't a charm...");
		        	}
		        	else if (Counter == 20)
		        	{
		        		PasswordErrorMessage.setText("Seriously?  20 times?");
		        	}
		        	else
		        	{
		        		PasswordErrorMessage.setText("...you can keep trying, but...");
		        	}
		        }
			//end password box
			
		
			break;
		// Switches to recovery mode: the journal actions are hidden, the password entry stays
		// available, and the stored challenge question is shown with an answer box.
		case R.id.recoverpassword:
			ViewDreamsButton.setVisibility(View.GONE);
			
			AddDreamsButton.setVisibility(View.GONE);
			
			NightModeButton.setVisibility(View.GONE);
			SearchDreamsButton.setVisibility(View.GONE);
			EnterPasswordText.setVisibility(View.VISIBLE);
			SubmitPasswordButton.setVisibility(View.VISIBLE);
			
			RecoverPasswordButton.setVisibility(View.GONE);
			PasswordErrorMessage.setVisibility(View.GONE);
			
			ChallengePhrase.setVisibility(View.VISIBLE);
			ChallengeAnswer.setVisibility(View.VISIBLE);
			SubmitChallengeAnswer.setVisibility(View.VISIBLE);
			SharedPreferences challengePrefs =
	    	    	  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    	    // If no question was ever stored, the sentinel text is displayed as the question.
	    	    String challengeQuestion = challengePrefs.getString("ChallengeQuestion", "No challenge question");
	    	    
	    	    ChallengePhrase.setText(challengeQuestion);
			break;
		
		case R.id.submitchallengeanswer:
			// Unlike the password check, the answer is compared exactly: case-sensitive and
			// untrimmed.
			String challengeAnswer = ChallengeAnswer.getText().toString();
			SharedPreferences responsePrefs =
	    	    	  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String challengeResponse = responsePrefs.getString("ChallengeResponse", "No challenge response");
			String recoveredPassword = responsePrefs.getString("Password", "No password set");
			
			Toast.makeText(this, "pressed challenge submit", Toast.LENGTH_LONG);
			
			if (challengeAnswer.equals(challengeResponse))
			{
				// On a correct answer the stored password is displayed in a long toast; the screen
				// stays locked until it is typed into the password box.
				Toast.makeText(this, "Password is:  "+recoveredPassword, Toast.LENGTH_LONG).show();
			}
			else
			{	
				Toast.makeText(this, "Incorrect answer. Try again.", Toast.LENGTH_LONG).show();
			}
			break;
		
		case R.id.adddream:
			myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			Intent addIntent = new Intent(this, DetailForm.class);
			startActivity(addIntent);
			break;
			
		case R.id.viewdreams:
		         		         	
        	myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        	// Only the exact value "mm/dd/yyyy" (also the default) opens DreamListView; any other
        	// stored format opens DreamListViewUK.
        	String dateFormat = myPrefs.getString("date_format", "mm/dd/yyyy");
        	
        	if (dateFormat != null)
        	    {
        	    if (dateFormat.equals("mm/dd/yyyy")){
        			Intent i = new Intent(this, DreamListView.class);
        			startActivity(i);
        	    } else {
        	    	Intent i = new Intent(this, DreamListViewUK.class);
        			startActivity(i);
        	    }
        	    }
        	
			
			break;
			
		case R.id.searchdreams:
         			
        	myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        	String dateFormat2 = myPrefs.getString("date_format", "mm/dd/yyyy");
        	
        	if (dateFormat2 != null)
        	{
        	if (dateFormat2.equals("mm/dd/yyyy")){
        		Intent searchIntent = new Intent(this, DreamListView.class);
	    			// Opens the same list activity as viewing but adds the extra "searching" =
	    			// "search"; the two cases differ only by this extra.
	    			searchIntent.putExtra("searching", "search");
	    			startActivity(searchIntent);
	    	    
	    	   } else {
	    	    	 Intent searchIntent = new Intent(this, DreamListViewUK.class);
		    			searchIntent.putExtra("searching", "search");
		    			startActivity(searchIntent);
	    	}
        	}
			
			break;
		
		// This button only shows a toast; actual brightness comes from the NightMode preference
		// applied in onCreate and onResume.
		case R.id.nightmode:
			//Show popup to show that it only works for DreamJournal Pro
				Toast.makeText(this, "Available in Pro version...", Toast.LENGTH_LONG).show();
				
			
			break;
			
		
		// Ids without a case, including clicks from views not wired here, do nothing.
		default:
			break;
			
		
		
		}
	}
}
