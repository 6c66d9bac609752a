/*
 * Robolectric tests that drive the dream screens the way a user would, through the Driver helpers,
 * and check what ends up on screen, in the database, in files and in started intents. Most tests
 * seed dreams straight through DreamHelper and then call start() before opening any screen,
 * because the start screen only becomes usable once the agreement and the version dialog are
 * closed. The activities and the tests share two pieces of state: the application's database, read
 * back through helper(), and its default preferences, set through prefs(). A screen that is built
 * after a preference change reads the new value when it is created.
 */
package org.galrevo.dreamjournaldemo;

import static org.galrevo.dreamjournaldemo.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DreamsTest {
	/** The form's text fields, named as their columns. */
	static final String[] FIELDS = {"dreamtitle", "dreambody", "dreamnotes", "objectivecontext", "ageofdreamego",
			"ageassociatedwithdreamsetting", "settingassociations", "feelings", "whatcompensated",
			"associationstofigures", "interpretation"};

	/**
	 * Each call makes a new helper over the Robolectric application, so rows written by the
	 * activities can be read back here, and rows written here are seen by the activities.
	 */
	static DreamHelper helper() {
		return new DreamHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores one dream directly, timed at noon of the given day. The month counts from zero, as in
	 * Calendar, so month 0 is January. The body and the interpretation are built from the title,
	 * so "Flying" gives "Flying body" and "Flying meaning", which later assertions look for.
	 */
	static void dream(String title, String type, int year, int month, int day) {
		DreamHelper helper = helper();
		// The arguments follow the helper's column order. The two ages, "30" and "10", come back
		// in the text view under the labels "Age of Dream Ego" and "Setting".
		helper.insert(new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis(), title, type,
				title + " body", "notes", "context", "30", "10", "school", "fear", "calm", "a cat", title + " meaning");
		helper.close();
	}

	static int id(String name) {
		// Resolves an id resource by its name, so the column names in FIELDS can be used as view
		// ids too. getIdentifier returns 0 when no id has that name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "org.galrevo.dreamjournaldemo");
	}

	/** The texts of the list's rows, each "date|title|type". */
	static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view is asked for at each position (convertView is null), so every row
			// is bound from the adapter's own data and not from a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			// Fields are joined with "|", and the type field ends the line, so each row reads like
			// "date|Zoo|Lucid" followed by a newline.
			for (int field : new int[] {R.id.dreamdate, R.id.dreamtitle, R.id.dreamtype})
				rows.append(((TextView) row.findViewById(field)).getText()).append(field == R.id.dreamtype ? "\n" : "|");
		}
		return rows.toString();
	}

	static DreamListView openList() {
		DreamJournalDemo home = start();
		// The view-dreams button starts the list, and next() checks that the started intent really
		// names DreamListView before building it from that intent.
		click(home, R.id.viewdreams);
		return next(home, DreamListView.class);
	}

	/** Taps the list's first row. */
	static DreamTextView openDream(DreamListView list) {
		ListView lv = list.getListView();
		// Passes the row's view, position 0 and the row id, the same three values the list's item
		// listener gets from a real tap.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
		return next(list, DreamTextView.class);
	}

	/**
	 * A menu item that carries adapter context-menu info, so onContextItemSelected can read a
	 * position and a row id as if the row had been long-pressed. The target view is null. The
	 * tests below use item 0 for edit and item 2 for delete.
	 */
	static RoboMenuItem contextItem(int itemId, final int position, final long rowId) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, rowId);
			}
		};
	}

	/** J4, with the screen turned after the date is picked. */
	@Test
	public void addDreamWithTheForm() {
		DreamJournalDemo home = start();
		click(home, R.id.adddream);
		// Built from the started intent through a controller rather than with next(), so that the
		// same form can be recreated later in the test.
		ActivityController<DetailForm> controller = Robolectric.buildActivity(DetailForm.class, shadowOf(home).getNextStartedActivity()).setup();
		DetailForm form = controller.get();
		Calendar now = Calendar.getInstance();
		TextView date = (TextView) form.findViewById(R.id.dreamdatebutton);
		// The date button starts on today's date as month/day/year with a trailing space. The
		// month is increased by one because Calendar months count from zero.
		assertEquals((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR) + " ",
				date.getText().toString());
		// Every text field gets "my " plus its column name, for example "my dreamtitle", so the
		// stored row can be checked column by column.
		for (String field : FIELDS) ((EditText) form.findViewById(id(field))).setText("my " + field);
		((Spinner) form.findViewById(R.id.dreamtype)).setSelection(4);
		click(form, R.id.dreamdatebutton);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 2 must show as 3 on the button once the
		// dialog's positive button is pressed.
		picker.updateDate(2021, 2, 15);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("3/15/2021 ", date.getText().toString());
		// recreate() stands in for turning the screen. The date that was picked has to survive the
		// restart and not fall back to today.
		form = controller.recreate().get();
		assertEquals("3/15/2021 ", ((TextView) form.findViewById(R.id.dreamdatebutton)).getText().toString());
		click(form, R.id.save);
		assertTrue(form.isFinishing());

		// getAll orders by the dreamdate column. Exactly one row must exist, so the save stored a
		// single dream.
		Cursor c = helper().getAll("dreamdate");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		for (String field : FIELDS) assertEquals("my " + field, c.getString(c.getColumnIndex(field)));
		// Spinner position 4 is stored as the text "Nightmare", not as its index.
		assertEquals("Nightmare", c.getString(c.getColumnIndex("dreamtype")));
		Calendar stored = Calendar.getInstance();
		// Column 1 holds the date in milliseconds. Only year, month and day are compared, so the
		// time of day stored by the form is left unchecked.
		stored.setTimeInMillis(c.getLong(1));
		assertEquals(Arrays.asList(2021, 2, 15), Arrays.asList(stored.get(Calendar.YEAR), stored.get(Calendar.MONTH), stored.get(Calendar.DAY_OF_MONTH)));
	}

	/** J4: Cancel and the back key ask first; nothing is stored. */
	@Test
	public void cancelAndBackAsk() {
		DreamJournalDemo home = start();
		click(home, R.id.adddream);
		DetailForm form = next(home, DetailForm.class);
		((EditText) form.findViewById(R.id.dreamtitle)).setText("unsaved");
		click(form, R.id.cancel);
		// Cancel does not close the form at once; it shows a dialog titled "Really?". The negative
		// button keeps the form, and the typed text, open.
		assertEquals("Really?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(form.isFinishing());
		click(form, R.id.cancel);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());

		click(home, R.id.adddream);
		form = next(home, DetailForm.class);
		// onKeyDown returns true, meaning the back key was consumed. The form stays open until the
		// same question is answered with the positive button.
		assertTrue(form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(form.isFinishing());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		// Neither way of leaving stores anything, even though a title was typed the first time.
		assertEquals(0, helper().getAll("dreamdate").getCount());
	}

	/** J5: each mic button appends the recognizer's words to its own field; the title's are capitalized. */
	@Test
	public void speechToTextFillsEachField() {
		// The "Mic" value turns the mic buttons on. Registering a resolver for the speech intent
		// lets the form find a recognizer; without one the buttons are shown but disabled, as the
		// next test checks.
		prefs("speech_to_text", "Mic");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
		DreamJournalDemo home = start();
		click(home, R.id.adddream);
		DetailForm form = next(home, DetailForm.class);
		// Each pair is a mic button and the field its result goes into. The title pair comes
		// first, so the loop from index 1 below checks only the plain fields.
		int[][] mics = {{R.id.btnMicTitle, R.id.dreamtitle}, {R.id.btnMicDreamText, R.id.dreambody},
				{R.id.btnMicDreamGeneral, R.id.dreamnotes}, {R.id.btnMicObjective, R.id.objectivecontext},
				{R.id.btnMicAssociations, R.id.settingassociations}, {R.id.btnMicFeelings, R.id.feelings},
				{R.id.btnMicCompensated, R.id.whatcompensated}, {R.id.btnMicAssociationsToFigures, R.id.associationstofigures},
				{R.id.btnMicInterpretation, R.id.interpretation}};
		((EditText) form.findViewById(R.id.dreamtitle)).setText("a");
		for (int[] mic : mics) {
			assertEquals(View.VISIBLE, form.findViewById(mic[0]).getVisibility());
			click(form, mic[0]);
			// Each click must have started the recognizer for a result. That same intent is handed
			// back with receiveResult, so the form matches the reply to the button that asked.
			Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
			// Two candidates come back. Only the first, "red house", is expected in the fields,
			// and the second never appears.
			Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
					new ArrayList<>(Arrays.asList("red house", "bread mouse")));
			shadowOf(form).receiveResult(asked, android.app.Activity.RESULT_OK, heard);
		}
		// The title already held "a". Appending the first candidate and capitalizing each word
		// gives "A Red House".
		assertEquals("A Red House", ((EditText) form.findViewById(R.id.dreamtitle)).getText().toString());
		for (int i = 1; i < mics.length; i++)
			assertEquals(" red house", ((EditText) form.findViewById(mics[i][1])).getText().toString());
	}

	/** J5: "noMic" hides the buttons; with no recognizer they are shown but disabled. */
	@Test
	public void micButtonsFollowPreferenceAndRecognizer() {
		start();
		// No speech_to_text value is stored yet, so the button is gone. The form is built with no
		// intent once start() has passed the agreement.
		DetailForm form = Robolectric.buildActivity(DetailForm.class).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.btnMicTitle).getVisibility());
		prefs("speech_to_text", "Mic");
		// "Mic" with no recognizer registered: the button is visible but cannot be pressed.
		form = Robolectric.buildActivity(DetailForm.class).setup().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnMicTitle).getVisibility());
		assertFalse(form.findViewById(R.id.btnMicTitle).isEnabled());
	}

	/** J6: the list, its date style, and re-sorting when sort_order changes. */
	@Test
	public void listShowsDreamsSortedByPreference() {
		dream("Zoo", "Lucid", 2021, 0, 5);
		dream("Attic", "Nightmare", 2022, 6, 20);
		DreamListView list = openList();
		// By default the rows are sorted by date, oldest first, and the dates are shown month
		// first, two digits each.
		assertEquals("01/05/2021|Zoo|Lucid\n07/20/2022|Attic|Nightmare\n", rows(list.getListView()));
		prefs("sort_order", "dreamtitle");
		// idle() lets the open list react to the changed sort_order without being reopened.
		// Sorting by title puts Attic before Zoo, even though Attic is the later dream.
		idle();
		assertEquals("07/20/2022|Attic|Nightmare\n01/05/2021|Zoo|Lucid\n", rows(list.getListView()));

		DreamListViewUK uk = Robolectric.buildActivity(DreamListViewUK.class).setup().get();
		// The UK list shows day before month and reads the same stored sort order, so Attic stays
		// first.
		assertEquals("20/07/2022|Attic|Nightmare\n05/01/2021|Zoo|Lucid\n", rows(uk.getListView()));
	}

	/** J7 */
	@Test
	public void tappingARowShowsTheWholeDream() {
		dream("Flying", "Lucid", 2021, 0, 5);
		DreamTextView text = openDream(openList());
		String shown = ((TextView) text.findViewById(R.id.dreamstext)).getText().toString();
		// Each label is paired with the value that dream() stored. The part is also the assertion
		// message, so a failure names the text that is missing.
		for (String part : new String[] {"Date: 01/05/2021", "Title: Flying", "Type: Lucid", "Dream Text: Flying body",
				"Notes: notes", "Objective Context: context", "Age of Dream Ego: 30", "Setting: 10",
				"Dream Setting: school", "Dream: fear", "Compensate: calm", "Dream: a cat", "Interpretation: Flying meaning"})
			assertTrue(part, shown.contains(part));
	}

	/** J8: Edit from the row's context menu and from the dream's own menu. */
	@Test
	public void editKeepsTheDateAndUpdatesTheRow() {
		dream("Flying", "Prophetic", 2021, 0, 5);
		DreamListView list = openList();
		// Context item 0 on the first row, with that row's id, opens the edit form for that dream.
		list.onContextItemSelected(contextItem(0, 0, list.getListView().getAdapter().getItemId(0)));
		DetailForm form = next(list, DetailForm.class);
		// The form opens filled from the stored row: the spinner shows the stored type and the
		// body holds the stored text.
		assertEquals("Prophetic", ((Spinner) form.findViewById(R.id.dreamtype)).getSelectedItem());
		assertEquals("Flying body", ((EditText) form.findViewById(R.id.dreambody)).getText().toString());
		((EditText) form.findViewById(R.id.dreamtitle)).setText("Falling");
		click(form, R.id.save);
		Cursor c = helper().getAll("dreamdate");
		c.moveToFirst();
		// After saving, column 2 holds the new title and column 1 still holds the original noon
		// time, so an edit keeps the dream's date.
		assertEquals(Arrays.asList("Falling", new GregorianCalendar(2021, 0, 5, 12, 0).getTimeInMillis()),
				Arrays.asList(c.getString(2), c.getLong(1)));

		// The list that is still open now leads to the edited dream. Edit in the text view's own
		// menu opens the form with the new title.
		DreamTextView text = openDream(list);
		menu(text, R.id.edit);
		form = next(text, DetailForm.class);
		assertEquals("Falling", ((EditText) form.findViewById(R.id.dreamtitle)).getText().toString());
	}

	/** J9 */
	@Test
	public void deleteAsksFirst() {
		dream("Flying", "Lucid", 2021, 0, 5);
		dream("Falling", "Lucid", 2021, 0, 6);
		DreamListView list = openList();
		// Row 0 is the earlier dream, Flying, because the list sorts by date.
		long first = list.getListView().getAdapter().getItemId(0);
		list.onContextItemSelected(contextItem(2, 0, first));
		// Item 2 asks before deleting. The negative button leaves both the adapter and the
		// database with two dreams.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals(2, helper().getTheCount(helper().getCount()));
		list.onContextItemSelected(contextItem(2, 0, first));
		// The positive button removes Flying, and the open list refreshes to show only Falling.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("01/06/2021|Falling|Lucid\n", rows(list.getListView()));
	}

	/** J10: a query delivered by the host's search dialog lists the matching dreams, in both lists. */
	@Test
	public void searchListsMatches() throws Exception {
		dream("Flying", "Lucid", 2021, 0, 5);
		dream("Falling", "Lucid", 2021, 0, 6);
		DreamListView list = openList();
		// The search menu item only opens the host's search dialog. Its query arrives as an
		// ACTION_SEARCH intent, which is built by hand below.
		menu(list, R.id.search);
		Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fly");
		PackageManager pm = list.getPackageManager();
		List<String> handlers = new ArrayList<>();
		// Lists the activities in this package that accept ACTION_SEARCH. The assertion after the
		// loop expects exactly the two lists, in that order.
		for (ResolveInfo handler : pm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH).setPackage(list.getPackageName()), 0))
			handlers.add(handler.activityInfo.name);
		assertEquals(Arrays.asList(DreamListView.class.getName(), DreamListViewUK.class.getName()), handlers);
		// Each handler must name R.xml.searchable in its "android.app.searchable" meta-data, or
		// the search dialog would not deliver queries to it.
		for (String handler : handlers)
			assertEquals(R.xml.searchable, pm.getActivityInfo(new ComponentName(list, handler), PackageManager.GET_META_DATA)
					.metaData.getInt("android.app.searchable"));
		// A list started with a query retitles its page "Search Results" and shows only the
		// matches; "fly" finds Flying, so case is ignored.
		DreamListView results = Robolectric.buildActivity(DreamListView.class, query).setup().get();
		assertEquals("Search Results", ((TextView) results.findViewById(R.id.pagetitle)).getText().toString());
		assertEquals("01/05/2021|Flying|Lucid\n", rows(results.getListView()));
		// putExtra replaces the query on the same intent. "MEANING" finds both dreams, because
		// each interpretation is "<title> meaning", so the interpretation column is searched too.
		DreamListViewUK uk = Robolectric.buildActivity(DreamListViewUK.class, query.putExtra(SearchManager.QUERY, "MEANING")).setup().get();
		assertEquals(2, uk.getListView().getAdapter().getCount());
		// The apostrophe in the query must neither break the search nor stop Falling from
		// matching; only Falling is expected.
		uk = Robolectric.buildActivity(DreamListViewUK.class, query.putExtra(SearchManager.QUERY, "Fall'ing")).setup().get();
		assertEquals("06/01/2021|Falling|Lucid\n", rows(uk.getListView()));
		// A query that matches nothing gives an empty list, not an error.
		uk = Robolectric.buildActivity(DreamListViewUK.class, query.putExtra(SearchManager.QUERY, "zebra")).setup().get();
		assertEquals(0, uk.getListView().getAdapter().getCount());
	}

	/** J11: "Format?" then Text or HTML writes the dream to dreamdata on external storage. */
	@Test
	public void saveOneDreamAsTextOrHtml() throws Exception {
		dream("Flying", "Lucid", 2021, 0, 5);
		DreamTextView text = openDream(openList());
		menu(text, R.id.save_dream);
		// Saving asks "Format?". The positive button writes plain text and the negative button
		// writes HTML.
		assertEquals("Format?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		// The toast shows a fixed path with a literal "<datetime>" in it, not the name of the file
		// actually written.
		assertEquals("Dream saved in plain text format at:  sdcard\\dreamdata\\dreamfile_Text_<datetime>.txt", toast());
		menu(text, R.id.save_dream);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Dream saved in HTML format at:  sdcard\\dreamdata\\dreamfile_HTML_<datetime>.html", toast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "dreamdata").listFiles();
		// Sorting by name puts "dreamfile_HTML" before "dreamfile_Text", so index 0 is the HTML
		// file.
		Arrays.sort(saved);
		assertEquals(2, saved.length);
		// Each name ends in three underscore-separated numbers before the extension, and text and
		// HTML differ only in the separator: a blank line against two br tags.
		assertTrue(saved[0].getName().matches("dreamfile_HTML_.+_\\d+_\\d+_\\d+\\.html"));
		assertTrue(Files.readString(saved[0].toPath()).contains("<br/><br/>Title: Flying<br/><br/>Type:  Lucid"));
		assertTrue(saved[1].getName().matches("dreamfile_Text_.+_\\d+_\\d+_\\d+\\.txt"));
		assertTrue(Files.readString(saved[1].toPath()).contains("\n\nInterpretation:  Flying meaning"));
	}

	/** J12 */
	@Test
	public void mailOneDream() throws Exception {
		dream("Flying", "Lucid", 2021, 0, 5);
		DreamTextView text = openDream(openList());
		// Mailing writes the dream to the fixed name dreamfile.html in dreamdata, then starts a
		// chooser that wraps a send intent.
		menu(text, R.id.email_dream);
		File file = new File(new File(Environment.getExternalStorageDirectory(), "dreamdata"), "dreamfile.html");
		assertTrue(Files.readString(file.toPath()).contains("<b>Title:  </b>Flying"));
		Intent chooser = shadowOf(text).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The stream extra points at the same file that was just written.
		assertEquals(file.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	/** J23: Home without a password, Log Off with one, return to the start screen. */
	@Test
	public void homeAndLogOffReturnToStart() {
		dream("Flying", "Lucid", 2021, 0, 5);
		DreamListView list = openList();
		DreamTextView text = openDream(list);
		// The UK list is built directly, so it is checked along with the two screens reached by
		// taps.
		DreamListViewUK uk = Robolectric.buildActivity(DreamListViewUK.class).setup().get();
		for (android.app.Activity screen : new android.app.Activity[] {list, text, uk}) {
			menu(screen, "Home");
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(DreamJournalDemo.class.getName(), home.getComponent().getClassName());
			// Home starts the start screen with exactly the clear-top flag and finishes the
			// current screen.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
			assertTrue(screen.isFinishing());
		}
		prefs("Password", "moon");
		// The text view is built again after the password is stored, and its menu is created under
		// that password.
		text = Robolectric.buildActivity(DreamTextView.class, new Intent().putExtra("", "1")).setup().get();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(text);
		text.onCreateOptionsMenu(menu);
		// With a password, the menu has no Home item; Log Off returns to the start screen instead.
		assertNull(menu.findMenuItem("Home"));
		menu(text, "Log Off");
		assertEquals(DreamJournalDemo.class.getName(), shadowOf(text).getNextStartedActivity().getComponent().getClassName());
		assertTrue(text.isFinishing());
	}
}
