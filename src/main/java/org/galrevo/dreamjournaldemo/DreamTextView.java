/*
 * Shows one stored dream read-only and offers to edit, save or email it. onCreate reads the dream
 * id from the launching intent and loads every field through DreamHelper into instance strings. It
 * then renders those fields as HTML into a scrolling TextView and closes the cursor. The same
 * strings are reused later: the save dialog listener writes them to a timestamped text or HTML
 * file in a dreamdata folder on external storage, and the email option writes them to
 * dreamfile.html there and hands that file to a send chooser. The helper stays open until
 * onDestroy closes it.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DreamTextView extends Activity {
	/**
	 * Extra key under which the dream id is passed to DetailForm when editing.
	 */
	public static final String ID_EXTRA="org.monkeyknucklesoftware._ID";

	/**
	 * Filled once in onCreate from the cursor and read afterwards by the export and email code;
	 * dreamDate holds the system locale formatting, not the preference-based date shown on screen.
	 */
	String dreamDate="";
	String dreamtitle="";
	String dreambody="";
	String dreamtype="";
	String interpretation="";
	String dreamnotes="";
	String objectivecontext = "";
	String ageofdreamego = "";
	String ageassociatedwithdreamsetting = "";
	String settingassociations = "";	
	String feelings = "";	
	String whatcompensated = "";
	String associationstofigures = "";	
	
	/**
	 * Created in onCreate and closed in onDestroy, so it is usable only between those two calls.
	 */
	DreamHelper helper=null;
	String dreamId=null;

	public int mYear;
	public int mMonth;
	public int mDay;

	
	/**
	 * Shared by both buttons of the "Format?" dialog; the positive button is labelled Text and the
	 * negative HTML, so which selects the file type.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The folder is created before the switch, so it exists even if the write later fails;
			// the mkdirs result is not checked, and a failure surfaces as an exception from
			// FileWriter.
			File exportDir = new File(Environment.getExternalStorageDirectory(), "dreamdata");
			if (!exportDir.exists()) {
				exportDir.mkdirs();
				}			
			
			switch (which)
        	{
	            case DialogInterface.BUTTON_POSITIVE:  
	            // Send as plain text.
			            try {
								String saveDreamBody = ("Dream text from Dream Journal application:\n"
										  +"\nDate:   "+dreamDate
										  +"\n\nTitle: "+dreamtitle
										  +"\n\nType:  "+dreamtype
										  +"\n\nDream Text:  "+dreambody
										  +"\n\nNotes:  "+dreamnotes
										  +"\n\nObjective Context:  "+objectivecontext
										  +"\n\nAge of Dream Ego:  "+ageofdreamego
										  +"\n\nAge Associated with the Dream Setting:  "+ageassociatedwithdreamsetting
										  +"\n\nAssociations to the Dream Setting:  "+settingassociations
										  +"\n\nFeeling(s) Experienced in the Dream:  "+feelings
										  +"\n\nWhat Does the Dream Compensate:  "+whatcompensated
										  +"\n\nAssociations to Figures, Symbols in the Dream:  "+associationstofigures										  
										  +"\n\nInterpretation:  "+interpretation
										  +"\n\nFrom Dream Journal application for Android, by http://www.lanternlabs.example");
								// The file name stamp is the locale date plus unpadded hours,
								// minutes and seconds, so 9:05:07 becomes 9_5_7; two saves in the
								// same second reuse one name, and FileWriter replaces the earlier
								// file.
								Date dt = new Date();
									int hours = dt.getHours();
									int minutes = dt.getMinutes();
									int seconds = dt.getSeconds();
									String currentDateTimeString = (android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(new Date())).toString()+"_"
																   +hours+"_"
																   +minutes+"_"
																   +seconds;								
									String badSlash = "/";
									String goodReplacement = "_";
									// Slashes in the locale date would be read as directory
									// separators in the path, so each one is replaced by an
									// underscore.
									currentDateTimeString = currentDateTimeString.replace(badSlash, goodReplacement);
									
							FileWriter sWriter = new FileWriter(exportDir + "/dreamfile_Text_"+ currentDateTimeString +".txt");
							sWriter.write(saveDreamBody);
							sWriter.flush();
							sWriter.close();
							
							makeingText("Dream saved in plain text format at:  sdcard\\dreamdata\\dreamfile_Text_<datetime>.txt");								
							
							} 
				            catch(Exception e)
							{
								// Any failure, including missing or unwritable external storage,
								// is reported in a toast with the exception text instead of ending
								// the activity.
								e.printStackTrace();
								makeingText("Dream file FAILED:  " + e.toString());
							}
				          	break;
	            case DialogInterface.BUTTON_NEGATIVE:
			            //Export as HTML
			            try {
								// Same fields in the same order as the text export, separated by
								// br tags instead of newlines.
								String saveDreamBody = ("<b><i>Dream text from Dream Journal application:</i></b>"
										  +"<br/><br/>Date:   "+dreamDate
										  +"<br/><br/>Title: "+dreamtitle
										  +"<br/><br/>Type:  "+dreamtype
										  +"<br/><br/>Dream Text:  "+dreambody
										  +"<br/><br/>Notes:  "+dreamnotes
										  +"<br/><br/>Objective Context:  "+objectivecontext
										  +"<br/><br/>Age of Dream Ego:  "+ageofdreamego
										  +"<br/><br/>Age Associated with the Dream Setting:  "+ageassociatedwithdreamsetting
										  +"<br/><br/>Associations to the Dream Setting:  "+settingassociations
										  +"<br/><br/>Feeling(s) Experienced in the Dream:  "+feelings
										  +"<br/><br/>What Does the Dream Compensate:  "+whatcompensated
										  +"<br/><br/>Associations to Figures, Symbols in the Dream:  "+associationstofigures										  										  
										  +"<br/><br/>Interpretation:  "+interpretation
										  +"<br/><br/>From Dream Journal application for Android, by http://www.lanternlabs.example");
									// Same name stamp as the text branch; only the prefix and
									// extension differ.
									Date dt = new Date();
									int hours = dt.getHours();
									int minutes = dt.getMinutes();
									int seconds = dt.getSeconds();
									String currentDateTimeString = (android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(new Date())).toString()+"_"
																   +hours+"_"
																   +minutes+"_"
																   +seconds;															
									String badSlash = "/";
									String goodReplacement = "_";
									currentDateTimeString = currentDateTimeString.replace(badSlash, goodReplacement);
									
							FileWriter sWriter = new FileWriter(exportDir + "/dreamfile_HTML_"+ currentDateTimeString +".html");
							sWriter.write(saveDreamBody);
							sWriter.flush();
							sWriter.close();
							
							makeingText("Dream saved in HTML format at:  sdcard\\dreamdata\\dreamfile_HTML_<datetime>.html");								
							
							} 
				            catch(Exception e)
							{
								e.printStackTrace();
								makeingText("Dream file FAILED:  " + e.toString());
							}		            												
			            
	        			break;
        	}			
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dream_text_view);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		// A NightMode value of "false", or no stored value, sets a negative brightness, which
		// tells the window to follow the user's preferred brightness; any other value dims this
		// window to 10 percent.
		if (prefs.getString("NightMode", "false").equals("false")){
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = -0.1F;
			getWindow().setAttributes(layout);
		} else {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 0.1F;
			getWindow().setAttributes(layout);			
		}
		
		helper=new DreamHelper(this);

        
        // dreamId stays null when the intent lacks this extra, and getById receives it as is.
        if(getIntent().getStringExtra("")!=null)
        	dreamId=getIntent().getStringExtra("");
        else
        	dreamId=getIntent().getStringExtra("");

		Cursor c = null;
		c=helper.getById(dreamId);

		// The getters read the cursor's current row, so this move must come before any of them.
		c.moveToFirst();
		// Formatted with the system locale date format for export and email; the on-screen date
		// below uses the user's date_format preference instead.
		String dreamDateFormatted = (android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(helper.getDreamDate(c)));
		this.dreamDate=dreamDateFormatted;
		this.dreamtitle=helper.getDreamTitle(c);
		this.dreambody=helper.getDreamBody(c);
		this.dreamnotes=helper.getDreamNotes(c);
		this.objectivecontext = helper.getObjectiveContext(c);
		this.ageofdreamego = helper.getAgeOfDreamEgo(c);
		this.ageassociatedwithdreamsetting = helper.getAgeAssociatedWithDreamSetting(c);
		this.settingassociations = helper.getSettingAssociations(c);
		this.feelings = helper.getFeelings(c);
		this.whatcompensated = helper.getWhatCompensated(c);
		this.associationstofigures = helper.getAssociationsToFigures(c);
		this.interpretation=helper.getInterpretation(c);
		
		// Each branch stores the type string unchanged, so any value, not only nightmare or
		// normal, is shown as read.
		if (helper.getDreamType(c).equals("nightmare")){
			this.dreamtype = helper.getDreamType(c);
		} else if (helper.getDreamType(c).equals("normal")){
			this.dreamtype = helper.getDreamType(c);
		} else {
			this.dreamtype = helper.getDreamType(c);
		}	
	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored value the default gives month-first, and any value other than
		// "mm/dd/yyyy" selects day-first; for day 3 of month 4 the screen shows 04/03/yyyy under
		// the default and 03/04/yyyy otherwise.
		String dateFormat = sp.getString("date_format", "mm/dd/yyyy");		
		String dreamDateFormattedTextView = "";
		
		if(dateFormat!=null) 
		{
			if (dateFormat.equals("mm/dd/yyyy")){
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
				dreamDateFormattedTextView = df.format(helper.getDreamDate(c));
			} else {
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				dreamDateFormattedTextView = df.format(helper.getDreamDate(c));
			}
		}

		// Field values go through Html.fromHtml together with the labels, so tags typed into a
		// dream are rendered rather than shown literally.
		TextView vw = ((TextView)findViewById(R.id.dreamstext));
		   
		   vw.setText(Html.fromHtml("<b>Date:</b>   "+dreamDateFormattedTextView
									+"<br/><br/><b>Title:  </b>"+dreamtitle
									+"<br/><br/><b>Type:  </b>"+dreamtype
									+"<br/><br/><b>Dream Text:  </b>"+dreambody
									+"<br/><br/><b>Notes: </b>"+dreamnotes
									+"<br/><br/><b>Objective Context:  </b>"+objectivecontext
									+"<br/><br/><b>Age of Dream Ego:  </b>"+ageofdreamego
									+"<br/><br/><b>Age Associated with the Dream Setting:  </b>"+ageassociatedwithdreamsetting
									+"<br/><br/><b>Associations to the Dream Setting:  </b>"+settingassociations
									+"<br/><br/><b>Feeling(s) Experienced in the Dream:  </b>"+feelings
									+"<br/><br/><b>What Does the Dream Compensate:  </b>"+whatcompensated
									+"<br/><br/><b>Associations to Figures, Symbols in the Dream:  </b>"+associationstofigures									
									+"<br/><br/><b>Interpretation:  </b>"+interpretation));
		   
		   // Lets the TextView scroll its own content when the dream is longer than the screen.
		   vw.setMovementMethod(new ScrollingMovementMethod());
		   
		// Every read from the cursor, including the repeated date reads above, happens before this
		// close.
		c.close();	
	}
	
	/**
	 * Shows a long toast; every save and email result is reported through it.
	 */
	public void makeingText(String theText){
		final Toast toast = Toast.makeText(this, theText, Toast.LENGTH_LONG);
		toast.show();		
	}	

	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // The Home or Log Off item is added after the XML menu each time the menu is created: Home
	    // (id 1) when no Password preference is stored, Log Off (id 2) otherwise.
	    MenuInflater inflater=new MenuInflater(this);

	    inflater.inflate(R.menu.option_textview, menu);

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		if (prefs.getString("Password","No password set").equals("No password set")){
			menu.add(Menu.NONE, 1, Menu.NONE, "Home");
		} else {
			menu.add(Menu.NONE, 2, Menu.NONE, "Log Off");
			}  
		
	    return(super.onCreateOptionsMenu(menu));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 // Hands the dream id to DetailForm under ID_EXTRA and finishes, so returning from the editor
	 // does not land on this view.
	 if (item.getItemId() == R.id.edit) {	
		 dreamId=getIntent().getStringExtra("");
		 Intent i=new Intent(this, DetailForm.class);
		 i.putExtra(ID_EXTRA, getIntent().getStringExtra(""));
		 startActivity(i);
		 finish();
		 
	 } else if (item.getItemId() == R.id.save_dream) {	      
		// The choice is handled by dialogClickListener, which writes the file from the fields
		// loaded in onCreate.
		new AlertDialog.Builder(this).setMessage("Format?")
	    						  	 .setPositiveButton("Text", dialogClickListener)
	    						  	 .setNegativeButton("HTML", dialogClickListener)
	    						  	 .show();		                  

	 } else if (item.getItemId() == R.id.email_dream) {
		 final File exportDir = new File(Environment.getExternalStorageDirectory(), "dreamdata");
			if (!exportDir.exists()) {
				exportDir.mkdirs();
				}		

			try {
						  // Written to a fixed name, so each email replaces the previous
						  // dreamfile.html.
						  String dreamEmailBody = ("<b><i>Dream text from Dream Journal application:</i></b>"
									  +"<br/><br/><b>Date:</b>   "+dreamDate
									  +"<br/><br/><b>Title:  </b>"+dreamtitle
									  +"<br/><br/><b>Type:  </b>"+dreamtype
									  +"<br/><br/><b>Dream Text:  </b>"+dreambody
									  +"<br/><br/><b>Notes: </b>"+dreamnotes
									  +"<br/><br/><b>Objective Context:  </b>"+objectivecontext
									  +"<br/><br/><b>Age of Dream Ego:  </b>"+ageofdreamego
									  +"<br/><br/><b>Age Associated with the Dream Setting:  </b>"+ageassociatedwithdreamsetting
									  +"<br/><br/><b>Associations to the Dream Setting:  </b>"+settingassociations
									  +"<br/><br/><b>Feeling(s) Experienced in the Dream:  </b>"+feelings
									  +"<br/><br/><b>What Does the Dream Compensate:  </b>"+whatcompensated
									  +"<br/><br/><b>Associations to Figures, Symbols in the Dream:  </b>"+associationstofigures									  
									  +"<br/><br/><b>Interpretation:  </b>"+interpretation
									  +"<br/><br/><br/>From Dream Journal, an Android application from <a href='http://www.lanternlabs.example'>Lantern Labs</a>");
				FileWriter fWriter = new FileWriter(exportDir + "/"+"dreamfile.html");
				fWriter.write(dreamEmailBody);
				fWriter.flush();
				fWriter.close();
			} 
			catch(Exception e)
			{
				e.printStackTrace();
				makeingText("Dream file FAILED:  " + e.toString());
				// Returning here skips the send intent, so nothing is mailed when the file could
				// not be written.
				return(true);
			}
		  
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 

			// The body is only a short note; the dream itself travels as the attached file
			// referenced by EXTRA_STREAM.
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Copy of your dream");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Requested copy of your dream is attached.   ");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + exportDir + "/"+"dreamfile.html"));
			startActivity(Intent.createChooser(emailIntent,"Send dream via email..."));

				return(true); 
 
	 } else if (item.getTitle() == "Home") {
		 Intent i = new Intent(this, DreamJournalDemo.class); 
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(i);
		 finish();		 

		 return(true); 
	 } else if (item.getTitle() == "Log Off") {
		 Intent i = new Intent(this, DreamJournalDemo.class);
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(i);
		 finish();

		 return(true); 
	 }
	 return(false);
	}

	/**
	 * Closes the helper opened in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.close();
	}
	
	/**
	 * The callback is empty, so preference changes such as NightMode affect this screen only when
	 * it is created again.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

		}
	};
}
