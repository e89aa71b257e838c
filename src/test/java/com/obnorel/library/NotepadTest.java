/*
 * Robolectric tests drive the notepad screen end to end: a text file is written into the app's
 * files directory, opened through a VIEW intent, and its title, shown text, edit mode, save
 * dialog, encoding dialog and scroll paging are checked. The helpers are used in one order: write
 * makes the file, open builds the activity and waits for loading to end, shown forces draw passes
 * so paged text is added, and select runs a menu action and then lets posted work run. The last
 * test drives the page reader directly, with no activity.
 */
package com.obnorel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obnorel.chere.AppRunner;
import com.obnorel.library.ui.activity.notepad.NotepadActivity;
import com.obnorel.library.ui.activity.notepad.NotepadReader;
import com.obnorel.library.ui.activity.notepad.NoteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotepadTest {

	/**
	 * Encodes the text with the named charset, so a test can check that the bytes are decoded back
	 * correctly; a file of the same name is overwritten.
	 */
	static File write(String name, String text, String encoding) throws Exception {
		File file = new File(AppRunner.app().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(encoding));
		out.close();
		return file;
	}

	static String lines(int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Each line is 24 characters with its newline because the number is padded to five
			// digits, so 800 lines make 19200 characters and substring(24) in the edit test cuts
			// exactly one line.
			text.append(String.format("line %05d of the notes\n", i));
		}
		return text.toString();
	}

	static NotepadActivity open(File file) throws Exception {
		final NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		// Polls until the progress bar is gone or the activity is finishing, so a test neither
		// reads text before loading ends nor waits forever when the activity closes itself.
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notepad.findViewById(R.id.progress_bar).getVisibility() == View.GONE
						|| notepad.isFinishing();
			}
		});
		return notepad;
	}

	/** Draw passes, as Android runs them while the text grows page by page. */
	static String shown(NotepadActivity notepad) {
		NoteTextView text = (NoteTextView) notepad.findViewById(R.id.textView);
		// The pixels are never looked at, so a 10 by 10 bitmap is enough; only the repeated draw
		// calls matter.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 8; i++) {
			text.draw(canvas);
		}
		return text.getText().toString();
	}

	static void select(NotepadActivity notepad, int id) {
		// A fresh menu is filled each time so the item reflects the activity's current state, and
		// the idle call lets any work the action posted run before the caller asserts.
		RoboMenu menu = new RoboMenu(notepad);
		notepad.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		notepad.onOptionsItemSelected(item);
		AppRunner.idle();
	}

	@Test
	public void fileIsShownEditedAndSaved() throws Exception {
		// 800 lines give 19200 bytes, and the length check makes sure the file is large enough to
		// be read in more than one piece.
		String text = lines(800);
		File file = write("notes.txt", text, "UTF-8");
		assertTrue(file.length() > 15000);
		NotepadActivity notepad = open(file);
		assertEquals("notes.txt", notepad.getSupportActionBar().getTitle().toString());
		assertEquals(text, shown(notepad));

		select(notepad, R.id.action_edit);
		EditText edit = (EditText) notepad.findViewById(R.id.textEdit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("first line changed\n" + edit.getText().toString().substring(24));
		// Back with unsaved edits asks before leaving; the dialog message names the file.
		notepad.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save the changes to notes.txt?", org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return "Saved".equals(ShadowToast.getTextOfLatestToast()); }
		}));
		String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(saved.startsWith("first line changed\nline 00001 of the notes\n"));
		assertTrue(saved.endsWith("line 00799 of the notes\n"));

		// a save that fails keeps the edits to try again
		select(notepad, R.id.action_edit);
		edit.setText("second change\n");
		// The save writes through a sibling file with a .tmp suffix, so a directory of that name
		// makes it fail; the test then expects the failure toast, the editor still shown and the
		// typed text kept.
		File blocked = new File(file.getPath() + ".tmp");
		assertTrue(blocked.mkdir());
		notepad.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return "The file could not be saved".equals(ShadowToast.getTextOfLatestToast()); }
		}));
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("second change\n", edit.getText().toString());
		blocked.delete();
	}

	@Test
	public void scrollingToAnEdgeLoadsTheNextOrPreviousPages() throws Exception {
		String text = lines(2000);
		File file = write("long.txt", text, "UTF-8");
		final NotepadActivity notepad = open(file);
		String first = shown(notepad);
		assertTrue(first.startsWith("line 00000"));
		assertFalse(first.contains("line 01999"));
		final android.widget.ScrollView scroll = (android.widget.ScrollView) notepad.findViewById(R.id.scrollView);
		// Each round scrolls to the bottom of the content, sends a finger lift so the scroll
		// view's release handling runs, advances the main looper 500 ms and sleeps briefly so
		// loading can finish; at most 20 rounds are tried.
		for (int i = 0; i < 20 && !shown(notepad).contains("line 01999"); i++) {
			scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
			scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			Thread.sleep(50);
			AppRunner.idle();
		}
		assertTrue(shown(notepad).contains("line 01999"));
		// Once the end is loaded the start has been dropped, so the view holds a moving window of
		// pages rather than the whole file.
		assertFalse(shown(notepad).startsWith("line 00000"));
		for (int i = 0; i < 20 && !shown(notepad).startsWith("line 00000"); i++) {
			scroll.scrollTo(0, 0);
			scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			Thread.sleep(50);
			AppRunner.idle();
		}
		assertTrue(shown(notepad).startsWith("line 00000"));
	}

	@Test
	public void encodingChoiceReloadsTheText() throws Exception {
		// The text is written as GBK bytes, so the expected characters only come back once the
		// matching row of the encoding dialog is picked and the file is reloaded.
		String chinese = "\u4e2d\u6587\u7b14\u8bb0\n\u7b2c\u4e8c\u884c\n";
		File file = write("gbk.txt", chinese, "GBK");
		NotepadActivity notepad = open(file);
		select(notepad, R.id.action_encoding);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) org.robolectric.Shadows.shadowOf(dialog).getView();
		// Exactly one row is ticked at a time: row 1 at first, then row 2 after its click; the
		// positive button applies the choice.
		assertEquals(java.util.Arrays.asList(1), ticked(list));
		list.getChildAt(2).performClick();
		AppRunner.idle();
		assertEquals(java.util.Arrays.asList(2), ticked(list));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final NotepadActivity screen = notepad;
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() { return shown(screen).startsWith("\u4e2d\u6587\u7b14\u8bb0"); }
		}));
		assertEquals(chinese, shown(notepad));

		select(notepad, R.id.action_encoding);
		// Reopening the dialog still ticks row 2, so the chosen encoding is kept for the open
		// file.
		assertEquals(java.util.Arrays.asList(2), ticked((ListView) org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()));
	}

	/** The positions of the rows that show a tick. */
	static java.util.List<Integer> ticked(ListView list) {
		java.util.List<Integer> rows = new java.util.ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows the list holds as children are checked, and each must be Checkable or the
			// cast throws.
			if (((android.widget.Checkable) list.getChildAt(i)).isChecked()) rows.add(i);
		}
		return rows;
	}

	@Test
	public void readOnlyFileOpensAndRefusesEditing() throws Exception {
		// The asserts require this system file to be readable but not writable, so the notepad
		// must open it yet refuse edit mode with a toast.
		File file = new File("/proc/sys/fs/file-nr");
		assertTrue(file.canRead() && !file.canWrite());
		NotepadActivity notepad = open(file);
		assertFalse(notepad.isFinishing());
		assertTrue(shown(notepad).length() > 0);
		select(notepad, R.id.action_edit);
		assertEquals("This file can't be changed", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, notepad.findViewById(R.id.textEdit).getVisibility());

		// The home item works as up navigation and finishes the activity.
		notepad.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertTrue(notepad.isFinishing());
	}

	@Test
	public void readerPagesForwardAndBackAcrossPageEdges() throws Exception {
		String text = lines(2000);
		File file = write("long.txt", text, "UTF-8");
		// The reader needs onLoad, setEncode and pageInit(0) in this order before getText returns
		// text.
		NotepadReader reader = new NotepadReader(AppRunner.app());
		reader.onLoad(file.getPath());
		reader.setEncode("UTF-8");
		reader.pageInit(0);
		// The 48000-byte file is reported as 5 pages.
		assertEquals(5, reader.getPages());
		String window = reader.getText();
		assertTrue(text.startsWith(window));
		int forward = 0;
		// pageUp moves toward the end of the file and returns false when no page is left; counting
		// its steps lets the pageDown loop prove it walks back by exactly as many.
		while (reader.pageUp()) {
			forward++;
		}
		assertTrue(forward > 0);
		assertTrue(reader.getText().endsWith("line 01999 of the notes\n"));
		String last = reader.getText();
		assertTrue(text.contains(last));
		while (reader.pageDown()) {
			forward--;
		}
		assertEquals(0, forward);
		assertEquals(window, reader.getText());

		// a new encoding keeps the reading position in the middle of the file
		reader.pageUp();
		reader.pageUp();
		String middle = reader.getText();
		// Setting the encoding reloads around the current position: the new window no longer
		// starts at the file's beginning yet still holds the first 200 characters of the window it
		// replaced.
		reader.setEncode("UTF-8");
		assertFalse(text.startsWith(reader.getText()));
		assertTrue(reader.getText().contains(middle.substring(0, 200)));
		reader.close();
	}
}
