/*
 * Shows a form for entering or editing one dream record and saves it through DreamHelper. onCreate
 * wires up the widgets and applies stored preferences for screen brightness, mic-button visibility
 * and date format. If the intent carries an id, the form is filled from the database. The mic
 * buttons start speech recognition, and their callback appends the first recognized phrase to
 * whichever field the pressed button recorded in fldForText. Save either inserts or updates the
 * row and closes the form. Cancel and the back key each ask for confirmation before closing
 * without saving.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.WordUtils;

/**
 * The activity is its own click listener for the text fields and mic buttons. The date button,
 * Save and Cancel use separate listeners.
 */
public class DetailForm extends Activity implements View.OnClickListener{
	
    /**
     * Ids passed to showDialog and switched on in onCreateDialog; they must stay distinct from
     * each other.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int CANCEL_DIALOG_ID = 1;
    private static final int DIALOG_REALLY_EXIT_ID = 2;
    public static final String ID_EXTRA="";
	/**
	 * Request code that onActivityResult checks before it accepts a recognition result.
	 */
	private static final int VOICE_RECOGNITION_REQUEST = 1;
	SharedPreferences myPrefs;
	
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat ukDf = new SimpleDateFormat("dd/MM/yyyy");
    Date today = Calendar.getInstance().getTime();
    String todayDate = df.format(today);
    String todayDateUK = ukDf.format(today);
	
    public int mYear;
    public int mMonth;
    public int mDay;

    Button dreamdatebutton = null;
    EditText dreamtitle = null;
    EditText dreambody = null;
    Spinner dreamtype = null;
    EditText dreamnotes = null;
    EditText objectivecontext = null;
    EditText ageofdreamego = null;
    EditText ageassociatedwithdreamsetting = null;
    EditText settingassociations = null;
    EditText feelings = null;
    EditText whatcompensated = null;
    EditText associationstofigures = null;
    EditText interpretation = null;
	
    /**
     * Set by DreamTypeOnSelectedListener each time the spinner selection changes.
     */
    String selectedDreamType = "";
    /**
     * Stays 0 until the user picks a date in the picker, then becomes 1. onSave uses it to decide
     * whether mYear, mMonth and mDay hold the dream's date.
     */
    Integer dateSet = 0;
    /**
     * load() sets this to 1, which tells onSave that an unpicked date should be read back from the
     * stored row rather than taken as today.
     */
    Integer loadRunNotNew = 0; 
    
    DreamHelper helper = null;  
    /**
     * A non-null id means the form edits an existing row, so onSave updates that row instead of
     * inserting a new one.
     */
    String dreamId = null;
    /**
     * Tag naming the field a pending voice result belongs to. It is set in onClick before
     * recognition starts, read in onActivityResult, and kept across restarts by
     * onSaveInstanceState.
     */
    public String fldForText = "";

    /**
     * Receives the date chosen in the picker; monthOfYear is 0-based like Calendar.MONTH.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                // Storing the picked values before updateDisplay lets the button text show them.
                // Setting dateSet makes onSave use them, even for a loaded record.
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
                dateSet = 1; 
            }
        };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_form);
        
        // The default shared preferences hold the settings read below: NightMode, speech_to_text
        // and date_format.
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        String nightMode = prefs.getString("NightMode", "false");
         // NightMode is stored as a string, so any value other than "false" takes the dimmed
         // branch.
         if (nightMode.equals("false")) {
             WindowManager.LayoutParams layout = getWindow().getAttributes();
             // A negative screenBrightness lets the window use the user's preferred brightness.
             layout.screenBrightness = -0.10F;
             getWindow().setAttributes(layout);
          } else {
             WindowManager.LayoutParams layout = getWindow().getAttributes();
             // A positive value overrides the system level with a fixed, low brightness of about
             // one tenth of full.
             layout.screenBrightness = 0.10F;
             getWindow().setAttributes(layout);
          }
		
        helper = new DreamHelper(this);     
        dreamdatebutton = (Button) findViewById(R.id.dreamdatebutton);
        dreamtitle = (EditText) findViewById(R.id.dreamtitle);
        dreambody = (EditText) findViewById(R.id.dreambody);
        dreamtype = (Spinner) findViewById(R.id.dreamtype);
        dreamnotes = (EditText) findViewById(R.id.dreamnotes);
        objectivecontext = (EditText) findViewById(R.id.objectivecontext);
        ageofdreamego = (EditText) findViewById(R.id.ageofdreamego);
        ageassociatedwithdreamsetting = (EditText) findViewById(R.id.ageassociatedwithdreamsetting);
        settingassociations = (EditText) findViewById(R.id.settingassociations);        
        feelings = (EditText) findViewById(R.id.feelings);      
        whatcompensated = (EditText) findViewById(R.id.whatcompensated);      
        associationstofigures =(EditText) findViewById(R.id.associationstofigures);
        interpretation = (EditText) findViewById(R.id.interpretation);
     
        // Tapping one of these fields makes its cursor visible again; onActivityResult hides the
        // cursor after dictation.
        dreamtitle.setOnClickListener(this);      
        dreambody.setOnClickListener(this);
        dreamnotes.setOnClickListener(this);
        objectivecontext.setOnClickListener(this);
        settingassociations.setOnClickListener(this);
        feelings.setOnClickListener(this);
        whatcompensated.setOnClickListener(this);
        associationstofigures.setOnClickListener(this);
        interpretation.setOnClickListener(this);
        
  	    Button btnMicTitle = (Button) findViewById(R.id.btnMicTitle);
	    Button btnMicBody = (Button) findViewById(R.id.btnMicDreamText);
	    Button btnMicGeneral = (Button) findViewById(R.id.btnMicDreamGeneral);
	    Button btnMicObjectiveContext = (Button) findViewById(R.id.btnMicObjective);
	    Button btnMicSettings = (Button) findViewById(R.id.btnMicAssociations); 
	    Button btnMicFeelings = (Button) findViewById(R.id.btnMicFeelings); 
	    Button btnMicCompensation = (Button) findViewById(R.id.btnMicCompensated); 
	    Button btnMicAssociations = (Button) findViewById(R.id.btnMicAssociationsToFigures); 
	    Button btnMicInterpretation = (Button) findViewById(R.id.btnMicInterpretation); 
	    	    
	      //check to see if a recognition activity is present
	      PackageManager pm = getPackageManager();
	      // Asks the package manager for activities that handle the speech recognition intent. An
	      // empty list means no recognizer is installed.
	      List<ResolveInfo> activities = pm.queryIntentActivities(
	    		  new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	      // Mic clicks reach onClick only when a recognizer exists. Otherwise the buttons are
	      // disabled, even if the preference below makes them visible.
	      if (activities.size() != 0) {
	    	 btnMicTitle.setOnClickListener(this);
	    	 btnMicBody.setOnClickListener(this);
	    	 btnMicGeneral.setOnClickListener(this);
	    	 btnMicObjectiveContext.setOnClickListener(this);	    	 
	    	 btnMicSettings.setOnClickListener(this);
	    	 btnMicFeelings.setOnClickListener(this);
	    	 btnMicCompensation.setOnClickListener(this);
	    	 btnMicAssociations.setOnClickListener(this);
	    	 btnMicInterpretation.setOnClickListener(this);
	      } else {
	    	//disable button if no recognition service is present
	    	  	btnMicTitle.setEnabled(false);
	    	 	btnMicBody.setEnabled(false);
	    	 	btnMicGeneral.setEnabled(false);
	    	 	btnMicObjectiveContext.setEnabled(false);	    	 
	    	 	btnMicSettings.setEnabled(false);
		     	btnMicFeelings.setEnabled(false);
		     	btnMicCompensation.setEnabled(false);
		     	btnMicAssociations.setEnabled(false);
		     	btnMicInterpretation.setEnabled(false);    	  
	      }
	      
	      //show the mic only if the preference is set
	      String speechToText = prefs.getString("speech_to_text", "noMic");
	      // Visibility depends only on the speech_to_text preference equalling "Mic"; the default
	      // "noMic" hides the buttons with GONE so they take no space.
	      if (speechToText.equals("Mic")) { 
	      	 btnMicTitle.setVisibility(View.VISIBLE);
	    	 btnMicBody.setVisibility(View.VISIBLE);
	    	 btnMicGeneral.setVisibility(View.VISIBLE);
	    	 btnMicObjectiveContext.setVisibility(View.VISIBLE);	    	 
	    	 btnMicSettings.setVisibility(View.VISIBLE);
		     btnMicFeelings.setVisibility(View.VISIBLE);
		     btnMicCompensation.setVisibility(View.VISIBLE);
		     btnMicAssociations.setVisibility(View.VISIBLE);
		     btnMicInterpretation.setVisibility(View.VISIBLE);	    	  
	      } else {
	     	btnMicTitle.setVisibility(View.GONE);
	    	btnMicBody.setVisibility(View.GONE);
	    	btnMicGeneral.setVisibility(View.GONE);
	    	btnMicObjectiveContext.setVisibility(View.GONE);	    	 
	    	btnMicSettings.setVisibility(View.GONE);
	    	btnMicFeelings.setVisibility(View.GONE);
	    	btnMicCompensation.setVisibility(View.GONE);
	    	btnMicAssociations.setVisibility(View.GONE);
	    	btnMicInterpretation.setVisibility(View.GONE);  
	      }
        
        // Opens the managed date dialog built by onCreateDialog.
        dreamdatebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
                }
        });
        
        // get the current date
        final Calendar c = Calendar.getInstance();
        // The date fields start at today, so a new dream with no picked date is saved as today.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // display the current date
        updateDisplay();
                
        Button save =(Button) findViewById(R.id.save);
        save.setOnClickListener(onSave);
        
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(onCancel);
        
        // Keeps the soft keyboard hidden when the form opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // The spinner entries come from R.array.dream_types. load() selects entries by position,
        // so its indices depend on this array's order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.dream_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.evan_spinner_item_style1);
        dreamtype.setAdapter(adapter);
        
        dreamtype.setOnItemSelectedListener(new DreamTypeOnSelectedListener());
        // The id is read from the extra keyed by ID_EXTRA, or failing that from the fallback key.
        // If neither is present, dreamId stays null and the form is blank.
        if (getIntent().getStringExtra(DetailForm.ID_EXTRA) != null ) {
        	dreamId = getIntent().getStringExtra(DetailForm.ID_EXTRA);
        } else if (getIntent().getStringExtra(DetailForm.ID_EXTRA) != null ) {
        	dreamId = getIntent().getStringExtra(DetailForm.ID_EXTRA);
        } else {
        	dreamId = getIntent().getStringExtra("org.monkeyknucklesoftware._ID");
        }
        // load() runs after the widgets and adapter are set up, because it writes into them and
        // selects a spinner position.
        if (dreamId!=null) {
        	load();
        	}  
       
    }  
    
    /**
     * Each mic button records its target field in fldForText before recognition starts. A tap on a
     * text field only restores its cursor.
     */
    @Override
    public void onClick(View v) {
        
   	 //check to see if you have clicked on the button
   	 if(v.getId()==R.id.btnMicTitle){

   		 //listen for results
   		 fldForText = "btnMicTitle";
   		 // The tag strings must match the ones onActivityResult compares against; a tag it does
   		 // not know leaves no field to fill.
   		 this.startVoiceRecognitionActivity();    
   	 } else if(v.getId()==R.id.btnMicDreamText) {
   	   	 fldForText = "btnMicBody";
   		 this.startVoiceRecognitionActivity();
   	 } else if(v.getId()==R.id.btnMicDreamGeneral) {
	   	 fldForText = "btnMicGeneral";
		 this.startVoiceRecognitionActivity();
	 }  else if(v.getId()==R.id.btnMicObjective) {
	   	 fldForText = "btnMicObjectiveContext";
		 this.startVoiceRecognitionActivity();
	 }  else if(v.getId()==R.id.btnMicAssociations) {
	   	 fldForText = "btnMicSettings";
		 this.startVoiceRecognitionActivity();
	 }  else if(v.getId()==R.id.btnMicFeelings) {
	   	 fldForText = "btnMicFeelings";
		 this.startVoiceRecognitionActivity();
	 }  else if(v.getId()==R.id.btnMicCompensated) {
	   	 fldForText = "btnMicCompensation";
		 this.startVoiceRecognitionActivity();
	 }  else if(v.getId()==R.id.btnMicAssociationsToFigures) {
	   	 fldForText = "btnMicAssociations";
		 this.startVoiceRecognitionActivity();
	 }  else if(v.getId()==R.id.btnMicInterpretation) {
	   	 fldForText = "btnMicInterpretation";
		 this.startVoiceRecognitionActivity();
	 }  else if(v.getId()==R.id.dreamtitle) {
		 dreamtitle.setCursorVisible(true);
	 }  else if(v.getId()==R.id.dreambody) {
		 dreambody.setCursorVisible(true);
	 }  else if(v.getId()==R.id.dreamnotes) {
		 dreamnotes.setCursorVisible(true);
	 }  else if(v.getId()==R.id.objectivecontext) {
		 objectivecontext.setCursorVisible(true);
	 }  else if(v.getId()==R.id.settingassociations) {
		 settingassociations.setCursorVisible(true);
	 }  else if(v.getId()==R.id.feelings) {
		 feelings.setCursorVisible(true);
	 }  else if(v.getId()==R.id.whatcompensated) {
		 whatcompensated.setCursorVisible(true);
	 }  else if(v.getId()==R.id.associationstofigures) {
		 associationstofigures.setCursorVisible(true);
	 }  else if(v.getId()==R.id.interpretation) {
		 interpretation.setCursorVisible(true);
	 } 
         
      }
 
      /**
       * Launches free-form speech recognition and waits for the result in onActivityResult under
       * VOICE_RECOGNITION_REQUEST.
       */
      private void startVoiceRecognitionActivity() {
    	try {
    	   //create intent and start activity
     	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
     		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
     		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Please speak slowly, clearly and briefly.");
     		// If no activity can handle the intent, startActivityForResult throws, and the catch
     		// below reports this in a toast.
     		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST);
    	} catch (Exception error) {
			Toast.makeText(this, "Looks like speech-to-text will not work on this phone;  thrown error " + error.getMessage(), Toast.LENGTH_LONG).show();  
    	} 
 	}
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)

   	
   {
	 // Every failure inside the try, such as a null target field, a null data intent or an empty
	 // result list, ends in the same toast. No field is changed in that case.
	 try {
		 EditText textSaid=null;
    	//find the field the spoken text belongs to
   		 if (fldForText.equals("btnMicTitle")) {
    		textSaid = (EditText) findViewById(R.id.dreamtitle);
   		 } else if (fldForText.equals("btnMicBody")) {
    		textSaid = (EditText) findViewById(R.id.dreambody);
   		 } else if (fldForText.equals("btnMicGeneral")) {
     		textSaid = (EditText) findViewById(R.id.dreamnotes);
    	 } else if (fldForText.equals("btnMicObjectiveContext")) {
    		textSaid = (EditText) findViewById(R.id.objectivecontext);
    	} else if (fldForText.equals("btnMicSettings")) {
    		textSaid = (EditText) findViewById(R.id.settingassociations);
    	} else if (fldForText.equals("btnMicFeelings")) {
    		textSaid = (EditText) findViewById(R.id.feelings);
    	} else if (fldForText.equals("btnMicCompensation")) {
    		textSaid = (EditText) findViewById(R.id.whatcompensated);
    	}  else if (fldForText.equals("btnMicAssociations")) {
    		textSaid = (EditText) findViewById(R.id.associationstofigures);
    	} else if (fldForText.equals("btnMicInterpretation")) {
    		textSaid = (EditText) findViewById(R.id.interpretation);
    	}
   		 
   		 // A cancelled or failed recognition passes this check without touching any field.
   		 if (requestCode == VOICE_RECOGNITION_REQUEST && resultCode == RESULT_OK) {
   	      //store the returned word list as an ArrayList
   	      ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
   	      // Dictated text is appended after a single space rather than replacing what is there, so
   	      // an empty field ends up with a leading space.
   	      String txtThere = "";
   	      txtThere = textSaid.getText().toString(); 
   	      if (fldForText.equals("btnMicTitle")) {
   	    	  // Title words are capitalized after appending. For example, "my dream" plus "flying
   	    	  // cat" becomes "my dream flying cat", then "My Dream Flying Cat".
   	    	  String tempText = txtThere + " " + matches.get(0);
   	    	  textSaid.setText(tempText);
   	    	  String fixCaps = WordUtils.capitalize(textSaid.getText().toString());
   	    	  textSaid.setText(fixCaps);
   	      } else {

   	    	  textSaid.setText(txtThere + " " +matches.get(0));
   	      }
   	      // Hides the cursor again after dictation; tapping the field makes it visible.
   	      textSaid.setCursorVisible(false);
   	      
   	    }
   		// Passes the result to the superclass after the field has been updated; this call is also
   		// inside the try.
   		super.onActivityResult(requestCode, resultCode, data);
	 } catch (Exception error) {
		Toast.makeText(this, "Looks like speech-to-text will not work on this phone;  thrown error " + error.getMessage(), Toast.LENGTH_LONG).show();  
 	 }
      
   }
    
    
    /**
     * Builds the managed dialogs for showDialog. Because showDialog keeps the dialog it first
     * builds for an id, each one is created once per activity instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog alert = null; 	
        switch (id) {
        case DATE_DIALOG_ID:
        	// DatePickerDialog is an AlertDialog, so it fits the shared return variable; it opens
        	// on mYear, mMonth and mDay as they are when first built.
        	alert = new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
            break;
        case CANCEL_DIALOG_ID:
        	
            Dialog d = new Dialog(this);
            Window window = d.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            		WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            
            String title = "Really?";
            String message = "Are you sure you want to exit this form without saving changes?";
            String buttonNegativeString = "No";
            String buttonPositiveString = "Yes";
            
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(title);
            ad.setMessage(message);
            // No just closes the dialog and leaves the form open.
            ad.setNegativeButton(buttonNegativeString,new Dialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {}
            });
            // Yes closes the activity without saving.
            ad.setPositiveButton(buttonPositiveString,new Dialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    finish();
                }
            });
            // Because the dialog is cancelable, backing out of it also fires the cancel listener
            // below. That closes the form just as Yes does.
            ad.setCancelable(true);
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            alert = ad.create();
            break;
        case DIALOG_REALLY_EXIT_ID:
          	
        	// the dialog is built but not returned
	    	new AlertDialog.Builder(this)
	              .setMessage("Are you sure you want to exit without saving this dream?")
	              .setCancelable(false)
	              .setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
	            	  
	                  public void onClick(DialogInterface dialog, int id) { 
	                	  finish();
	                  } 
	              })
	              .setNegativeButton("No", new DialogInterface.OnClickListener() { 
	                  public void onClick(DialogInterface dialog, int id) { 
	                	  dialog.cancel();
	                  } 
	              })
	              .create();  
        }   	
        return alert;
    }
    

    
    //ask for confirmation before leaving the form on the back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Handles only the back key. Other keys go to the superclass and its result is returned.
    	boolean consumed = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Builds and shows a new, unmanaged confirmation dialog on every back press. OK
    		// finishes the activity, and Cancel (null listener) just dismisses it.
    		new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle("Exit")
    		.setMessage("Are you sure you want to leave this form without saving?")
    		.setNegativeButton(android.R.string.cancel, null)
    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				finish();
    			}
    		})
    		.show();
    		// Returning true consumes the back key, so the default handling, which would finish
    		// the activity at once, does not run.
    		consumed = true;
    		
    	} else {
    		consumed = super.onKeyDown(keyCode, event);

    	}
		return consumed;
    }
    
    
    /**
     * Cancel does not close the form itself; it opens the confirmation dialog, where Yes or
     * backing out calls finish.
     */
    private Button.OnClickListener onCancel = new Button.OnClickListener() {
        public void onClick(View v) {
        	showDialog(CANCEL_DIALOG_ID);
        }
    };
    
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    }};
    
    
    /**
     * Works out the dream's date, writes all the form's text fields through DreamHelper, then
     * closes the form.
     */
    private Button.OnClickListener onSave = new Button.OnClickListener() {
        public void onClick(View v) {
        	
        	
        	Spinner dreamtypeSpinner =(Spinner) findViewById(R.id.dreamtype);
            // The type is read from the spinner's current item at save time rather than from
            // selectedDreamType.
            String dreamType = dreamtypeSpinner.getSelectedItem().toString();

            Long lDreamDate;
            // There are three cases. A new form with no picked date uses today from onCreate. A
            // loaded record with no picked date keeps the date read back from its row. A picked
            // date overrides both.
            if (dateSet < 1) {
            	if (loadRunNotNew==0) {
    	            // Calendar.getInstance keeps the current time of day; only the day, month and
    	            // year are replaced, and getTime returns milliseconds since the epoch.
    	            Calendar c = Calendar.getInstance();
    	            c.set(Calendar.DAY_OF_MONTH, mDay);
    	            c.set(Calendar.MONTH, mMonth);
    	            c.set(Calendar.YEAR, mYear);
    	            Date dt = c.getTime();
    	            lDreamDate = dt.getTime();
    	
            	} else {
    	    		// Rereads the row by id and takes its stored date, so opening and resaving a
    	    		// record does not change its date.
    	    		Cursor c = helper.getById(dreamId);
    	       	 	c.moveToFirst();
    	       	 	lDreamDate = helper.getDreamDate(c);
    	       	 	c.close();
            	}
            }else {
	            Calendar c = Calendar.getInstance();
	            c.set(Calendar.DAY_OF_MONTH, mDay);
	            c.set(Calendar.MONTH, mMonth);
	            c.set(Calendar.YEAR, mYear);
	            Date dt = c.getTime();
	            lDreamDate = dt.getTime();
            }
            
            //if there is no id then it is new add to db else update
            if (dreamId == null) {
            	helper.insert(lDreamDate,
                		dreamtitle.getText().toString(),
                		dreamType,
                		dreambody.getText().toString(),
                		dreamnotes.getText().toString(),
                		objectivecontext.getText().toString(),
                		ageofdreamego.getText().toString(),
                		ageassociatedwithdreamsetting.getText().toString(),
                		settingassociations.getText().toString(),
                		feelings.getText().toString(),
                		whatcompensated.getText().toString(),
                		associationstofigures.getText().toString(),
                		interpretation.getText().toString());
            } else {
                helper.update(dreamId, lDreamDate, 
                		dreamtitle.getText().toString(),
                		dreamType,
                		dreambody.getText().toString(),
                		dreamnotes.getText().toString(),
                		objectivecontext.getText().toString(),
                		ageofdreamego.getText().toString(),
                		ageassociatedwithdreamsetting.getText().toString(),                	
                		settingassociations.getText().toString(),
                		feelings.getText().toString(),
                		whatcompensated.getText().toString(),
                		associationstofigures.getText().toString(),
                		interpretation.getText().toString());
            }
            // The form closes after either write.
            finish();
            
        }
    };
    
   
    /**
     * Copies the text of the selected spinner entry into selectedDreamType.
     */
    public class DreamTypeOnSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
          selectedDreamType=parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }

	/**
	 * Writes mYear, mMonth and mDay onto the date button. It reads the date_format preference each
	 * time, so a changed setting shows on the next update.
	 */
	private void updateDisplay() {
		myPrefs=PreferenceManager.getDefaultSharedPreferences(this);
	    String dateFormat = myPrefs.getString("date_format", "mm/dd/yyyy");
    	if (dateFormat != null) {
	    	// Only the exact string "mm/dd/yyyy", which is also the default, puts the month first;
	    	// any other value puts the day first. For example, mMonth 2 and mDay 9 show as 3/9 or
	    	// 9/3, followed by the year and a trailing space.
	    	if (dateFormat.equals("mm/dd/yyyy")) {
	            this.dreamdatebutton.setText(
	                new StringBuilder()
	                    // Month is 0 based so add 1
	                    .append(mMonth + 1).append("/")
	                    .append(mDay).append("/")
	                    .append(mYear).append(" "));
	    	} else {
	            this.dreamdatebutton.setText(
		                new StringBuilder()
		                    // Month is 0 based so add 1
		                    .append(mDay).append("/")
		                    .append(mMonth + 1).append("/")
		                    .append(mYear).append(" "));
	    	}
    	}
    }
	
	/**
	 * Fills every widget from the row whose id is dreamId, then closes the cursor. It also marks
	 * the form as holding a loaded record for onSave.
	 */
	private void load() {
		loadRunNotNew = 1; 
		Cursor c = helper.getById(dreamId);
   	 	c.moveToFirst();
		// The loaded date is shown in the system's locale date format, not the date_format
		// preference. mYear, mMonth and mDay keep today's values until a date is picked.
		String dreamDateFormatted = DateFormat.getDateFormat(getApplicationContext()).format(helper.getDreamDate(c));
		dreamdatebutton.setText(dreamDateFormatted);
		dreamtitle.setText(helper.getDreamTitle(c));
		dreambody.setText(helper.getDreamBody(c));
		dreamnotes.setText(helper.getDreamNotes(c));
		// Maps the stored type text to a spinner position. The positions must match the order of
		// R.array.dream_types. A stored type not listed here leaves the current selection
		// unchanged.
		if (helper.getDreamType(c).equals("Ordinary")) {
			dreamtype.setSelection(0);
		} else if (helper.getDreamType(c).equals("Anxiety")) {
			dreamtype.setSelection(1);
		} else if (helper.getDreamType(c).equals("Fragment")) {
			dreamtype.setSelection(2);
		} else if (helper.getDreamType(c).equals("Lucid")) {
			dreamtype.setSelection(3);
		} else if (helper.getDreamType(c).equals("Nightmare")) {
			dreamtype.setSelection(4);
		} else if (helper.getDreamType(c).equals("Telepathic")) {
			dreamtype.setSelection(5);
		} else if (helper.getDreamType(c).equals("Prophetic")) {
			dreamtype.setSelection(6);
		} else if (helper.getDreamType(c).equals("Premonitory")) {
			dreamtype.setSelection(7);
		} else if (helper.getDreamType(c).equals("Daydream")) {
			dreamtype.setSelection(8);
		} else if (helper.getDreamType(c).equals("Initial")) {
			dreamtype.setSelection(9);
		} else if (helper.getDreamType(c).equals("Wish Fulfillment")) {
			dreamtype.setSelection(10);
		} else if (helper.getDreamType(c).equals("Sleep Paralysis")) {
			dreamtype.setSelection(11);
		} else if (helper.getDreamType(c).equals("Erotic")) {
			dreamtype.setSelection(12);
		} else if (helper.getDreamType(c).equals("Numinous")) {
			dreamtype.setSelection(13);
		} else if (helper.getDreamType(c).equals("Layered")) {
			dreamtype.setSelection(14);
		} else if (helper.getDreamType(c).equals("Recurring")) {
			dreamtype.setSelection(15);
		}
		objectivecontext.setText(helper.getObjectiveContext(c));
		ageofdreamego.setText(helper.getAgeOfDreamEgo(c));
		ageassociatedwithdreamsetting.setText(helper.getAgeAssociatedWithDreamSetting(c));
		settingassociations.setText(helper.getSettingAssociations(c));
		feelings.setText(helper.getFeelings(c));
		whatcompensated.setText(helper.getWhatCompensated(c));
		associationstofigures.setText(helper.getAssociationsToFigures(c));
		interpretation.setText(helper.getInterpretation(c));
		c.close();
   	}
	

	public void onPause(Bundle savedInstanceState) {
		finish();
	}

	// Options menu state for about
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflates the about menu and then adds one text item. Its id is 1 when no password
    	// preference is set and 2 otherwise; both show the same label.
    	MenuInflater inflater = new MenuInflater(this);
    	inflater.inflate(R.menu.option_about, menu);
    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(prefListener); 
        String Password = prefs.getString("Password", "No password set");
        if (Password.equals("No password set")) {
        	menu.add(0,1,0,"Save or Cancel to close this form");
        } else {
        	menu.add(0,2,0,"Save or Cancel to close this form");
        }
    	return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Every menu selection is reported as handled here and starts no action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {        
		return true;
	}

	/**
	 * Saves the date fields, the dateSet flag, the pending mic target and every text field's text
	 * under keys matching their field names.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// The picked date and the mic's field are kept with the texts, so onSave and onActivityResult
		// still use them after a restore.
		state.putString("dreamDate",dreamdatebutton.getText().toString());
		state.putInt("mYear",mYear);
		state.putInt("mMonth",mMonth);
		state.putInt("mDay",mDay);
		state.putInt("dateSet",dateSet);
		state.putString("fldForText",fldForText);
		state.putString("dreamtitle",dreamtitle.getText().toString());
		state.putString("dreambody",dreambody.getText().toString());
		state.putString("dreamnotes",dreamnotes.getText().toString());
		state.putString("objectivecontext",objectivecontext.getText().toString());
		state.putString("ageofdreamego",ageofdreamego.getText().toString());
		state.putString("ageassociatedwithdreamsetting",ageassociatedwithdreamsetting.getText().toString());
		state.putString("settingassociations", settingassociations.getText().toString());
		state.putString("feelings", feelings.getText().toString());
		state.putString("whatcompensated", whatcompensated.getText().toString());
		state.putString("associationstofigures", associationstofigures.getText().toString());
		state.putString("interpretation", interpretation.getText().toString());		
	}

	/**
	 * This runs after onCreate. For a loaded record, load() has already filled the fields from the
	 * database, and the saved edits restored here then replace those values.
	 */
	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The button text is restored as saved, so a loaded record keeps its locale-formatted date
		// until a new date is picked.
		dreamdatebutton.setText(state.getString("dreamDate"));
		mYear = state.getInt("mYear");
		mMonth = state.getInt("mMonth");
		mDay = state.getInt("mDay");
		dateSet = state.getInt("dateSet");
		fldForText = state.getString("fldForText");
		dreamtitle.setText(state.getString("dreamtitle"));
		dreambody.setText(state.getString("dreambody"));
		dreamnotes.setText(state.getString("dreamnotes"));
		objectivecontext.setText(state.getString("objectivecontext"));
		ageofdreamego.setText(state.getString("ageofdreamego"));
		ageassociatedwithdreamsetting.setText(state.getString("ageassociatedwithdreamsetting"));
		settingassociations.setText(state.getString("settingassociations"));
		feelings.setText(state.getString("feelings"));
		whatcompensated.setText(state.getString("whatcompensated"));
		associationstofigures.setText(state.getString("associationstofigures"));
		interpretation.setText(state.getString("interpretation"));
	}

	/**
	 * Closes the database helper once the activity is destroyed; helper is created in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.close();
	}
    

}
