package garlera.applications.presentations;

import static garlera.applications.presentations.AppStart.join;
import static garlera.applications.presentations.AppStart.last;
import static garlera.applications.presentations.AppStart.utf16;
import static garlera.applications.presentations.DialogRequest.latest;
import static garlera.applications.presentations.DialogRequest.press;
import static garlera.applications.presentations.DialogRequest.views;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.engine.EngineMailbox;

/** Messages, menus and the generic list, value and grid dialogs, driven by engine messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesDialogsTest {

	/** Command 50: button set and icon flags, title, text. */
	static void postMessageBox(int flags, String title, String text) {
		AppStart.post(50, join(AppStart.dwords(flags, utf16(title).length, utf16(text).length), utf16(title), utf16(text)));
	}

	/** A menu table: entries of {command, submenu, 0, flags, label}. */
	static byte[] menuTable(Object[]... entries) {
		byte[] data = AppStart.dwords(entries.length);
		for (Object[] e : entries) {
			byte[] label = utf16((String) e[2]);
			data = join(data, AppStart.dwords((Integer) e[0], (Integer) e[1], 0, 0, label.length), label);
		}
		return data;
	}

	static int lastDword(int code) {
		return MainGarleRaClass.getDword(last(code), 0);
	}

	static void pickRow(AlertDialog dlg, int row) {
		ListView list = dlg.getListView();
		if (list == null)
			list = (ListView) shadowOf(dlg).getView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppStart.idle(60);
	}

	// message box (command 50)
	@Test
	public void messageBoxButtonSetsAnswerTheirCodes() {
		AppStart.start();
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		// per set: codes of positive, negative, neutral (0 = no such button), then Back (0 = not cancelable)
		int[][] codes = { { 1, 0, 0, 1 }, { 1, 2, 0, 2 }, { 4, 3, 5, 0 }, { 6, 7, 2, 2 }, { 6, 7, 0, 0 }, { 4, 2, 0, 2 } };
		for (int set = 0; set < codes.length; set++) {
			for (int b = 0; b < 3; b++) {
				postMessageBox(set, "Save", "Save changes?");
				AlertDialog dlg = latest();
				assertEquals("Save", shadowOf(dlg).getTitle().toString());
				assertEquals("Save changes?", shadowOf(dlg).getMessage().toString());
				if (codes[set][b] == 0) {
					assertEquals(android.view.View.GONE, dlg.getButton(buttons[b]).getVisibility());
					dlg.dismiss();
					continue;
				}
				int before = EngineMailbox.received(33).size();
				press(dlg, buttons[b]);
				assertEquals(before + 1, EngineMailbox.received(33).size());
				assertEquals("set " + set + " button " + b, codes[set][b], lastDword(33));
			}
			postMessageBox(set, "t", "x");
			AlertDialog dlg = latest();
			int before = EngineMailbox.received(33).size();
			dlg.onBackPressed();
			AppStart.idle(60);
			assertEquals(codes[set][3] != 0, !dlg.isShowing());
			if (codes[set][3] != 0)
				assertEquals(codes[set][3], lastDword(33));
			else {
				assertEquals(before, EngineMailbox.received(33).size());
				dlg.dismiss();
			}
		}
		// the Java side's own messages answer nobody
		int before = EngineMailbox.received(33).size();
		DialogHelper.showMessage(1, "t", "x", true);
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(before, EngineMailbox.received(33).size());
	}

	// Java message (command 47)
	@Test
	public void javaMessageOneWayAnswersTwoWayEnds() {
		Presentations app = AppStart.start();
		AppStart.post(47, join(AppStart.dwords(utf16("T").length, utf16("Broken").length, 0), utf16("T"), utf16("Broken")));
		AlertDialog dlg = latest();
		assertEquals("System Error - T\nBroken", shadowOf(dlg).getMessage().toString());
		assertEquals("OK", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(dlg, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(0).length);
		assertFalse(app.isFinishing());
		AppStart.post(47, join(AppStart.dwords(0, utf16("Fatal").length, 1), utf16("Fatal")));
		press(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, EngineMailbox.received(12).size());
		assertTrue(app.isFinishing());
	}

	// popup menus (commands 49 context, 53 options)
	@Test
	public void popupMenusAnswerThePickOrCancel() {
		Presentations app = AppStart.start();
		AppStart.post(74, new byte[] { 2, 0, 0, 0 });
		byte[] table = menuTable(new Object[] { 101, 0, "Cut" }, new Object[] { 102, 0, "Copy" });
		AppStart.post(49, join(AppStart.dwords(1), table));
		AlertDialog dlg = latest();
		assertTrue(dlg.isShowing());
		assertEquals(2, dlg.getListView().getAdapter().getCount());
		pickRow(dlg, 1);
		assertEquals(102, lastDword(33));
		// options popup: the options menu holds the table; closing it without a pick answers 0
		AppStart.post(53, join(AppStart.dwords(0), table));
		android.view.Menu menu = shadowOf(app).getOptionsMenu();
		assertNotNull(menu);
		assertEquals("Cut", menu.getItem(0).getTitle().toString());
		int before = EngineMailbox.received(33).size();
		app.closeOptionsMenu();
		app.onOptionsMenuClosed(menu);
		assertEquals(before + 1, EngineMailbox.received(33).size());
		assertEquals(0, lastDword(33));
	}

	// the engine's options and context menus (libIO 31/32)
	@Test
	public void engineMenusReadTheTableAndSendThePick() {
		Presentations app = AppStart.start();
		byte[] main = menuTable(new Object[] { 201, 0, "Undo" }, new Object[] { 202, 7, "Insert" });
		EngineMailbox.answer(31, main.length, null);
		EngineMailbox.answer(32, 0, main);
		AppStart.post(74, new byte[] { 2, 0, 0, 0 });
		android.view.Menu menu = shadowOf(app).getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("Insert", menu.getItem(1).getTitle().toString());
		app.onOptionsItemSelected(menu.getItem(0));
		assertArrayEquals(AppStart.dwords(12, 201), EngineMailbox.received(6).get(0));
		// a submenu reopens as a context menu with the submenu's table
		EngineMailbox.answer(31, main.length, null);
		EngineMailbox.answer(32, 0, main);
		app.onPrepareOptionsMenu(menu);
		byte[] sub = menuTable(new Object[] { 301, 0, "Picture" });
		EngineMailbox.answer(31, sub.length, null);
		EngineMailbox.answer(32, 0, sub);
		app.onOptionsItemSelected(menu.getItem(1));
		AppStart.idle(100);
		assertArrayEquals(AppStart.dwords(7, 202), last(31));
		AlertDialog dlg = latest();
		assertEquals("Insert", shadowOf(dlg).getTitle().toString());
		pickRow(dlg, 0);
		assertArrayEquals(AppStart.dwords(12, 301), EngineMailbox.received(6).get(1));
	}

	// the redirected list dialogs through dialog 3
	@Test
	public void redirectedListsAnswerThePickOrCancel() {
		AppStart.start();
		// go to slide (4000): a string list: title, checked row, count, labels
		AlertDialog dlg = DialogRequest.open(4000, DialogRequest.strings("Go to slide", "2", "3", "One", "Two", "Three"));
		assertTrue(dlg.isShowing());
		assertEquals("Go to slide", shadowOf(dlg).getTitle().toString());
		ListView rows = (ListView) shadowOf(dlg).getView();
		assertEquals(3, rows.getCount());
		assertEquals(2, rows.getCheckedItemPosition());
		pickRow(dlg, 1);
		assertFalse(dlg.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertArrayEquals(AppStart.dwords(1), EngineMailbox.received(12).get(0));
		// generic list (4012): names[0] the title; Cancel answers empty
		DialogRequest.post(4012, new String[] { "Pick", "A", "B" }, new String[0]);
		dlg = latest();
		assertEquals("Pick", shadowOf(dlg).getTitle().toString());
		press(dlg, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(1).length);
		// sample list (1000): rows from names, caption and help from strings; Back answers empty
		DialogRequest.post(1000, new String[] { "r0", "r1" }, new String[] { "Caption", "Help" }, 1, 30);
		dlg = latest();
		assertEquals("Sample list dialog", shadowOf(dlg).getTitle().toString());
		assertEquals("Caption\nHelp", shadowOf(dlg).getMessage().toString());
		dlg.onBackPressed();
		AppStart.idle(60);
		assertEquals(3, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(2).length);
		// the main loop goes on after each dialog
		assertEquals(0, DialogHelper.openDialogs);
		// go to slide with too few strings: the app closes it while filling it, no list is shown
		DialogRequest.open(4000, DialogRequest.strings("T"));
		assertEquals(4, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(3).length);
		assertFalse(latest().isShowing());
		assertEquals(0, DialogHelper.openDialogs);
	}

	// dialog 6, value input
	static void postValueDialog(int type, int min, int max, String text) {
		DialogRequest.post(6, new String[] { "Value", "Enter:", "", text, "Between %d and %d", "Not a number" },
				new String[0], 1, type, min, max);
	}

	static AlertDialog enter(String text) {
		AlertDialog dlg = latest();
		setText(dlg, text);
		return dlg;
	}

	@Test
	public void valueDialogRepliesInRange() {
		AppStart.start();
		postValueDialog(2, 0, 100, "5");
		AlertDialog dlg = latest();
		assertEquals("Value", shadowOf(dlg).getTitle().toString());
		assertEquals("5", views(dlg, EditText.class).get(0).getText().toString());
		enter("42");
		assertFalse(dlg.isShowing());
		assertArrayEquals(new byte[] { 1, 42, 0, 0, 0 }, EngineMailbox.received(12).get(0));
		assertEquals(1, EngineMailbox.received(12).size());
	}

	@Test
	public void valueDialogRangeAndFormatRules() {
		AppStart.start();
		// out of range: an error box, the dialog stays, nothing is sent; the bounds are inclusive
		postValueDialog(1, 0, 100, "");
		AlertDialog dlg = enter("101");
		AlertDialog error = latest();
		assertTrue(dlg.isShowing());
		assertEquals("Between 0 and 100", shadowOf(error).getMessage().toString());
		error.dismiss();
		setText(dlg, "x");
		assertEquals("Not a number", shadowOf(latest()).getMessage().toString());
		latest().dismiss();
		assertEquals(0, EngineMailbox.received(12).size());
		// type 1 takes a trailing '%'
		setText(dlg, "100%");
		assertArrayEquals(new byte[] { 1, 100, 0, 0, 0 }, EngineMailbox.received(12).get(0));
		// type 3: text as UTF-16LE with a leading 1 and a terminating zero
		postValueDialog(3, 0, 0, "");
		enter("ab");
		assertArrayEquals(new byte[] { 1, 'a', 0, 'b', 0, 0, 0 }, EngineMailbox.received(12).get(1));
		// type 4: a length, in twips (567 per cm without the US locale)
		DialogHelper.inchUnits = false;
		postValueDialog(4, 0, 5670, "");
		enter("2 cm");
		assertArrayEquals(join(new byte[] { 1 }, AppStart.dwords(1134)), EngineMailbox.received(12).get(2));
		// Cancel answers empty
		postValueDialog(2, 0, 9, "");
		press(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, EngineMailbox.received(12).get(3).length);
		assertEquals(4, EngineMailbox.received(12).size());
	}

	static void setText(AlertDialog dlg, String text) {
		views(dlg, EditText.class).get(0).setText(text);
		press(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	// dialog 6, list choice
	static void postListDialog(int rule) {
		DialogRequest.post(6, new String[] { "Choose", "", "", "", "", "" }, new String[] { "a", "b", "c" }, 0, rule, 0, 0);
	}

	@Test
	public void listChoiceRepliesWithTheRowAndItsRules() {
		AppStart.start();
		postListDialog(0);
		AlertDialog dlg = latest();
		assertEquals("Choose", shadowOf(dlg).getTitle().toString());
		pickRow(dlg, 2);
		assertFalse(dlg.isShowing());
		assertArrayEquals(new byte[] { 0, 2, 0, 0, 0 }, EngineMailbox.received(12).get(0));
		// a positive rule refuses the last row: the list is shown again, nothing is sent
		postListDialog(1);
		dlg = latest();
		pickRow(dlg, 2);
		assertEquals(1, EngineMailbox.received(12).size());
		AlertDialog again = latest();
		assertTrue(again != dlg && again.isShowing());
		pickRow(again, 1);
		assertArrayEquals(new byte[] { 0, 1, 0, 0, 0 }, EngineMailbox.received(12).get(1));
		// a negative rule refuses the first row and answers the row minus one
		postListDialog(-1);
		pickRow(latest(), 2);
		assertArrayEquals(new byte[] { 0, 1, 0, 0, 0 }, EngineMailbox.received(12).get(2));
		// Back and the Menu key answer empty, once
		postListDialog(0);
		latest().onBackPressed();
		AppStart.idle(60);
		postListDialog(0);
		dlg = latest();
		dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppStart.idle(60);
		assertFalse(dlg.isShowing());
		assertEquals(5, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(3).length);
		assertEquals(0, EngineMailbox.received(12).get(4).length);
	}

	// wait dialog (command 54)
	@Test
	public void waitDialogShowsUpdatesHidesAndCancels() {
		Presentations app = AppStart.start();
		// show: mode 0, progress 10, cancelable, title, no text (the wait text, before command 41 its default)
		AppStart.post(54, join(new byte[] { 0, 10, 1, 0 }, AppStart.dwords(utf16("Saving").length), utf16("Saving"), AppStart.dwords(0)));
		ProgressDialog wait = (ProgressDialog) latest();
		assertTrue(wait.isShowing());
		assertEquals("Please wait...", shadowOf(wait).getMessage().toString());
		// it shows the app icon
		ImageView icon = wait.findViewById(android.R.id.icon);
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.icon)));
		AppStart.post(54, new byte[] { 1, 60, 0, 0 });
		assertEquals(60, wait.getProgress());
		AppStart.post(54, new byte[] { 2, 0, 0, 0 });
		assertFalse(wait.isShowing());
		assertEquals(0, EngineMailbox.received(35).size());
		AppStart.post(54, join(new byte[] { 0, 10, 1, 0 }, AppStart.dwords(0), AppStart.dwords(0)));
		wait = (ProgressDialog) latest();
		wait.onBackPressed();
		AppStart.idle(60);
		assertEquals(1, EngineMailbox.received(35).size());
	}

	// localised strings (command 41)
	@Test
	public void uiStringsLandWhereTheDialogsReadThem() {
		AppStart.start();
		byte[] strings = new byte[0];
		for (int i = 0; i < 16; i++)
			strings = join(strings, DialogRequest.utf16z(i == 5 ? "&Okay" : "S" + i));
		AppStart.post(41, strings);
		// slot 5 is the OK button (its mnemonic '&' dropped), slot 13 the wait text
		assertEquals("S13", DialogHelper.extraLabel);
		assertEquals("S2", DialogHelper.terminateMessage);
		postMessageBox(0, "t", "x");
		assertEquals("Okay", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		latest().dismiss();
		AppStart.post(47, join(AppStart.dwords(0, 2, 0), utf16("x")));
		assertEquals("Okay", latest().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		latest().dismiss();
	}

}
