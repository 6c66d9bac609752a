/*
 * Starts the app from its launch intent under Robolectric and replays the semicolon-separated
 * steps of the "steps" system property, printing the top screen after each one. The screens deque
 * stands in for the device's back stack. After each step, follow moves it: it opens in-package
 * activities the screen started, pops screens for FLAG_ACTIVITY_CLEAR_TOP, and unwinds screens
 * that finished. showing() narrows Robolectric's shown dialogs to those of the top screen, and
 * both button lookup and printing rely on it. find and dump walk the view tree depth-first and
 * skip any view that is not VISIBLE.
 */
package org.galrevo.dreamjournaldemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher entry with Robolectric as the device and prints each screen as text.
 * -Dsteps="Accept;OK;View" goes on as a user would, one step at a time: a button's text, "menu:Item title",
 * "fieldid=text" to type, "row:N" to tap a row of the list or of a list dialog, or "back". Not a test: surefire runs it only when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** The app's activities, the one on top first. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		// the device's SD card is in, and its data folder has the app's databases where ManageData looks
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ManageDataTest.deviceLayout();
		screens.push(Robolectric.buildActivity(DreamJournalDemo.class,
				RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.galrevo.dreamjournaldemo")).setup());
		print("start");
		// An unset property splits to a single empty string, and so do empty parts such as ";;";
		// the isEmpty check skips them all.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty()) continue;
			Activity current = screens.peek().get();
			// With a dialog up, Back goes only to the topmost dialog of the top screen, and the
			// activity below never sees it.
			if (step.equals("back") && !showing().isEmpty()) {
				showing().peek().onBackPressed();
			} else if (step.equals("back")) {
				// Back is sent as a down event followed by an up event, the same pair a real key
				// press delivers.
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (step.startsWith("menu:")) {
				// The menu is rebuilt from onCreateOptionsMenu on every step, so items the
				// activity hides or shows on each call match its current state. "menu:About"
				// selects the item titled "About".
				RoboMenu menu = new RoboMenu(current);
				current.onCreateOptionsMenu(menu);
				current.onOptionsItemSelected(menu.findMenuItem(step.substring(5)));
			} else if (step.startsWith("row:")) {
				// With no dialog showing, peek returns null and the instanceof test fails, so the
				// step falls back to the activity's android.R.id.list. Example: "row:2" parses 2
				// and clicks position 2 with that row's adapter id.
				Dialog dialog = showing().peek();
				ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : (ListView) current.findViewById(android.R.id.list);
				int row = Integer.parseInt(step.substring(4));
				list.performItemClick(null, row, list.getAdapter().getItemId(row));
				// a list dialog closes itself through the queue of a window that Robolectric leaves unattached
				if (dialog instanceof AlertDialog) dialog.dismiss();
			} else if (step.contains("=")) {
				// The id name is the text before the first "=", and the typed text is everything
				// after it. So "title=a=b" types "a=b" into R.id.title.
				int id = current.getResources().getIdentifier(step.substring(0, step.indexOf('=')), "id", current.getPackageName());
				((EditText) current.findViewById(id)).setText(step.substring(step.indexOf('=') + 1));
			} else {
				View button = null;
				// Dialogs are searched before the screen, topmost dialog first, and the first
				// match is kept.
				for (Dialog dialog : showing()) if (button == null) button = find(dialog.getWindow().getDecorView(), step);
				if (button == null) button = find(current.getWindow().getDecorView(), step);
				if (button == null) throw new IllegalArgumentException("no button \"" + step + "\" on this screen");
				button.performClick();
			}
			Driver.idle();
			// Polls at most 200 times at 25 ms, about five seconds, while a progress dialog is on
			// top.
			for (int i = 0; i < 200 && showing().peek() instanceof ProgressDialog; i++) {
				Thread.sleep(25);
				Driver.idle();
			}
			// follow gets the activity that was on top before the step, because that is the one
			// whose started intents must be read.
			follow(current);
			print(step);
		}
	}

	/** Opens what the screen started and goes back below the screens that closed, as the device would. */
	private void follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each start is handled once.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Only intents naming a component in this package become screens. Others are printed,
		// along with any wrapped EXTRA_INTENT, such as a chooser's target.
		if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(from.getPackageName())) {
			boolean clearTop = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			// Pops until no screen of the target class is left, so every screen down to the
			// deepest one of that class goes. With screens top-first [Detail, List, Home] and a
			// CLEAR_TOP intent for Home, all three are popped and a new Home is pushed.
			while (clearTop && screens.stream().anyMatch(c -> c.get().getClass() == classOf(next))) {
				screens.pop().pause().stop().destroy();
			}
			// The old top is stopped but not destroyed, so it can be restarted when the new screen
			// finishes.
			if (!screens.isEmpty()) screens.peek().pause().stop();
			screens.push(Robolectric.buildActivity(classOf(next), next).setup());
		} else if (next != null) {
			System.out.println("  handed to the host: " + next + (next.hasExtra(Intent.EXTRA_INTENT) ? " " + next.getParcelableExtra(Intent.EXTRA_INTENT) : ""));
		}
		// At least one screen is always kept, so print always has a screen to show; a finishing
		// last screen is printed with "(closed)".
		if (screens.peek().get().isFinishing() && screens.size() > 1) {
			while (screens.peek().get().isFinishing() && screens.size() > 1) screens.pop().pause().stop().destroy();
			// Restart, then start, then resume: the callback order a device uses when returning to
			// a stopped activity.
			screens.peek().restart().start().resume();
			// Robolectric keeps the managed cursors itself: requery them as the device does on a restart
			for (Cursor cursor : shadowOf(screens.peek().get()).getManagedCursors()) cursor.requery();
		}
		Driver.idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(Intent intent) {
		try {
			// The cast is unchecked: a component naming a non-Activity class would fail only
			// later, when it is used as one.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The top screen's dialogs still showing, the one on top first. */
	private Deque<Dialog> showing() {
		Deque<Dialog> showing = new ArrayDeque<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && owner(d) == screens.peek().get()) showing.push(d);
		return showing;
	}

	private static Context owner(Dialog dialog) {
		Context context = dialog.getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
		return context;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		// Only Buttons whose text matches exactly count; labels and other TextViews with the same
		// text are ignored.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private void print(String step) {
		Activity screen = screens.peek().get();
		System.out.println("== after " + step + ": " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		// Reset after printing so the next step shows only toasts that step raised.
		ShadowToast.reset();
		for (Dialog dialog : showing()) {
			System.out.println("  dialog");
			dump(dialog.getWindow().getDecorView(), "    ");
		}
		System.out.println("  screen");
		dump(screen.getWindow().getDecorView(), "    ");
	}

	private static void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof WebView) {
			System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are built from the adapter with no recycled view, so every row is printed,
			// including those off the visible part, each prefixed "row i: ".
			for (int i = 0; i < list.getAdapter().getCount(); i++) dump(list.getAdapter().getView(i, null, list), indent + "row " + i + ": ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent);
		} else if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText)) {
			String kind = view instanceof Button ? "[button] " : view instanceof EditText ? "[field " + ((TextView) view).getHint() + "] " : "";
			// Continuation lines of multi-line text get the same indent as the first line.
			System.out.println(indent + kind + ((TextView) view).getText().toString().trim().replace("\n", "\n" + indent));
		}
	}
}
