/*
 * Backs up, restores and shares the journal data through a dreamdata folder on external storage,
 * and exports every dream as a text or HTML file to send by email. Button clicks in onCreate check
 * that storage is mounted, then start one of three AsyncTasks that copy the SQLite file between
 * the app's private databases folder and dreamdata/dreamjournal.db. Restore copies that same file
 * back, after a managed yes/no dialog. The all-dreams export runs on the UI thread: exportDialog
 * asks for a format, dialogClickListener calls exportAllDreams, and exportAllDreams reads every
 * row through DreamHelper and writes a timestamped file.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class ManageData extends Activity 
{
	/**
	 * Set to a new DreamHelper at the start of each exportAllDreams call and closed at its end,
	 * including when there are no dreams.
	 */
	DreamHelper helper=null;
	private Button exportDbToSdButton;
	private Button restoreDbFromSdButton;
	private Button exportDBAndEmailButton;
	private Button exportDreamsAndEmailButton;
	/**
	 * Id passed to showDialog by the restore button; onCreateDialog matches on it to build the
	 * confirmation.
	 */
	private static final int DIALOG_YES_NO_RESTORE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		// Brightness values below zero tell the window to use the user's preferred brightness, so
		// -0.1 leaves it unchanged when NightMode is "false" or unset. Any other stored string
		// dims the window to 10%.
		if (prefs.getString("NightMode", "false").equals("false"))
		{
		  WindowManager.LayoutParams layout = getWindow().getAttributes();
		  layout.screenBrightness = -.1F;
		  getWindow().setAttributes(layout);		  
		}		
		else
		{
		  WindowManager.LayoutParams layout = getWindow().getAttributes();
		  layout.screenBrightness = .1F;
		  getWindow().setAttributes(layout);			  
		}
		
		// Must run before the findViewById calls below, which would otherwise return null and fail
		// at setOnClickListener.
		setContentView(R.layout.managedata);			
		exportDbToSdButton = (Button) findViewById(R.id.exportdbtosdbutton);
	    restoreDbFromSdButton = (Button) findViewById(R.id.restoredbfromsdbutton);
	    // This button opens the format prompt only; the file is written later, when the user picks
	    // Text or HTML.
	    Button exportDreamsAndEmailButton = (Button) findViewById(R.id.exportAllToTextFile);
	    exportDreamsAndEmailButton.setOnClickListener(new View.OnClickListener() 
	    {
		    public void onClick(View v) 
		    {
		    	exportDialog();
		    }
	    });  			
		exportDbToSdButton.setOnClickListener(new View.OnClickListener() 
	    {
		    public void onClick(View v) 
		    {
		    	// Only a mounted, writable medium passes, so a missing or read-only card stops
		    	// here with a toast instead of failing inside the task.
		    	if (isExternalStorageAvail())
			    	new ExportDatabaseFileTask().execute();
		    	else
		    		Toast.makeText(ManageData.this, "External storage was not found, unable to export data.", Toast.LENGTH_SHORT).show();			    	 
		    }
	    });  			
 	    restoreDbFromSdButton.setOnClickListener(new View.OnClickListener() 
 	    {
 	    	public void onClick(View v) 
 	    	{
 	    		// Restore overwrites the live database, so it goes through the confirmation dialog
 	    		// instead of starting the task directly.
 	    		if (isExternalStorageAvail())
 	    			showDialog(DIALOG_YES_NO_RESTORE);	 		  		          	       		     
 	    		else
 	    			Toast.makeText(ManageData.this, "External storage was not found, unable to restore data.", Toast.LENGTH_SHORT).show();			    	 
 	    	}
 	    });
	    exportDBAndEmailButton = (Button) findViewById(R.id.exportDBAndEmailButton);
	    exportDBAndEmailButton.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v) 
	    	{
	    		// Copies the database to dreamdata first, then offers it as an email attachment.
	    		if (isExternalStorageAvail())
	    			new emailFile().execute();
	    		else
	    			Toast.makeText(ManageData.this, "External storage was not found, unable to send db via email.", Toast.LENGTH_SHORT).show();			    	 
	    	}	    	
	    });
	}		
	
	/**
	 * Builds the managed dialog for showDialog; any id other than DIALOG_YES_NO_RESTORE yields
	 * null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
	  Dialog dialog;
	  switch(id) 
	  {
	  case DIALOG_YES_NO_RESTORE:
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        dialog = builder
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle("Restore?")
	            .setMessage("Are you sure you want to restore?  This will restore your last database backup.  If you have entered dreams since your last database backup, they will be lost.  Proceed to backup?")
	            .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                	// A new task is created on each confirmation, since an AsyncTask instance
	                	// can be executed only once.
	                	new RestoreDatabaseFileTask().execute();
	                 }
	            })
	            .setNegativeButton("No", new DialogInterface.OnClickListener() 
	            {
	                // Empty on purpose: choosing No only closes the dialog and leaves the database
	                // untouched.
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                }
	            })
	          .create();
	        break;
	    default:
	      dialog = null;
	    }
	    return dialog;
	  }	
	
	/**
	 * Runs the restore off the UI thread: a progress dialog shows in onPreExecute, the file copy
	 * runs in doInBackground, and onPostExecute reports the Boolean result.
	 */
	private class RestoreDatabaseFileTask extends AsyncTask <String, Void, Boolean> 
	 {
		private final ProgressDialog dialog = new ProgressDialog(ManageData.this);
		@Override
		protected void onPreExecute()
		{
			this.dialog.setMessage("Restoring Dream Journal data from backup file...");
			this.dialog.show();
		}
		@Override
		protected Boolean doInBackground(final String... args)
		{				
			// Destination of the restore: the app's own database file under the data directory,
			// named by its package and file name.
			File dbFile = new File(Environment.getDataDirectory() + "/data/org.galrevo.dreamjournaldemo/databases/dreamjournal.db");				
			File importDir = new File(Environment.getExternalStorageDirectory(), "dreamdata");
			// Creating the folder does not create the backup; if no export was ever made, the copy
			// below throws FileNotFoundException, an IOException, and the task returns false.
			if (!importDir.exists())
				importDir.mkdirs();
			File file = new File(importDir, dbFile.getName());
			try 
			{
				// a looper is needed to show a toast from this background thread
				if (Looper.myLooper() == null) Looper.prepare();				
				// The direction is the reverse of the export tasks: the external backup is the
				// source and the private database is overwritten.
				copyFile(file, dbFile);
				return true;
			}
			catch (IOException e) 
			{
				Toast.makeText(ManageData.this, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}
		}     
		@Override
	    protected void onPostExecute(final Boolean success) 
	    {
			// Guarded so a dialog already closed, for example with the window, is not dismissed a
			// second time.
			if (this.dialog.isShowing())
			{
	 	    	this.dialog.dismiss();
			}
	    	if (success) 
	    	{
	    		Toast.makeText(ManageData.this, "Restore of Dream Journal data was successful!", Toast.LENGTH_SHORT).show();
	    	    }	
	    	else 
	    	{
	    		Toast.makeText(ManageData.this, "Restore of Dream Journal data failed", Toast.LENGTH_SHORT).show();	    		
	    	}
		}               
		/**
		 * Copies src over dst. FileOutputStream opened in its default mode truncates dst first, so
		 * a shorter source leaves no stale bytes behind.
		 */
		void copyFile(File src, File dst) throws IOException 
		{
			FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = new FileOutputStream(dst).getChannel();
		    try
		    {
		        // transferTo copies the whole file in one call, from position 0 for size() bytes.
		        inChannel.transferTo(0, inChannel.size(), outChannel); 
		    }              
		    finally
		    {
		        if (inChannel != null) inChannel.close();
		        if (outChannel != null) outChannel.close();
		    }
		}	        
	 }
    /**
     * Same copy as the export task, followed by a share intent; its onPostExecute shows no success
     * or failure toast.
     */
    private class emailFile extends AsyncTask <String, Void, Boolean> 
	{
		private final ProgressDialog dialog = new ProgressDialog(ManageData.this);
		@Override
		protected void onPreExecute()
		{
			this.dialog.setMessage("Preparing Dream Journal data for email...");
			this.dialog.show();
		}
		@Override
		protected Boolean doInBackground(final String... args)
		{				
			File dbFile = new File(Environment.getDataDirectory() + "/data/org.galrevo.dreamjournaldemo/databases/dreamjournal.db");
			File exportDir = new File(Environment.getExternalStorageDirectory(), "dreamdata");				
			if (!exportDir.exists())
				exportDir.mkdirs();
			// Same path that restore reads, so sending by email also replaces the last backup on
			// the card.
			File file = new File(exportDir, dbFile.getName());
			try 
			{				
				if (Looper.myLooper() == null) Looper.prepare();					
  				// createNewFile does nothing if the file already exists; the copy then overwrites
  				// it.
  				file.createNewFile();
  				copyFile(dbFile, file);
  				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
  				emailIntent.setType("multipart/mixed");
  				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Backup of Dream Journal Database");
  				String uriStr = "file:///sdcard/dreamdata/dreamjournal.db";
  				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Copy of your backed-up Dream Journal Database.  TO RESTORE this file, if your original SD card is lost or phone is lost, reinstall Dream Journal on your phone, then copy the attached file to \\sdcard\\dreamdata\\ on SD card, open Dream Journal, and from the Backup/Restore Data menu, select 'Restore Dream Data from External SD Card'.   And yes, that was a run-on sentence....");
  				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(uriStr));
  				// The chooser lets the user pick a mail app; true means only that the chooser was
  				// launched, not that anything was sent.
  				startActivity(Intent.createChooser(emailIntent,"Send backup..."));
				return true;
			}
			catch (IOException e) 
			{
				Toast.makeText(ManageData.this, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}	
		}
	    @Override
	    protected void onPostExecute(final Boolean success) 
	    {
			// Only the progress dialog is closed; any IOException was already reported by the
			// toast in doInBackground.
			if (this.dialog.isShowing())
			{
	 	    	this.dialog.dismiss();
			}
		}
		void copyFile(File src, File dst) throws IOException 
		{
			FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = new FileOutputStream(dst).getChannel();
		    try
		    {
		        inChannel.transferTo(0, inChannel.size(), outChannel); 
		    }              
		    finally
		    {
		        if (inChannel != null) inChannel.close();
		        if (outChannel != null) outChannel.close();
		    }
		}	        
	}
			
	/**
	 * True only for MEDIA_MOUNTED; states such as MEDIA_MOUNTED_READ_ONLY or MEDIA_REMOVED give
	 * false.
	 */
	private boolean isExternalStorageAvail() 
	{
	    String state = Environment.getExternalStorageState();	    
	    if (Environment.MEDIA_MOUNTED.equals(state))
	        return true;
	    else
	        return false;
	}
	
	public boolean onCreateOptionsMenu(android.view.Menu menu) 
	{
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.option_managedata, menu);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(prefListener);        
        // A Password preference still at its default means no password is set, so the menu offers
        // Home (item id 1); otherwise it offers Log Off (item id 2).
        if (prefs.getString("Password", "No password set").equals("No password set"))
        	menu.add(0,1,0, "Home");
        else
        	menu.add(0,2,0, "Log Off");               
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{			
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		// Both titles do the same thing: they bring the home activity to the top with CLEAR_TOP
		// and finish this one. Any other item is consumed with no action.
		if (item.getTitle()=="Home")
		{
			Intent i = new Intent(this, DreamJournalDemo.class);
		    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(i);  
		    finish();
		}	
		else if (item.getTitle()=="Log Off")
		{
			Intent i = new Intent(this, DreamJournalDemo.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		return true;
	}

	/**
	 * Registered from several methods but reacts to nothing; preference changes take effect only
	 * the next time onCreate or the menu reads them.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() 
    {
    	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) 
    	{         
        }
    };
	 	
	/**
	 * Copies the private database to dreamdata/dreamjournal.db, the file the restore task later
	 * reads back, with a progress dialog and a result toast.
	 */
	private class ExportDatabaseFileTask extends AsyncTask <String, Void, Boolean> 
	{
		private final ProgressDialog dialog = new ProgressDialog(ManageData.this);
		@Override
		protected void onPreExecute()
		{
			this.dialog.setMessage("Exporting Dream Journal data...");
			this.dialog.show();
		}
		@Override
		protected Boolean doInBackground(final String... args)
		{				
			File dbFile = new File(Environment.getDataDirectory() + "/data/org.galrevo.dreamjournaldemo/databases/dreamjournal.db");				
			File exportDir = new File(Environment.getExternalStorageDirectory(), "dreamdata");
			if (!exportDir.exists())
				exportDir.mkdirs();
			File file = new File(exportDir, dbFile.getName());
			try 
			{
				if (Looper.myLooper() == null) Looper.prepare();
				// Harmless when a previous export exists; copyFile then truncates and overwrites
				// it.
				file.createNewFile();
				copyFile(dbFile, file);				
				return true;
			}
			catch (IOException e) 
			{
				Toast.makeText(ManageData.this, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}
		}     
	    @Override
	    protected void onPostExecute(final Boolean success) 
	    {
	    	if (this.dialog.isShowing())
	 	    {
			this.dialog.dismiss();
			}
			if (success) 
			{
				Toast.makeText(ManageData.this, "Export of Dream Data successful!", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Toast.makeText(ManageData.this, "Export of Dream Data failed", Toast.LENGTH_SHORT).show();				
			}
		}               
		void copyFile(File src, File dst) throws IOException 
		{
			FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = new FileOutputStream(dst).getChannel();
		    try
		    {
		        inChannel.transferTo(0, inChannel.size(), outChannel); 
		    }              
		    finally
		    {
		        if (inChannel != null) inChannel.close();
		        if (outChannel != null) outChannel.close();
		    }
		}	        
	 }
    
	  /**
	   * fileTypeRequested picks the format: "HTML" gives an HTML file, and any other value gives
	   * plain text. The whole body is built in memory as one String, written to dreamdata and
	   * offered through a share chooser.
	   */
	  private void exportAllDreams(String fileTypeRequested) 
	   {		  
		  try
		  { 
		  helper = new DreamHelper(this);
		  // The column name passed to getAll is "dreamdate"; every row returned is exported.
		  Cursor cGetAllDreams = helper.getAll("dreamdate");
		  cGetAllDreams.moveToFirst();
		  String dreamDateFormatted;
		  // throws when there are no dreams, handled by the outer catch
		  dreamDateFormatted = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(helper.getDreamDate(cGetAllDreams));
		
		Date dt = new Date();
		int hours = dt.getHours();
		int minutes = dt.getMinutes();
		int seconds = dt.getSeconds();		
		// Locale date plus unpadded hours, minutes and seconds, so 9:05:07 adds "_9_5_7" after the
		// date.
		String currentDateTimeString = (android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(new Date()).toString() + "_" + hours + "_" + minutes + "_" + seconds);
		String badSlash = "/";
		String goodReplacement = "_";
		 //  getExternalStorageDirectory appears to be the root of ext storage dir.
		 File exportDir = new File(Environment.getExternalStorageDirectory(), "dreamdata");		
		 if (!exportDir.exists())		
		 exportDir.mkdirs();		
				
		 // Locale date formats can contain slashes, which would act as path separators in the file
		 // name; for example d/m/yy becomes d_m_yy.
		 String finalDateTimeString = (currentDateTimeString.replace(badSlash, goodReplacement));
		 String allDreamBodyHTML = "Export of all dreams from Dream Journal for Android, by Bluefield Apps<br/><br/>";
		 String allDreamBodyText = "Export of all dreams from Dream Journal for Android, by Bluefield Apps\n\n";
		 if (fileTypeRequested == "HTML")
		 {
 			// Runs exactly getCount() times, once per row, starting from the row moveToFirst
 			// selected above.
 			for (int i=0;i<cGetAllDreams.getCount();i++)
 			 {
 				try
				 {
				  dreamDateFormatted = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(helper.getDreamDate(cGetAllDreams));
				  allDreamBodyHTML += "Date:   " + dreamDateFormatted + "<br/><br/>Title: " + helper.getDreamTitle(cGetAllDreams)
					+ "<br/><br/>Type:  " + helper.getDreamType(cGetAllDreams) + "<br/><br/>Dream Text:  " + helper.getDreamBody(cGetAllDreams)  
					+ "<br/><br/>Notes:  " + helper.getDreamNotes(cGetAllDreams) + "<br/><br/>Objective Context:  " + helper.getObjectiveContext(cGetAllDreams)
					+ "<br/><br/>Age of Dream Ego:  " + helper.getAgeOfDreamEgo(cGetAllDreams) + "<br/><br/>Age Associated with the Dream Setting:  " + helper.getAgeAssociatedWithDreamSetting(cGetAllDreams)
					+ "<br/><br/>Associations to the Dream Setting:  " + helper.getSettingAssociations(cGetAllDreams) + "<br/><br/>Feeling(s) Experienced in the Dream:  " + helper.getFeelings(cGetAllDreams)
					+ "<br/><br/>What Does the Dream Compensate:  " + helper.getWhatCompensated(cGetAllDreams) + "<br/><br/>Associations to Figures, Symbols in the Dream:  " + helper.getAssociationsToFigures(cGetAllDreams)
					+ "<br/><br/>Interpretation:  " + helper.getInterpretation(cGetAllDreams) + "<br/>"				    		  
					+ "<br/>****************************<br/><br/>";				    
				 }
				catch (Exception ex)
				{					
				}
				// Kept outside the inner try, so a row whose getter throws is left out of the
				// export instead of stalling the cursor on it or ending the loop.
				cGetAllDreams.moveToNext();
 			}
 			allDreamBodyHTML += "<br/><br/><strong>Exported from Dream Journal for Android by Bluefield Apps, " + finalDateTimeString + "</strong>";
		   try
		   {			   
		 	  // The name repeats the timestamp, so exports made in different seconds get separate
		 	  // files instead of replacing each other.
		 	  FileWriter hWriter = new FileWriter(exportDir + "/allDreams_" + finalDateTimeString + ".html");
		 	  hWriter.write(allDreamBodyHTML);
		 	  hWriter.flush();
		 	  hWriter.close();
		      
  			  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
  	          emailIntent.setType("text/html");
  			  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Copy of your dreams");            			 
  			  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Requested copy of your dreams is attached.   ");
  			  // Built from the same exportDir and name as the writer above, so the attachment
  			  // points at the file just written.
  			  String uriStr = "file:" + exportDir + "/allDreams_" + finalDateTimeString + ".html";                       
  			  emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(uriStr));
  			  startActivity(Intent.createChooser(emailIntent,"Sending all dreams via email..."));
		   }
		   catch (Exception e)
		   {                    
			   // A write or share failure is handled here, so execution still reaches the cursor
			   // and helper cleanup below.
			   Toast toast = Toast.makeText(this, "allDreams file FAILED:" + e.toString(), Toast.LENGTH_LONG);                  
			   toast.show();               
		   }
		}
		else  //  text (not html)
		{
   			for (int h=0;h<cGetAllDreams.getCount();h++)
   			 {
   				try
				 {
   				  dreamDateFormatted = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(helper.getDreamDate(cGetAllDreams));
   				  // Same fields and order as the HTML branch, with blank lines instead of br tags
   				  // and a row of asterisks between dreams.
   				  allDreamBodyText += "\n\nDate:   " + dreamDateFormatted + "\n\nTitle: " + helper.getDreamTitle(cGetAllDreams)
					+ "\n\nType:  " + helper.getDreamType(cGetAllDreams) + "\n\nDream Text:  " + helper.getDreamBody(cGetAllDreams)  
					+ "\n\nNotes:  " + helper.getDreamNotes(cGetAllDreams) + "\n\nObjective Context:  " + helper.getObjectiveContext(cGetAllDreams)
					+ "\n\nAge of Dream Ego:  " + helper.getAgeOfDreamEgo(cGetAllDreams) + "\n\nAge Associated with the Dream Setting:  " + helper.getAgeAssociatedWithDreamSetting(cGetAllDreams)
					+ "\n\nAssociations to the Dream Setting:  " + helper.getSettingAssociations(cGetAllDreams) + "\n\nFeeling(s) Experienced in the Dream:  " + helper.getFeelings(cGetAllDreams)
					+ "\n\nWhat Does the Dream Compensate:  " + helper.getWhatCompensated(cGetAllDreams) + "\n\nAssociations to Figures, Symbols in the Dream:  " + helper.getAssociationsToFigures(cGetAllDreams)
					+ "\n\nInterpretation:  " + helper.getInterpretation(cGetAllDreams) + "\n"				    		  
					+ "\n***************************\n\n";
					
				 }
				catch (Exception ex)
				{					
				}
				cGetAllDreams.moveToNext();
   			 }
   			allDreamBodyText += "\n\nExported from Dream Journal for Android by Bluefield Apps, " + finalDateTimeString;
	 	   try
		   {			   
			  // Same naming scheme as the HTML branch, with a .txt extension.
			  FileWriter hWriter = new FileWriter(exportDir + "/allDreams_" + finalDateTimeString + ".txt");
			  hWriter.write(allDreamBodyText);
			  hWriter.flush();
			  hWriter.close();				  
			  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		      emailIntent.setType("text/html");
			  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Copy of your dreams");            			 
			  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Requested copy of your dreams is attached.   ");
			  String uriStr = "file:" + exportDir + "/allDreams_" + finalDateTimeString + ".txt";                       
			  emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(uriStr));
			  startActivity(Intent.createChooser(emailIntent,"Sending all dreams via email..."));
			}
		   catch (Exception e)
		   {                    
			   Toast toast = Toast.makeText(this, "allDreams file FAILED:" + e.toString(), Toast.LENGTH_LONG);                  
			   toast.show();               
		   }
		}
		// Runs after either branch, whether or not writing succeeded.
		cGetAllDreams.close();
		helper.close();
	 }
     catch (Exception e)
	 {
	  // Reached mainly when formatting the first row fails on an empty cursor, but any other
	  // exception escaping the body, such as from opening the helper, also shows this message.
	  Toast.makeText(this, "There are no dreams to export yet.", Toast.LENGTH_LONG).show();
	  helper.close();
	 }
   } 
	  
	  /**
	   * Positive (Text) maps to "TEXT" and negative (HTML) to "HTML"; any other button value is
	   * ignored.
	   */
	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	  { 
		    public void onClick(DialogInterface dialog, int which)
		    {
		        switch (which)
		        {
		        case DialogInterface.BUTTON_POSITIVE:
		            //text 
		        	exportAllDreams("TEXT");
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		            //html
		        	exportAllDreams("HTML");
		            break;
		        }
		    }
	   };
		  	  
	  /**
	   * Shown directly from the builder rather than as a managed dialog, so a new instance is
	   * built on every click.
	   */
	  public void exportDialog()
	  {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Format?").setPositiveButton("Text", dialogClickListener).setNegativeButton("HTML", dialogClickListener).show();
	  }
}
