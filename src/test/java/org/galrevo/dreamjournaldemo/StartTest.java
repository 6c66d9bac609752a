/*
 * Robolectric tests of the home activity covering first-start dialogs, the password gate with its
 * recovery, and the menu items and buttons. Started activities are checked through the intents
 * left on the shadow rather than by launching them. ShadowDialog.getShownDialogs keeps every
 * dialog shown during a test, across activities, so the list indices count dialogs from earlier
 * starts. Driver's static helpers set preferences, start the activity, click, select menu items,
 * read toasts and wait.
 */
package org.galrevo.dreamjournaldemo;

import static org.galrevo.dreamjournaldemo.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The four home buttons that the password gate hides and reveals.
	 */
	private static final int[] BUTTONS = {R.id.viewdreams, R.id.adddream, R.id.searchdreams, R.id.nightmode};

	/** J1: the agreement first, then the version dialog; Survey and OK are remembered. */
	@Test
	public void firstStartShowsAgreementThenVersionDialog() {
		DreamJournalDemo home = Robolectric.buildActivity(DreamJournalDemo.class).setup().get();
		// Index 0 is the agreement; index 1 is the version dialog that follows Accept.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		AlertDialog eula = (AlertDialog) shown.get(0);
		assertEquals("License Agreement", shadowOf(eula).getTitle().toString());
		assertTrue(shadowOf(eula).getMessage().toString().contains("Press Accept"));
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown.get(1).findViewById(R.id.btnMainDialogSurvey).performClick();
		idle();
		assertFalse(home.isFinishing());
		Intent survey = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, survey.getAction());
		assertEquals("http://mobosurvey.com/S15F/", survey.getDataString());
		assertEquals("Dream Journal", ((TextView) home.findViewById(R.id.title)).getText().toString());
		for (int id : BUTTONS) assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.passwordtext).getVisibility());

		// A second start adds no dialog, which shows that both Accept and the version dialog's
		// answer were kept.
		Robolectric.buildActivity(DreamJournalDemo.class).setup();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void refusingOrCancellingTheAgreementCloses() {
		DreamJournalDemo home = Robolectric.buildActivity(DreamJournalDemo.class).setup().get();
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(home.isFinishing());

		home = Robolectric.buildActivity(DreamJournalDemo.class).setup().get();
		// Refusing is not remembered, so a new start shows the agreement again. Cancelling it, as
		// Back would, also finishes the home screen.
		assertEquals("License Agreement", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(2)).getTitle().toString());
		ShadowDialog.getShownDialogs().get(2).cancel();
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void showLaterShowsTheVersionDialogAgainUntilOk() {
		DreamJournalDemo home = Robolectric.buildActivity(DreamJournalDemo.class).setup().get();
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowDialog.getShownDialogs().get(1).findViewById(R.id.btnMainDialogShowLater).performClick();
		idle();
		// Show later starts nothing, unlike Survey.
		assertNull(shadowOf(home).getNextStartedActivity());

		Robolectric.buildActivity(DreamJournalDemo.class).setup();
		// The second start adds one dialog, the version dialog alone, because the agreement was
		// already accepted.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		ShadowDialog.getShownDialogs().get(2).findViewById(R.id.btnMainDialogOK).performClick();
		Robolectric.buildActivity(DreamJournalDemo.class).setup();
		// After OK, a third start adds no dialog.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	/** J2: the password gate, its three messages, and recovery by the security question. */
	@Test
	public void passwordGateAndRecovery() {
		// Arguments alternate key, value.
		prefs("Password", "Moon Dog", "ChallengeQuestion", "First pet?", "ChallengeResponse", "Rex");
		DreamJournalDemo home = start();
		for (int id : BUTTONS) assertEquals(View.GONE, home.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.passwordtext).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.passwordbutton).getVisibility());
		TextView error = (TextView) home.findViewById(R.id.errmsg);
		String[] messages = {"Password is incorrect.", "Password...is still incorrect...", "Third time wasn't a charm..."};
		// Each wrong attempt gives the next of the three messages in order, and the recovery link
		// stays hidden before each attempt.
		for (String message : messages) {
			assertEquals(View.GONE, home.findViewById(R.id.recoverpassword).getVisibility());
			((EditText) home.findViewById(R.id.passwordtext)).setText("sun cat");
			click(home, R.id.passwordbutton);
			assertEquals(message, error.getText().toString());
		}
		click(home, R.id.recoverpassword);
		assertEquals("First pet?", ((TextView) home.findViewById(R.id.challengephrase)).getText().toString());
		((EditText) home.findViewById(R.id.challengeanswer)).setText("Tom");
		click(home, R.id.submitchallengeanswer);
		assertEquals("Incorrect answer. Try again.", toast());
		((EditText) home.findViewById(R.id.challengeanswer)).setText("Rex");
		click(home, R.id.submitchallengeanswer);
		// The expected text has two spaces after the colon.
		assertEquals("Password is:  Moon Dog", toast());

		((EditText) home.findViewById(R.id.passwordtext)).setText("  MOON DOG ");
		click(home, R.id.passwordbutton);
		for (int id : BUTTONS) assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
	}

	/** J3 */
	@Test
	public void nightModeIsForPro() {
		click(start(), R.id.nightmode);
		assertEquals("Available in Pro version...", toast());
	}

	/** J22: each menu item without a password. */
	@Test
	public void welcomeMenuStartsWhatItNames() {
		DreamJournalDemo home = start();
		// Pairs of menu item id and the activity class that item must start.
		Object[][] items = {{R.id.add, DetailForm.class}, {R.id.prefs, EditPreferences.class}, {R.id.about, About.class},
				{R.id.backup_restore, ManageData.class}, {R.id.instructions, Instructions.class},
				{R.id.password, SetPassword.class}, {R.id.upgrade, UpgradeToPro.class}};
		for (Object[] item : items) {
			assertTrue(menu(home, item[0]));
			assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		menu(home, R.id.email_developer);
		// The email item starts a wrapper whose EXTRA_INTENT carries the ACTION_SEND intent.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		menu(home, R.id.otherapps);
		assertEquals("market://search?q=Sample Publisher", shadowOf(home).getNextStartedActivity().getDataString());
		menu(home, R.id.resources);
		assertEquals("http://www.publisher.example/DreamResources.asp", shadowOf(home).getNextStartedActivity().getDataString());
		menu(home, R.id.exit);
		assertTrue(home.isFinishing());
	}

	/** J22 with a password: locked items answer with a toast until it is entered. */
	@Test
	public void welcomeMenuWithPassword() {
		prefs("Password", "moon");
		DreamJournalDemo home = start();
		for (int id : new int[] {R.id.backup_restore, R.id.password}) {
			ShadowToast.reset();
			menu(home, id);
			assertEquals("If you've set a password, you have to enter it before that menu option is enabled.", toast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		((EditText) home.findViewById(R.id.passwordtext)).setText("moon");
		click(home, R.id.passwordbutton);
		// Once the password is entered, Password opens ManagePassword rather than SetPassword, and
		// Upgrade opens a market page rather than UpgradeToPro.
		menu(home, R.id.password);
		assertEquals(ManagePassword.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu(home, R.id.backup_restore);
		assertEquals(ManageData.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu(home, R.id.upgrade);
		assertEquals("market://details?id=org.galrevo.dreamjournalpro", shadowOf(home).getNextStartedActivity().getDataString());
	}

	/** J22: View follows date_format; Search opens the list searching. */
	@Test
	public void welcomeButtons() {
		DreamJournalDemo home = start();
		click(home, R.id.viewdreams);
		assertEquals(DreamListView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.adddream);
		assertEquals(DetailForm.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.searchdreams);
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(DreamListView.class.getName(), search.getComponent().getClassName());
		assertEquals("search", search.getStringExtra("searching"));
		// The preference is changed mid-test and read when View is clicked, so the next click
		// opens the day-first list.
		prefs("date_format", "dd/mm/yyyy");
		click(home, R.id.viewdreams);
		assertEquals(DreamListViewUK.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
