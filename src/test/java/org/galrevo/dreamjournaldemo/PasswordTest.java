/*
 * Robolectric tests for the password screens. The stored password, challenge question and
 * challenge response live in the default preferences under the keys Password, ChallengeQuestion
 * and ChallengeResponse, and the tests read them back through pref(). SetPassword must refuse each
 * bad entry with its own toast and store nothing, while ManagePassword needs the old password
 * before it changes or removes it. The start screen built afterwards shows the password field or
 * the view-dreams button, depending on whether a password is stored.
 */
package org.galrevo.dreamjournaldemo;

import static org.galrevo.dreamjournaldemo.Driver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	static void type(Activity a, int[] ids, String... texts) {
		// Fills the fields in the order given. texts needs at least ids.length entries, and any
		// entries after those are ignored, which lets each refused row carry its toast as a fifth
		// entry.
		for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(texts[i]);
	}

	static String pref(Activity a, String key) {
		// Returns null when the key was never stored, which is how the refusals are shown to store
		// nothing.
		return PreferenceManager.getDefaultSharedPreferences(a).getString(key, null);
	}

	/** J15: each rule refuses with its toast; a good entry is stored and the start screen asks for it. */
	@Test
	public void setPassword() {
		DreamJournalDemo home = start();
		menu(home, R.id.password);
		SetPassword set = next(home, SetPassword.class);
		int[] fields = {R.id.enterpassword, R.id.enterpasswordagain, R.id.entersecurityquestion, R.id.entersecurityanswer};
		String[][] refused = {{"moon", "mood", "Pet?", "Rex", "Passwords don't match."},
				{"moon", "moon", "", "Rex", "Security question is blank."},
				{"moon", "moon", "Pet?", "", "Security answer is blank."},
				{"", "", "Pet?", "Rex", "Password can not be blank."}};
		for (String[] entry : refused) {
			type(set, fields, entry);
			// Every refused entry shows its own toast, and Password must stay unset after each
			// one.
			click(set, R.id.submit);
			assertEquals(entry[4], toast());
			assertNull(pref(set, "Password"));
		}
		type(set, fields, "moon", "moon", "Pet?", "Rex");
		click(set, R.id.submit);
		assertEquals("Password set:  moon", toast());
		assertTrue(set.isFinishing());
		assertEquals("Pet?", pref(set, "ChallengeQuestion"));
		assertEquals("Rex", pref(set, "ChallengeResponse"));

		// A start screen created after the password is saved shows the password field and hides
		// the view-dreams button.
		DreamJournalDemo again = Robolectric.buildActivity(DreamJournalDemo.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.passwordtext).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.viewdreams).getVisibility());
	}

	/** J16: update needs the old password (any case) and two equal new ones; Remove unlocks the start screen. */
	@Test
	public void changeOrRemovePassword() {
		prefs("Password", "Moon");
		DreamJournalDemo home = start();
		((EditText) home.findViewById(R.id.passwordtext)).setText("moon");
		click(home, R.id.passwordbutton);
		menu(home, R.id.password);
		// With a password stored, the password menu item opens ManagePassword rather than
		// SetPassword.
		ManagePassword manage = next(home, ManagePassword.class);
		int[] fields = {R.id.oldpassword, R.id.newpassword, R.id.newpasswordagain};
		type(manage, fields, "sun", "star", "star");
		click(manage, R.id.submitupdatepassword);
		assertEquals("Old password is incorrect.", toast());
		// The old password is right in another case, but the two new ones differ, so nothing
		// changes and "Moon" stays stored.
		type(manage, fields, "MOON", "star", "stars");
		click(manage, R.id.submitupdatepassword);
		assertEquals("New passwords don't match.", toast());
		assertEquals("Moon", pref(manage, "Password"));
		type(manage, fields, "MOON", "star", "star");
		click(manage, R.id.submitupdatepassword);
		assertEquals("star", pref(manage, "Password"));
		assertTrue(manage.isFinishing());

		// The remove button is tested on a fresh screen; removing the password needs no entry at
		// all.
		manage = Robolectric.buildActivity(ManagePassword.class).setup().get();
		click(manage, R.id.killpassword);
		assertEquals("Password removed", toast());
		// After removal, the start screen opens with the view-dreams button and without the
		// password field.
		DreamJournalDemo unlocked = Robolectric.buildActivity(DreamJournalDemo.class).setup().get();
		assertEquals(View.VISIBLE, unlocked.findViewById(R.id.viewdreams).getVisibility());
		assertEquals(View.GONE, unlocked.findViewById(R.id.passwordtext).getVisibility());
	}
}
