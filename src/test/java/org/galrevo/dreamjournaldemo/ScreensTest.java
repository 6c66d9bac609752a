/*
 * Robolectric tests for the remaining screens: the two preference screens, About, Instructions,
 * Upgrade, the resources page, Search, and the Home and Log Off menu items. choose() works a
 * ListPreference by tapping it and then one of its choices, and webView() checks that a page was
 * loaded and that links are routed through HelloWebViewClient. Preferences chosen on one screen
 * are read by screens opened afterwards, and the open list also re-sorts when the sort order
 * changes.
 */
package org.galrevo.dreamjournaldemo;

import static org.galrevo.dreamjournaldemo.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/** Taps the preference at this position, then the choice at that index in its dialog. */
	static void choose(PreferenceActivity screen, int preference, int choice) {
		// Runs pending work first, so the preference list is filled before it is tapped.
		idle();
		// The position and the id are both the preference's index. No view is passed.
		screen.getListView().performItemClick(null, preference, preference);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the choice at this index, which stores that choice's entry value.
		choices.getListView().performItemClick(null, choice, choice);
		// the preference then dismisses its dialog through the queue of a window that Robolectric leaves unattached
		choices.dismiss();
		idle();
	}

	static String asset(Activity a, String name) throws Exception {
		// Reads the whole asset and decodes it with the platform's default charset.
		InputStream in = a.getAssets().open(name);
		String text = new String(in.readAllBytes());
		in.close();
		return text;
	}

	static WebView webView(Activity a, int id, String url) {
		WebView view = (WebView) a.findViewById(id);
		// Checks that the page was loaded and that its links go through HelloWebViewClient.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient() instanceof HelloWebViewClient);
		return view;
	}

	/** J17: both preference screens show the three lists; each choice is stored and takes effect. */
	@Test
	public void preferencesTakeEffect() {
		DreamJournalDemo home = start();
		menu(home, R.id.prefs);
		EditPreferences prefs = next(home, EditPreferences.class);
		EditWelcomePreferences welcome = Robolectric.buildActivity(EditWelcomePreferences.class).setup().get();
		for (PreferenceActivity screen : new PreferenceActivity[] {prefs, welcome}) {
			// Both screens hold the same three preferences. The sort order offers date, newest
			// date first, and title, in that order.
			assertEquals(3, screen.getPreferenceScreen().getPreferenceCount());
			assertEquals(Arrays.asList("dreamdate", "dreamdate DESC", "dreamtitle"),
					Arrays.asList(((ListPreference) screen.findPreference("sort_order")).getEntryValues()));
		}
		// The second choice of the second preference makes the view-dreams button open the UK
		// list.
		choose(prefs, 1, 1);
		click(home, R.id.viewdreams);
		DreamListViewUK list = next(home, DreamListViewUK.class);
		// The first choice of the third preference shows the mic buttons in the form.
		choose(prefs, 2, 0);
		click(home, R.id.adddream);
		assertEquals(View.VISIBLE, next(home, DetailForm.class).findViewById(R.id.btnMicTitle).getVisibility());

		DreamsTest.dream("Zoo", "Lucid", 2021, 0, 5);
		DreamsTest.dream("Attic", "Lucid", 2021, 0, 6);
		// Choosing newest first on the welcome screen re-sorts the UK list that is already open,
		// so Attic moves above Zoo.
		choose(welcome, 0, 1);
		assertEquals("06/01/2021|Attic|Lucid\n05/01/2021|Zoo|Lucid\n", DreamsTest.rows(list.getListView()));
	}

	/** J18 */
	@Test
	public void aboutTextAndMenu() {
		DreamJournalDemo home = start();
		menu(home, R.id.about);
		About about = next(home, About.class);
		assertTrue(((TextView) about.findViewById(R.id.abouttext)).getText().toString().startsWith("Welcome to Dream Journal (Free)."));
		RoboMenu menu = new RoboMenu(about);
		about.onCreateOptionsMenu(menu);
		// Without a password the menu has only Home.
		assertEquals("Home", menu.getItem(0).getTitle());
		assertEquals(1, menu.size());
		prefs("Password", "moon");
		// The menu is created again after the password is stored, and it now adds Log Off before
		// Home.
		menu = new RoboMenu(about);
		about.onCreateOptionsMenu(menu);
		assertEquals(Arrays.asList("Log Off", "Home"), Arrays.asList(menu.getItem(0).getTitle(), menu.getItem(1).getTitle()));
	}

	/** J19 */
	@Test
	public void instructionsPageLoads() throws Exception {
		DreamJournalDemo home = start();
		menu(home, R.id.instructions);
		Instructions instructions = next(home, Instructions.class);
		webView(instructions, R.id.instructionswebview, "file:///android_asset/Instructions.html");
		// The asset behind the loaded page contains the instructions heading.
		assertTrue(asset(instructions, "Instructions.html").contains("How to use Dream Journal"));
	}

	/** J20: the market link goes to the market; other links stay in the view. */
	@Test
	public void upgradePageAndItsLinks() throws Exception {
		DreamJournalDemo home = start();
		menu(home, R.id.upgrade);
		UpgradeToPro upgrade = next(home, UpgradeToPro.class);
		WebView view = webView(upgrade, R.id.upgradetoprowebview, "file:///android_asset/UpgradeToPro.html");
		String market = "market://details?id=org.galrevo.dreamjournalpro";
		assertTrue(asset(upgrade, "UpgradeToPro.html").contains("href=\"" + market + "\""));
		// The market link returns true and starts a view intent whose data is that link.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, market));
		Intent opened = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(market, opened.getDataString());
		// Any other URL loads in the same view and starts no activity.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/Instructions.html");
		assertEquals("file:///android_asset/Instructions.html", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(upgrade).getNextStartedActivity());
	}

	/** J21 */
	@Test
	public void dreamResourcesLoadsItsPage() {
		start();
		// The intent names the activity by package and class, the same way another app would
		// address it.
		Intent byHost = new Intent().setClassName("org.galrevo.dreamjournaldemo", DreamResources.class.getName());
		DreamResources resources = Robolectric.buildActivity(DreamResources.class, byHost).setup().get();
		webView(resources, R.id.dreamresourceswebview, "https://www.vendor.example/OtherDreamResources.html");
	}

	/** J24 */
	@Test
	public void searchScreenOpensTheList() {
		start();
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		// The search button starts the dream list.
		click(search, R.id.search);
		assertEquals(DreamListView.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	/** J23: Home, or Log Off with a password, on each of these screens. */
	@Test
	public void homeAndLogOffReturnToStart() {
		start();
		// Seven screens share the same Home and Log Off behaviour.
		Class<?>[] screens = {About.class, Instructions.class, UpgradeToPro.class, DreamResources.class, ManageData.class,
				SetPassword.class, ManagePassword.class};
		for (String item : new String[] {"Home", "Log Off"}) {
			// The password is stored only for the second pass, because Log Off is offered only
			// when one is set.
			if (item.equals("Log Off")) prefs("Password", "moon");
			for (Class<?> screen : screens) {
				Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
				menu(a, item);
				Intent home = shadowOf(a).getNextStartedActivity();
				// The message names the screen and the item, so a failure shows which pair broke.
				assertEquals(screen + " " + item, DreamJournalDemo.class.getName(), home.getComponent().getClassName());
				assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
				assertTrue(a.isFinishing());
			}
		}
	}
}
