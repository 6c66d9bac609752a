/*
 * Shows the dream journal's saved dreams as a list, filled from a Cursor that DreamHelper supplies
 * and drawn row by row by the inner DreamAdapter and DreamHolder. onCreate reads preferences, sets
 * window brightness, finds the form widgets and loads the list through initList. When the activity
 * is started by a search intent, it then replaces that list with doMySearch results. Both loaders
 * stop managing and close the previous cursor before querying, so model holds the cursor the
 * adapter is showing. Context menu picks, row taps and the options menu open the detail, text,
 * preferences and home screens, and a change to the sort_order preference reloads the list through
 * prefListener.
 */
package org.galrevo.dreamjournaldemo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DreamListView extends ListActivity {
	/**
	 * Cursor behind the current adapter; initList and doMySearch replace it and close the old one
	 * first.
	 */
	Cursor model=null;
	DreamAdapter adapter=null;
	/**
	 * Extra key under which the chosen row id is sent to the detail and text screens, as a decimal
	 * string.
	 */
	public static final String ID_EXTRA="";
	static Button dreamdatebutton = null;
	public int mYear;
	public int mMonth;
	public int mDay;
	private static final String EXTRAS_KEY = null;
	AutoCompleteTextView dreamtitle=null;
	AutoCompleteTextView dreambody=null;
	Spinner dreamType=null;
	AutoCompleteTextView dreamnotes=null;
	AutoCompleteTextView objectivecontext=null;
	EditText ageofdreamego=null;
	EditText ageassociatedwithdreamsetting=null;
	AutoCompleteTextView settingassociations=null;
	AutoCompleteTextView feelings=null;
	AutoCompleteTextView whatcompensated=null;
	AutoCompleteTextView associationstofigures=null;
	AutoCompleteTextView interpretation=null;
	String all_dreamDate = "";
	String all_dreamtitle ="";
	String all_dreambody="";
	String all_dreamtype="";
	String all_interpretation="";
	String all_dreamnotes="";
	String all_objectivecontext="";
	String all_ageofdreamego="";
	String all_ageassociatedwithdreamsetting="";
	String all_settingassociations="";
	String all_feelings="";
	String all_whatcompensated="";
	String all_associationstofigures="";
	DreamHelper helper=null;
	SharedPreferences prefs = null;
	String selectedWord = null;
	long selectedWordId = -1L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String searchingAreWe = "";
		// getString returns null when the "searching" extra is absent, so the null check must come
		// before equals.
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			searchingAreWe = extras.getString("searching");
		}
		if ((searchingAreWe != null) && (searchingAreWe.equals("search")) ){
			onSearchRequested();
		}

		prefs = 
	            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// NightMode is stored as a string and counts as "false" when unset. Android treats a
		// negative screenBrightness as "use the user's setting", while 0.1 dims the window to a
		// tenth of full brightness.
		if(prefs.getString("NightMode", "false").equals("false")) {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = -0.1F;
			getWindow().setAttributes(layout);
		}
		else
		{
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = +0.1F;
			getWindow().setAttributes(layout);
		}

		// helper must exist before initList runs, because initList queries it straight away.
		helper=new DreamHelper(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		dreamdatebutton = (Button) findViewById(R.id.dreamdatebutton);
		dreamtitle = (AutoCompleteTextView)findViewById(R.id.dreamtitle);
		dreambody = (AutoCompleteTextView)findViewById(R.id.dreambody);
		dreamType = (Spinner)findViewById(R.id.dreamtype);
		dreamnotes = (AutoCompleteTextView)findViewById(R.id.dreamnotes);
		objectivecontext =  (AutoCompleteTextView)findViewById(R.id.objectivecontext);
		ageofdreamego =(EditText)findViewById(R.id.ageofdreamego);
		ageassociatedwithdreamsetting =(EditText)findViewById(R.id.ageassociatedwithdreamsetting);
		settingassociations =  (AutoCompleteTextView)findViewById(R.id.settingassociations);
		feelings =  (AutoCompleteTextView)findViewById(R.id.feelings);
		whatcompensated =  (AutoCompleteTextView)findViewById(R.id.whatcompensated);
		associationstofigures =  (AutoCompleteTextView)findViewById(R.id.associationstofigures);
		interpretation =  (AutoCompleteTextView)findViewById(R.id.interpretation);
		
		// Loads the full list first, so the search branch below always finds a non-null model to
		// close.
		initList();
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		Intent intent = getIntent();
		// When the system search delivers a query here, the full list just built is swapped for
		// the matching rows.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doMySearch(query);
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
		menu.setHeaderTitle("Dream Actions");
		// The item ids 0, 1 and 2 are what the switch in onContextItemSelected matches on.
		menu.add(0,0,0,"Edit");
		menu.add(0,1,1,"View");
		menu.add(0,2,2,"Delete");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		// mInfo.id is the adapter row id, which CursorAdapter reads from the cursor's _id column.
		// It is final because the delete listener below captures it.
		final AdapterView.AdapterContextMenuInfo mInfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		int menuIDValue = item.getItemId();
		switch(menuIDValue){
		case 0:
			Intent i=new Intent(DreamListView.this,DetailForm.class);
			i.putExtra(ID_EXTRA,String.valueOf(mInfo.id));
			startActivity(i);
			break;
		case 1:
			Intent j=new Intent(DreamListView.this,DreamTextView.class);
			j.putExtra(ID_EXTRA,String.valueOf(mInfo.id));
			startActivity(j);
			break;
		case 2:
			// A delete happens only from the positive button. It removes the row by id, then
			// rebuilds the list with the current sort order; the negative button just lets the
			// dialog close.
			AlertDialog dialog=new AlertDialog.Builder(DreamListView.this).create();
			String alertLine1 = "Are you sure you want to delete this dream?";
			String alertLine2 = "Deletions can NOT be undone.";
			dialog.setMessage(alertLine1 + "\n\n" + alertLine2);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes - DELETE", 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					helper.delete(String.valueOf(mInfo.id));
					initList();
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No - DO NOT DELETE!", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			break;
		}
		// Reports every item as handled, including ids the switch does not match.
		return true;
	}
	
	/**
	 * Stopping management before close keeps the activity from later deactivating or requerying a
	 * cursor that is already closed.
	 */
	private void initList() {
		if (model!=null){
			stopManagingCursor(model);
			model.close();
		}

		// If sort_order is unset, the list is fetched with getAll("dreamdate").
		model = helper.getAll(prefs.getString("sort_order", "dreamdate"));
		startManagingCursor(model);
		adapter=new DreamAdapter(model);
		setListAdapter(adapter);
		registerForContextMenu(getListView());
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	// NEXT SECTION HANDLES SEARCH FUNCTION SPECIFIC CODE:

	private android.content.SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		// Only the sort_order key reloads the list. Because initList uses getAll, a sort change
		// made while search results are showing brings back the full list.
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPrefs, String key) {
			if (key.equals("sort_order")){
				initList();
			}}};


				/**
				 * Swaps cursors in the same order as initList, but queries getSearch. It relies on
				 * initList having already registered the list for the context menu.
				 */
				private void doMySearch(String query) {
					if (model!=null){
						stopManagingCursor(model);
						model.close();
					}

					model = helper.getSearch(query);
					startManagingCursor(model);
					adapter=new DreamAdapter(model);
					setListAdapter(adapter);
					prefs.registerOnSharedPreferenceChangeListener(prefListener);
					// Retitles the page so the user can tell the filtered list from the full one.
					TextView pagetitle = (TextView)findViewById(R.id.pagetitle);
					pagetitle.setText("Search Results");
				}

				//
				// NEXT SECTION DEALS WITH EXPORTING ALL DREAMS TO A FILE
				//

				private void exportAllDreams(){

					// This local helper shadows the field and is closed at the end, so the field's
					// connection stays open.
					DreamHelper helper = new DreamHelper(this);
					Cursor cGetAllDreams = helper.getAll("dreamdate");
					cGetAllDreams.moveToFirst();
					Date dt = new Date();
					int hours=dt.getHours();
					int minutes=dt.getMinutes();
					int seconds=dt.getSeconds();
					// Appends the time unpadded; for example, 9 hours, 5 minutes and 7 seconds
					// adds "_9_5_7" after the locale's date.
					String currentDateTimeString = (DateFormat.getDateFormat(getApplicationContext())).format(new Date()).toString() + "_" + hours + "_" + minutes + "_" + seconds;
					String badSlash = "/";
					String goodReplacement = "_";
					// Slashes in the localized date would act as path separators in the file name,
					// so they become underscores.
					String finalDateTimeString = currentDateTimeString.replace(badSlash, goodReplacement);

					String allDreamBody = "Initialtest";
					// The loop runs once per row and always advances the cursor. A row whose
					// fields throw is left out of the text, and the loop goes on with the next
					// row.
					for (int i=0;i<cGetAllDreams.getCount();i++){
						try {
							// The date is formatted with the device's locale pattern, not the
							// fixed MM/dd/yyyy used in the list rows.
							String dreamDateFormatted = DateFormat.getDateFormat(getApplicationContext()).format(helper.getDreamDate(cGetAllDreams));
							allDreamBody = allDreamBody + 
							"<b><i>Dream text from Dream Journal application:</i></b><br/><br/>" 
							+ "Date:   " + dreamDateFormatted + "<br/><br/>" 
							+ "Title: " + helper.getDreamTitle(cGetAllDreams) + "<br/><br/>" 
							+ "Type:  " + helper.getDreamType(cGetAllDreams) + "<br/><br/>" 
							+ "Dream Text:  " + helper.getDreamBody(cGetAllDreams) + "<br/><br/>"
							+ "Notes:  " + helper.getDreamNotes(cGetAllDreams) + "<br/><br/>"
							+ "Objective Context:  " + helper.getObjectiveContext(cGetAllDreams) + "<br/><br/>"
							+ "Age of Dream Ego:  " + helper.getAgeOfDreamEgo(cGetAllDreams) + "<br/><br/>"
							+ "Age Associated with the Dream Setting:  " + helper.getAgeAssociatedWithDreamSetting(cGetAllDreams) + "<br/><br/>"
							+ "Associations to the Dream Setting:  " + helper.getSettingAssociations(cGetAllDreams) + "<br/><br/>"
							+ "Feeling(s) Experienced in the Dream:  " + helper.getFeelings(cGetAllDreams) + "<br/><br/>"
							+ "What Does the Dream Compensate:  " + helper.getWhatCompensated(cGetAllDreams) + "<br/><br/>"
							+ "Associations to Figures, Symbols in the Dream:  " + helper.getAssociationsToFigures(cGetAllDreams) + "<br/><br/>"
							+ "Interpretation:  " + helper.getInterpretation(cGetAllDreams) + "<br/><br/>"
							+ "****************************<br/><br/>";
						}
						catch(Exception e) {
						}
						cGetAllDreams.moveToNext();
					}

					// Closes the text with a footer that carries the same timestamp as the file
					// name.
					allDreamBody = allDreamBody 
					+ "<br/><br/>Exported from Dream Journal for Android by Example Apps, " + finalDateTimeString;
					// Both are closed before the write, because everything needed is already in
					// allDreamBody.
					cGetAllDreams.close();
					helper.close();

					try {
						// FileWriter does not create missing directories, so a missing dreamdata
						// folder ends up in the catch and is shown as a toast.
						FileWriter hWriter = new FileWriter("/sdcard/dreamdata/allDreams_" + finalDateTimeString + ".txt");
						hWriter.write(allDreamBody);
						hWriter.flush();
						hWriter.close();
					}
					catch (Exception e) {
						Toast.makeText(DreamListView.this,"allDreams file FAILED:" + e.toString(),Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onDestroy() {
					super.onDestroy();
					// Unregistering stops prefListener from calling initList on this activity
					// after it has been destroyed.
					prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
					helper.close();
				}

				@Override
				public void onListItemClick(ListView lv,
						View view,
						int position,
						long id) {
					Intent i=new Intent(DreamListView.this,DreamTextView.class);
					// id is the row id of the tapped item, sent in the same string form the
					// context menu uses.
					i.putExtra(ID_EXTRA,String.valueOf(id));
					startActivity(i);
				}

				@Override
				public boolean onCreateOptionsMenu(Menu menu) {
					// Inflates the XML menu, then adds a single extra item. It is "Home" when the
					// Password preference is unset (it then reads as the default "No password
					// set") and "Log Off" otherwise.
					MenuInflater inflater=new MenuInflater(this);
					inflater.inflate(R.menu.option_listview,menu);
					SharedPreferences prefs = 
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					prefs.registerOnSharedPreferenceChangeListener(prefListener);
					if (prefs.getString("Password","No password set").equals("No password set")) {
						menu.add(0,1,0,"Home");
					}
					else {
						menu.add(0,2,0,"Log Off");
					}
					return(super.onCreateOptionsMenu(menu));
				}

				// Method for menu options selected
				@Override
				public boolean onOptionsItemSelected(MenuItem item) {		

					boolean returnClause = true;
					if (item.getItemId()==R.id.add){
						startActivity(new Intent(this,DetailForm.class));
					}
					else if (item.getTitle() == "Home") {
					    Intent i = new Intent(this, DreamJournalDemo.class);
					    // CLEAR_TOP removes any activities above DreamJournalDemo if it is already
					    // in the task, and finish drops this screen as well.
					    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(i);
						finish();
					}
					else if (item.getTitle() == "Log Off") {
					    Intent i = new Intent(this, DreamJournalDemo.class);
					    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
					else if (item.getItemId() == R.id.prefs) {
						startActivity(new Intent(this,EditPreferences.class));
					}
					else {
						// Search starts the search dialog and then still falls through to the
						// superclass for the return value.
						if (item.getItemId() == R.id.search) {
							onSearchRequested();
						}
						returnClause = super.onOptionsItemSelected(item);	
					}
					return(returnClause);
				}

				/**
				 * newView inflates a row and attaches a DreamHolder as its tag. bindView reuses
				 * that holder, so the view lookups happen once per row view, not on every bind.
				 */
				class DreamAdapter extends CursorAdapter {
					DreamAdapter(Cursor c) {
						super(DreamListView.this,c);
					}

					@Override
					public void bindView(View row, Context ctxt,
							Cursor c) {
						DreamHolder holder=(DreamHolder)row.getTag();

						// Passes the activity's helper so the holder reads column values the same
						// way the rest of the class does.
						holder.populateFrom(c,helper);
					}

					@Override
					public View newView(Context ctxt, Cursor c,
							ViewGroup parent) {
						View row=getLayoutInflater().inflate(R.layout.row, parent,false);
						DreamHolder holder=new DreamHolder(row);

						row.setTag(holder);
						return row;
					}
				}

				/**
				 * Static so it keeps no reference to the activity; it holds only the three
				 * TextViews of a single row.
				 */
				static class DreamHolder {
					private TextView dreamdate=null;
					private TextView dreamtitle=null;
					private TextView dreamtype=null;
					private View row=null;

					DreamHolder(View row) {
						this.row=row;
						dreamtype=(TextView)row.findViewById(R.id.dreamtype);
						dreamdate=(TextView)row.findViewById(R.id.dreamdate);
						dreamtitle=(TextView)row.findViewById(R.id.dreamtitle);		
					}

					void populateFrom(Cursor c, DreamHelper helper) {

						// getDreamDate is used as epoch milliseconds here, and is shown in a fixed
						// month/day/year pattern.
						SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
						Date d = new Date(helper.getDreamDate(c));
						String dreamDateFormatted = df.format(d);
						dreamdate.setText(dreamDateFormatted);
						dreamtitle.setText(helper.getDreamTitle(c));
						// Every branch shows the stored type string unchanged, so any type value,
						// not only these two, appears in the row.
						if (helper.getDreamType(c).equals("nightmare")){
							dreamtype.setText(helper.getDreamType(c));
						}

						else 
							if (helper.getDreamType(c).equals("normal")){
								dreamtype.setText(helper.getDreamType(c));
							}

							else { 
								dreamtype.setText(helper.getDreamType(c));
							}
					}
				}
}
