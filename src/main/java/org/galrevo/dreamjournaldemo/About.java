/*
 * Shows a scrollable, HTML-formatted information screen, dims the window when the stored NightMode
 * preference is anything but "false", and offers a menu that leads back to DreamJournalDemo.
 * onCreate reads the default shared preferences, sets the window brightness, then fills the
 * abouttext view. onCreateOptionsMenu adds a Home item, plus a Log Off item when a password is
 * stored. onOptionsItemSelected matches items by their title and restarts DreamJournalDemo with
 * CLEAR_TOP before finishing this screen.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

public class About extends Activity {
	SharedPreferences prefs = null;
	/**
	 * The callback body is empty, so changing a preference while this screen is open does not
	 * re-apply night mode; brightness is only set once, in onCreate.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener=new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, 
			String key) {
		}
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		//Determine whether the user has night mode set, and act accordingly.
		String mode = prefs.getString("NightMode", "false");
		// NightMode is stored as a string, and a missing key reads as "false"; any other value,
		// such as "true", takes the dimmed branch.
		if(mode.equals("false"))
		{
			//Normal display, using the preferred brightness
			WindowManager.LayoutParams layout = getWindow().getAttributes();
		   // A negative screenBrightness means no override, so the window follows the system's
		   // preferred brightness.
		   layout.screenBrightness = -0.1F;
		   // The edited attributes only take effect once they are handed back to the window with
		   // setAttributes.
		   getWindow().setAttributes(layout);
		}
		else
		{
			//Night mode - dim the screen 
			WindowManager.LayoutParams layout = getWindow().getAttributes();
		   // Brightness runs from 0 to 1, so 0.1F forces the window to about a tenth of full
		   // brightness whatever the system setting is.
		   layout.screenBrightness = 0.1F;
		   getWindow().setAttributes(layout);
		}
		//end of night mode

		TextView vw = (TextView) findViewById(R.id.abouttext);
		// setPadding takes raw pixels, so the 25 pixel left inset looks narrower on denser
		// screens.
		vw.setPadding(25, 5, 5, 5);
		
		//Text content in HTML:
		vw.setText(Html.fromHtml("<b>Welcome to Dream Journal (Free).</b><br/>" +
				"<br/>Dreams are, as Freud said, the 'royal road to the unconscious.' Anyone familiar " +
				"with working with dreams, and with dream interpretation in particular, knows how " +
				"true this is. <br/>" +
				"<br/><b>Will this app interpret my dreams?</b><br/>" +
				"No.  The interpretation of dreams requires a great deal of work on " +
				"the part of the dreamer, usually with someone experienced with dream " +
				"interpretation.  This application will, however, provide an easy, " +
				"convenient, highly customizable way for you to collect your dreams.<br/>" +
				"<br/>" +
				"<br/><b>Are you planning more features?</b> " +
				"Yes, a number of additional features are planned and will be rolled out " +
				"in future updates. " +
				"<br/><br/><br/><b>Jung on dreams and dream interpretation:</b><br/>" +
				"<i>\"I have no theory about dreams, I do not know how dreams arise. And " +
				"I am not at all sure that my way of handling dreams even deserves the name" +
				"of a \"method.\" I share all your prejudices against dream-interpretation " +
				"as the quintessence of uncertainty and arbitrariness. On the other hand, " +
				"I know that if we meditate on a dream sufficiently long and thoroughly, " +
				"if we carry it around with us and turn it over and over, something almost " +
				"always comes of it. This something is not of course a scientific result to be " +
				"boasted about or rationalized; but it is an important practical hint which " +
				"shows...what the unconscious is aiming at.\" </i>" +
				"\t\t<br/><br/>" +
				"<em>From:</em> The Aims of Psychotherapy (1931). In CW 16: The Practice " +
				"of Psychotherapy. " +
				"<br/><br/><br/><small>The colored woodcut image used in this application is known as the Flammarion Woodcut.  The original is captioned \"A medieval missionary tells " +
				"that he has found the point where heaven and Earth meet...\".  It is being " +
				"used here under a Creative Commons Attribution-Share Alike 2.5 Generic license; " +
				" The black-and-white version is in the Public Domain.  References here:  http://commons.wikimedia.org/wiki/File:Universum.jpg " +
				"<br/><br/>" +
				"App icons (more will be added) are licensed from Glyphicons (http://www.glyphicons.com). " +
				" " +
				"<br/><br/>Northwind Apps surveys are built on and hosted by " +
				"Mobosurvey (http://www.mobosurvey.com). " +
				" </small>"));
		//End of Text Content in HTML

		vw.setMovementMethod(new ScrollingMovementMethod());


}
//****************************	Begin Options Menu **************************** 

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    // The XML menu is inflated first, and the code-built items below are appended after its
    // entries.
    MenuInflater inflater = new MenuInflater(this);
	inflater.inflate(R.menu.option_about, menu);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	prefs.registerOnSharedPreferenceChangeListener(prefListener);

	// The default text doubles as the "no password" marker, so a stored password equal to that
	// exact text also counts as none.
	String pw = prefs.getString("Password", "No password set");
	if(pw.equals("No password set"))
	{
		// Item ids 1 to 3 are set, but selection below is decided by the title text, so renaming
		// an item here also needs the matching check changed.
		menu.add(0, 1, 0, "Home");
	}
	else
	{
		menu.add(0, 2, 0, "Log Off");
		menu.add(0, 3, 0, "Home");
	}
	
	return (super.onCreateOptionsMenu(menu));
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	prefs.registerOnSharedPreferenceChangeListener(prefListener);

    // Dispatch compares the item's title with the same literal used when the item was added, not
    // its id.
    if(item.getTitle()=="Home")
    {
		Intent i = new Intent(About.this, DreamJournalDemo.class);
		// CLEAR_TOP closes any activities stacked above an existing DreamJournalDemo instead of
		// piling a new one on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i); 
		finish();
        
    }
    else if(item.getTitle()=="Log Off")
    {
		// Log Off takes the same path as Home; nothing in the stored preferences is changed here.
		Intent i = new Intent(About.this, DreamJournalDemo.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i); 
		finish();
    }
    // Returning true marks every selected item as handled, including entries from the XML menu
    // that match neither title.
    return(true);
}

}
