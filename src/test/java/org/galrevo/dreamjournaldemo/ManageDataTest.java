/*
 * Robolectric tests for the data screen: copying the database file to dreamdata on external
 * storage, restoring it, mailing it, refusing all three when no card is mounted, and exporting
 * every dream to one file that is handed to the send chooser. The copies run in the background, so
 * each test waits through await(), which polls the latest toast while running the main looper. The
 * copy steps expect the database at the device's data path, so deviceLayout() must run before
 * opening the screen, and the external storage state must be set to mounted. The first test runs
 * export, restore and mail in that order on one screen, and each step sees the data left by the
 * step before.
 */
package org.galrevo.dreamjournaldemo;

import static org.galrevo.dreamjournaldemo.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageDataTest {
	static File dreamdata() {
		return new File(Environment.getExternalStorageDirectory(), "dreamdata");
	}

	/** Gives the device's layout: /data/data/<package>/databases under Environment.getDataDirectory(). */
	static void deviceLayout() throws Exception {
		// The folder where Robolectric keeps the app's databases, taken as the parent of the
		// journal file's path.
		File databases = RuntimeEnvironment.getApplication().getDatabasePath("dreamjournal.db").getParentFile();
		File link = new File(Environment.getDataDirectory(), "data/org.galrevo.dreamjournaldemo/databases");
		link.getParentFile().mkdirs();
		// The old link is removed first, because createSymbolicLink throws when something already
		// exists at that path.
		Files.deleteIfExists(link.toPath());
		// The device path becomes a link to Robolectric's folder, so code that builds the path by
		// hand reads and writes the same files.
		Files.createSymbolicLink(link.toPath(), databases.toPath());
	}

	static ManageData open() {
		DreamJournalDemo home = start();
		// The backup item in the start screen's menu opens the data screen.
		menu(home, R.id.backup_restore);
		return next(home, ManageData.class);
	}

	/** Lets the background task finish and its result reach the main thread. */
	static void await(String expectedToast) throws InterruptedException {
		// Up to 200 tries, 25 ms apart, about five seconds in all. Each try runs the main looper,
		// so a result posted by the background task can show its toast. If the toast never
		// appears, the final assertion fails and shows the last toast.
		for (int i = 0; i < 200 && !expectedToast.equals(toast()); i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(expectedToast, toast());
	}

	/** J13: export, restore and mail the backup one after another, as in one run of the app. */
	@Test
	public void exportRestoreAndMailTheBackup() throws Exception {
		DreamsTest.dream("Flying", "Lucid", 2021, 0, 5);
		deviceLayout();
		// Without a mounted state the three copy buttons only refuse, as the next test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ManageData data = open();
		click(data, R.id.exportdbtosdbutton);
		await("Export of Dream Data successful!");
		File backup = new File(dreamdata(), "dreamjournal.db");
		// The backup must match the live database byte for byte.
		assertArrayEquals(Files.readAllBytes(data.getDatabasePath("dreamjournal.db").toPath()), Files.readAllBytes(backup.toPath()));

		DreamHelper helper = DreamsTest.helper();
		// Removes the seeded dream by its row id, given as a string. The helper is closed so the
		// restore can replace the file.
		helper.delete("1");
		helper.close();
		click(data, R.id.restoredbfromsdbutton);
		// Restore asks first with a dialog titled "Restore?". The copy starts only after the
		// positive button.
		assertEquals("Restore?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		await("Restore of Dream Journal data was successful!");
		// The deleted dream is back after the restore.
		assertEquals("01/05/2021|Flying|Lucid\n", DreamsTest.rows(DreamsTest.openList().getListView()));

		DreamsTest.dream("Falling", "Nightmare", 2021, 0, 6);
		click(data, R.id.exportDBAndEmailButton);
		Intent chooser = null;
		// The chooser is started by the background task, so the test polls for it under the same
		// five-second bound that await() uses.
		for (int i = 0; i < 200 && (chooser = shadowOf(data).getNextStartedActivity()) == null; i++) {
			Thread.sleep(25);
			idle();
		}
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail always attaches the fixed backup path on the card.
		assertEquals(Uri.parse("file:///sdcard/dreamdata/dreamjournal.db"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// the mail carries the data as it is now, with the dream added since the export
		assertArrayEquals(Files.readAllBytes(data.getDatabasePath("dreamjournal.db").toPath()), Files.readAllBytes(backup.toPath()));
	}

	@Test
	public void withoutACardNothingIsCopied() {
		ManageData data = open();
		// Each button id is stored as a string beside the words that its refusal toast uses, and
		// parsed back to an int when clicked.
		String[][] buttons = {{"" + R.id.exportdbtosdbutton, "export data"}, {"" + R.id.restoredbfromsdbutton, "restore data"},
				{"" + R.id.exportDBAndEmailButton, "send db via email"}};
		for (String[] button : buttons) {
			click(data, Integer.parseInt(button[0]));
			assertEquals("External storage was not found, unable to " + button[1] + ".", toast());
		}
		// No copy was written by any of the three buttons.
		assertFalse(new File(dreamdata(), "dreamjournal.db").exists());
	}

	/** J14: every dream to one text or HTML file, handed to the send chooser. */
	@Test
	public void exportAllDreams() throws Exception {
		ManageData data = open();
		click(data, R.id.exportAllToTextFile);
		// With no dreams stored, the export stops after the format question and only shows a
		// toast.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("There are no dreams to export yet.", toast());

		DreamsTest.dream("Flying", "Lucid", 2021, 0, 5);
		DreamsTest.dream("Falling", "Nightmare", 2021, 0, 6);
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			click(data, R.id.exportAllToTextFile);
			assertEquals("Format?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			answer(which);
			// The chooser wraps the send intent, and that intent's stream extra gives the path of
			// the file that was written.
			Intent mail = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			File file = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			String all = Files.readString(file.toPath());
			// Text separates fields with a blank line and HTML with two br tags; the file name
			// ends in .txt or .html to match.
			String br = which == AlertDialog.BUTTON_POSITIVE ? "\n\n" : "<br/><br/>";
			assertTrue(file.getName().matches("allDreams_.+" + (which == AlertDialog.BUTTON_POSITIVE ? "\\.txt" : "\\.html")));
			for (String dream : Arrays.asList("Title: Flying" + br + "Type:  Lucid", "Title: Falling" + br + "Type:  Nightmare"))
				assertTrue(dream, all.contains(dream));
		}
		// Only the two exports with dreams wrote files; the empty export left none.
		assertEquals(2, dreamdata().list().length);
	}
}
