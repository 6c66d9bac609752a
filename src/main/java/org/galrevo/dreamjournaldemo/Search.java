/*
 * Shows the dream search form and opens DreamListView when the search button is pressed. onCreate
 * applies the same NightMode brightness rule as the other screens, creates a DreamHelper and
 * routes the button's clicks to this activity's own onClick. onClick starts the list with a plain
 * Intent.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class Search extends Activity implements OnClickListener
{
  public static final String ID_EXTRA = "org.monkeyknucklesoftware._ID";
  EditText searchdate_from = null;
  EditText searchdate_to = null;
  EditText keywords = null;
  DreamHelper helper = null;
  SharedPreferences prefs = null;
  Button search = null;
		
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {	
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_dreams);
	
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    prefs.registerOnSharedPreferenceChangeListener(prefListener);
								
    String chckNightMode = prefs.getString("NightMode", "false");
    // Any NightMode value other than "false" selects the dim 0.1 override; "false" or a missing
    // key leaves the user's preferred brightness by using a negative value.
    if(chckNightMode.equals("false"))
	  {
	    WindowManager.LayoutParams layout = getWindow().getAttributes();
	    layout.screenBrightness = -0.1F;
	    getWindow().setAttributes(layout);
   	  }
	    else
		  {
		    WindowManager.LayoutParams layout = getWindow().getAttributes();
		    layout.screenBrightness = 0.1F;
		    getWindow().setAttributes(layout);
		  }
				
				
    // DreamHelper is given this activity as its Context.
    helper = new DreamHelper(this);
				
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.registerOnSharedPreferenceChangeListener(prefListener);
								
    // The search view is wired to this activity's onClick, which chooses what to do by view id.
    View SearchDreams = findViewById(R.id.search);
    SearchDreams.setOnClickListener(this);
		
  }

  public void onClick(View v)
  {
    // Only the R.id.search id starts anything; any other id falls through to the empty default.
    switch(v.getId())
	  {
	  case R.id.search:
	    {
	      // The Intent carries no extras, so DreamListView gets none of the form's field values
	      // through it.
	      Intent i = new Intent(this, DreamListView.class);
	      startActivity(i);
	      break;
	    }
				
	  default:
	  }
  }
  
  private OnSharedPreferenceChangeListener prefListener = new OnSharedPreferenceChangeListener() 
  {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	{
	}
  }; 

}
