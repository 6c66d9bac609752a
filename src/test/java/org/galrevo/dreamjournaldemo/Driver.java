package org.galrevo.dreamjournaldemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user would: every run starts behind the licence agreement. */
class Driver {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void prefs(String... keysAndValues) {
		android.content.SharedPreferences.Editor e =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) e.putString(keysAndValues[i], keysAndValues[i + 1]);
		e.commit();
	}

	/** Starts the app, accepts the agreement and closes the version dialog with OK. */
	static DreamJournalDemo start() {
		DreamJournalDemo home = Robolectric.buildActivity(DreamJournalDemo.class).setup().get();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		((AlertDialog) shown.get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown.get(1).findViewById(R.id.btnMainDialogOK).performClick();
		idle();
		return home;
	}

	/** The next activity that from started, checked to be cls, then created from that intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return started;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Clicks a button of the dialog shown last. */
	static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Opens the options menu and picks the item with this id or, given a String, this title. */
	static boolean menu(Activity a, Object idOrTitle) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem item = idOrTitle instanceof String ? menu.findMenuItem((String) idOrTitle) : menu.findItem((Integer) idOrTitle);
		boolean handled = a.onOptionsItemSelected(item);
		idle();
		return handled;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
