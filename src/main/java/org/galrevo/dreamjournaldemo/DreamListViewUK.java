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

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DreamListViewUK is the initial view of a list of dreams (Dream Title, Date, and Type).
 * It allows the user to go to DetailForm to add a dream, see a dream on DreamTextView,
 * edit a dream on DetailForm, delete a dream on a popup window,
 * use this UI as a search box, and go to the home screen or to logoff (if a password
 * has been set in DreamJournal's Edit Preferences). The UK version of this activity
 * formats dates to the European dd/mm/yyyy.
 * 
 */
public class DreamListViewUK extends ListActivity {
	/**
	 * The list cursor. initList and doMySearch both close the previous cursor before replacing it.
	 */
	Cursor model = null;
	DreamAdapter adapter = null;
	AutoCompleteTextView dreamtitle = null;
	AutoCompleteTextView dreambody = null;
	Spinner dreamType = null;
	AutoCompleteTextView dreamnotes = null;
	AutoCompleteTextView objectivecontext = null;
	EditText ageofdreamego = null;
	EditText ageassociatedwithdreamsetting = null;
	AutoCompleteTextView settingassociations = null;
	AutoCompleteTextView feelings = null;
	AutoCompleteTextView whatcompensated = null;
	AutoCompleteTextView associationstofigures = null;
	AutoCompleteTextView interpretation = null;
	static Button dreamdatebutton = null;
	
	DreamHelper helper = null;
	SharedPreferences prefs = null;
	
	String selectedWord = null;
	long selectedWordId = -1;
	
	public static final String ID_EXTRA="";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//if search was requested by the launching intent, go to search
		Bundle extras = getIntent().getExtras();
		// Defaults to empty so a launch without extras skips the search prompt. getString can
		// still return null when the extras lack the key, hence the null check below.
		String searchingAreWe = "";
		if(null!=extras){
			searchingAreWe = extras.getString("searching");
		}
		if(null!=searchingAreWe){
			if (searchingAreWe.equals("search")){
				onSearchRequested();
			}
		}	
		
		//select user preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		//listener set to handle updating list view
		//see: prefListener
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		// A negative screenBrightness leaves the system brightness in effect. Any NightMode value
		// other than "false" holds this window at 0.1 (10%).
		if (prefs.getString("NightMode","false").equals("false")){
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = -0.1F;
			getWindow().setAttributes(layout);
		}else{
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 0.1F;
			getWindow().setAttributes(layout);
		}
		
		helper = new DreamHelper(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dreamdatebutton = (Button)findViewById(R.id.dreamdatebutton);	
		dreamtitle = (AutoCompleteTextView)findViewById(R.id.dreamtitle);
		dreambody = (AutoCompleteTextView)findViewById(R.id.dreambody);
		dreamType = (Spinner)findViewById(R.id.dreamtype);
		dreamnotes = (AutoCompleteTextView)findViewById(R.id.dreamnotes);
		objectivecontext = (AutoCompleteTextView)findViewById(R.id.objectivecontext);
		ageofdreamego = (EditText)findViewById(R.id.ageofdreamego);
		ageassociatedwithdreamsetting = (EditText)findViewById(R.id.ageassociatedwithdreamsetting);
		settingassociations = (AutoCompleteTextView)findViewById(R.id.settingassociations);
		feelings = (AutoCompleteTextView)findViewById(R.id.feelings);
		whatcompensated = (AutoCompleteTextView)findViewById(R.id.whatcompensated);
		associationstofigures = (AutoCompleteTextView)findViewById(R.id.associationstofigures);
		interpretation = (AutoCompleteTextView)findViewById(R.id.interpretation);	
		
		// The full list is filled before the ACTION_SEARCH check, so a search launch replaces it
		// with the results.
		initList();
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		//check intent for search
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doMySearch(query);
		}
	
	}
	//sets menu for long click and dream dialog box
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle("Dream Actions");
			// Item ids are Menu.NONE (0), Menu.FIRST (1) and Menu.FIRST+1 (2).
			// onContextItemSelected switches on these same values, so the two must change
			// together.
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Edit");
			menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "View");
			menu.add(Menu.NONE, Menu.FIRST+1, Menu.FIRST+1, "Delete");
	
	}	
	//determines which item is selected and how to handle it
   	@Override
	public boolean onContextItemSelected(MenuItem item) {	
    	// Final so the delete dialog's listener can still read the row id after this method
    	// returns.
    	final AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	int menuIDValue = item.getItemId();
		switch (menuIDValue) {
		case Menu.NONE:
			Intent i = new Intent(DreamListViewUK.this, DetailForm.class);
			i.putExtra(ID_EXTRA, String.valueOf(mInfo.id));	
			startActivity(i);
			break;
		case 1:
			Intent j = new Intent(DreamListViewUK.this, DreamTextView.class);
			j.putExtra(ID_EXTRA, String.valueOf(mInfo.id));	
			startActivity(j);
			break;
		case 2:
			//dialog box asking if the user really wants to delete the dream
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			String alertLine1 = "Are you sure you want to delete this dream?";
			String alertLine2 = "Deletions can NOT be undone.";
			dialog.setMessage(alertLine1 + "\n\n" + alertLine2);
			//Delete button 
			dialog.setButton(dialog.BUTTON_POSITIVE,"Yes - DELETE",new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
        			// Reloading through initList shows every dream in the saved sort order, so a
        			// list of search results is replaced by the full list.
        			helper.delete(String.valueOf(mInfo.id));
        			initList();
				}
			
			});
			//dialog box cancel button
			dialog.setButton(dialog.BUTTON_NEGATIVE,"No - DO NOT DELETE!",new DialogInterface.OnClickListener(){
				// AlertDialog buttons dismiss the dialog themselves, so nothing else is needed
				// here.
				public void onClick(DialogInterface dialog, int which) {
				}});
			dialog.show();
		
			break;
		}
		return (true);
	}
    //create list for all the dreams
	private void initList() {
		// The old cursor is released from activity management before it is closed, so the activity
		// never requeries or closes it again.
		if (model != null) {
			stopManagingCursor(model);
			model.close();
		}
		
		// The sort_order value, or "dreamdate" when unset, is passed to getAll unchanged.
		model = helper.getAll(prefs.getString("sort_order", "dreamdate"));
		startManagingCursor(model);
		
		adapter = new DreamAdapter(model);
		
		setListAdapter(adapter);
		registerForContextMenu(getListView());
		
	}
	//listener to listen for changes to the preferences, such as changing the sort order.
	//when a change is detected, the list is refreshed based on the new preference(s)
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		// SharedPreferences holds listeners only weakly, so this listener lives in a field to stay
		// reachable. Only sort order changes rebuild the list; NightMode is read once in onCreate.
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
			if (key.equals("sort_order")) {
				initList();
			}
		}
    };
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	//does the search if search is requested
	private void doMySearch(String query) {
		if (model != null) {
			stopManagingCursor(model);
			model.close();
		}
		model = helper.getSearch(query);
		startManagingCursor(model);
		adapter = new DreamAdapter(model);
		setListAdapter(adapter);	
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}
	//closes the dream helper (database)
	@Override
	public void onDestroy() {
		// super.onDestroy closes the managed list cursor before the helper's database is closed.
		super.onDestroy();
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		helper.close();
	}
	//when a dream is clicked in the list view, the user is taken to DreamTextView (view only screen for a dream)
	public void onListItemClick(ListView list, View view, int position, long id) {
		Intent i = new Intent(DreamListViewUK.this, DreamTextView.class);
		i.putExtra(ID_EXTRA, String.valueOf(id));
		startActivity(i);
	}
	//options menu for activity main
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.option, menu);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		// "No password set" is the default, so Home shows when no password is stored and Log Off
		// otherwise. onOptionsItemSelected matches these items by title, not id.
		if (prefs.getString("Password", "No password set").equals("No password set")){
			menu.add(Menu.NONE, Menu.NONE+1, Menu.NONE, "Home");
		}else{
			menu.add(Menu.NONE, Menu.NONE+2, Menu.NONE, "Log Off");
		}
		return (super.onCreateOptionsMenu(menu));
	}
	//determine how to handle the selected option menu option
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		if (item.getItemId() == R.id.add) {
			startActivity(new Intent(DreamListViewUK.this, DetailForm.class));
		}else if (item.getTitle()=="Home"){
			Intent i = new Intent(DreamListViewUK.this, DreamJournalDemo.class);
			// CLEAR_TOP finishes the activities above an existing DreamJournalDemo in the task,
			// and finish() removes this one as well.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}else if (item.getTitle()=="Log Off"){
			Intent i = new Intent(DreamListViewUK.this, DreamJournalDemo.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}else if (item.getItemId() == R.id.prefs) {
			startActivity(new Intent(DreamListViewUK.this, EditPreferences.class));
		}else {
			// Search opens the search UI but still falls through to the superclass, whose result
			// becomes the return value.
			if (item.getItemId()==R.id.search){
				onSearchRequested();
			}
			returnVal = super.onOptionsItemSelected(item);
		}
		return (returnVal);
	}
	//displays the list of dreams
	class DreamAdapter extends CursorAdapter {

		/**
		 * CursorAdapter needs an "_id" column in the cursor. That value is the id passed to
		 * onListItemClick and to the context menu.
		 */
		DreamAdapter(Cursor c) {
			super(DreamListViewUK.this, c);
		}
		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			// The holder was attached in newView, so recycled rows skip the findViewById lookups.
			DreamHolder holder = (DreamHolder) row.getTag();
			
			holder.populateFrom(c, helper);
		}
		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			DreamHolder holder = new DreamHolder(row);
			
			row.setTag(holder);
			
			return (row);
		}
	}
	//handles format of each dream row in list view
	static class DreamHolder {
		private TextView dreamdate = null;
		private TextView dreamtitle = null;
		private TextView dreamtype = null;
		private View row = null;	
		DreamHolder(View row) {
			this.row = row;
			dreamtype = (TextView) row.findViewById(R.id.dreamtype);
			dreamdate = (TextView) row.findViewById(R.id.dreamdate);
			dreamtitle = (TextView) row.findViewById(R.id.dreamtitle);
		}
		//fills text fields in view with data
		void populateFrom(Cursor c, DreamHelper helper)	{
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			// The stored date is read as milliseconds since the epoch and formatted day first in
			// the default time zone. For example, 86400000 shows as 02/01/1970 in a UTC zone.
			Date d = new Date(helper.getDreamDate(c));
			String dreamDateFormatted = df.format(d);
			dreamdate.setText(dreamDateFormatted);		
			dreamtitle.setText(helper.getDreamTitle(c));		
			if (helper.getDreamType(c).equals("nightmare")){
				dreamtype.setText(helper.getDreamType(c));
			}else if (helper.getDreamType(c).equals("normal")){
				dreamtype.setText(helper.getDreamType(c));
			}else{
				dreamtype.setText(helper.getDreamType(c));
			}			
		}
	}
}
