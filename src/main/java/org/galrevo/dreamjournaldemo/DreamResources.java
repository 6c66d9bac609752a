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

/**
 * <p> <i><b>Other Dream Resources</b></i> is a screen that provides a Web page loaded
 * from the developer's Web site. By using the options menu, the user is taken back
 * to the main DreamJournalDemo screen.
 *</p>
 * 
 */
public class DreamResources extends Activity {
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dream_resources);
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		//dim the screen if night mode is set
		if (prefs.getString("NightMode","false").equals("false")){
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = -0.1F;
			getWindow().setAttributes(layout);
		}else{
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 0.1F;
			getWindow().setAttributes(layout);
		}
	    //loads web page into view
	    WebView webView = (WebView) findViewById(R.id.dreamresourceswebview);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl("https://www.vendor.example/OtherDreamResources.html");
	    webView.setWebViewClient(new HelloWebViewClient());
	}
	
	//listener for preference changes; no action is taken here
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		// This listener does nothing, so preference changes have no effect on this screen while it
		// is open.
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

		}
    };

	//options menu for this activity
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.option_resources, menu);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		if (prefs.getString("Password", "No password set").equals("No password set")){
			menu.add(Menu.NONE, Menu.NONE+1, Menu.NONE, "Home");
		}else{
			menu.add(Menu.NONE, Menu.NONE+2, Menu.NONE, "Log Off");
		}
		return (super.onCreateOptionsMenu(menu));
	}
	//determine how to handle the selected option menu option
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		// Home and Log Off both return to DreamJournalDemo with CLEAR_TOP and finish this screen.
		// The method reports true for every item.
		if (item.getTitle()=="Home"){
			Intent i = new Intent(DreamResources.this, DreamJournalDemo.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}else if (item.getTitle()=="Log Off"){
			Intent i = new Intent(DreamResources.this, DreamJournalDemo.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		return(true);
	}
}
