/*
 * Shows the bundled Instructions.html asset in a WebView with JavaScript enabled, after applying
 * the NightMode brightness rule to the window. Its menu adds Home or Log Off depending on whether
 * a Password preference is stored. Either choice returns to DreamJournalDemo with the activities
 * above it cleared.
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
import android.view.WindowManager;
import android.webkit.WebView;

public class Instructions extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		// "false" or no stored value keeps the preferred brightness (negative value); anything
		// else dims this window to 10 percent.
		if (prefs.getString("NightMode", "false").equals("false")){
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = -0.1F;
			getWindow().setAttributes(layout);
		} else {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 0.1F;
			getWindow().setAttributes(layout);			
		}
		
	    WebView webView = (WebView)findViewById(R.id.instructionswebview);
	    // JavaScript is switched on before the page loads, so scripts in the asset page can run.
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl("file:///android_asset/Instructions.html");
	    // From this call on, the page's navigation callbacks go to HelloWebViewClient.
	    webView.setWebViewClient(new HelloWebViewClient());		

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater=new MenuInflater(this);
	    inflater.inflate(R.menu.option_instructions, menu);
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// Home (id 1) when Password still holds its default text, Log Off (id 2) otherwise.
		if (prefs.getString("Password","No password set").equals("No password set")){
			menu.add(Menu.NONE, 1, Menu.NONE, "Home");
		} else {
			menu.add(Menu.NONE, 2, Menu.NONE, "Log Off");
			}  
		
	 return(super.onCreateOptionsMenu(menu));

 }
 
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	prefs.registerOnSharedPreferenceChangeListener(prefListener);
	  
	  // The titles are the strings added in onCreateOptionsMenu; every item, handled or not, ends
	  // with true.
	  if (item.getTitle() == "Home") {
		 Intent i = new Intent(this, DreamJournalDemo.class); 
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(i);
	 	 finish();		 
 	 } else if (item.getTitle() == "Log Off") {
		 Intent i = new Intent(this, DreamJournalDemo.class);
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(i);
		 finish();

		 return(true); 
	 }
	return(true);
  }

	/**
	 * Empty callback; preference changes reach this screen only when it is recreated.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

		}
	};
}
