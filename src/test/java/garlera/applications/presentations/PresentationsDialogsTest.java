/*
 * Drives each presentation dialog through the app's message path and checks the engine reply.
 * DialogRequest.open delivers a dialog id with its input, either a string list from strings or a
 * mixed block from block. The test then types or clicks through the dialog's views and reads the
 * replies the engine got on libIO 12. The @Before method starts the app for every test, and the
 * replies pile up in EngineMailbox for the whole test. That is why tests reset the mailbox between
 * cases: replyStrings insists on exactly one reply. The last test also runs a loopback HTTP server
 * so a dictionary download can be watched while it is halfway done.
 */
package garlera.applications.presentations;

import static garlera.applications.presentations.DialogRequest.block;
import static garlera.applications.presentations.DialogRequest.latest;
import static garlera.applications.presentations.DialogRequest.message;
import static garlera.applications.presentations.DialogRequest.open;
import static garlera.applications.presentations.DialogRequest.strings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.filemanager.StringList;
import garlera.engine.EngineMailbox;

/** The presentation dialogs (command 52, ids over 999), from the engine's message to its reply. */
@RunWith(RobolectricTestRunner.class)
public class PresentationsDialogsTest {

	/**
	 * Holds the dictionary directory that the Options tests hand to the dialog, so downloaded
	 * files land in a fresh folder for each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void start() {
		// Every test expects a running app before it posts a dialog, and each starts with no
		// replies counted.
		AppStart.start();
	}

	@Test
	public void editCommentRepliesTheEditedComment() {
		// Input is the title, two label/value pairs, the current comment and the two button
		// labels; the reply carries only the edited comment.
		AlertDialog dlg = open(4001, strings("Comment", "Author:", "Ann", "Date:", "1.1.2025", "old text", "OK", "Cancel"));
		assertEquals("Ann", text(dlg, R.id.CommentValueAuthor));
		assertEquals("old text", text(dlg, R.id.CommentEditText));
		((EditText) dlg.findViewById(R.id.CommentEditText)).setText("new text");
		click(dlg, R.id.ButtonOk);
		assertEquals(List.of("new text"), replyStrings());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void aDialogAfterAListPickStillReplies() {
		// Picking a row answers the list dialog; the reset drops that answer so the comment
		// dialog's reply is the only one counted.
		MessagesDialogsTest.pickRow(open(4000, strings("Go to slide", "0", "3", "One", "Two", "Three")), 1);
		EngineMailbox.reset();
		AlertDialog dlg = open(4001, strings("Comment", "Author:", "Ann", "Date:", "1.1.2025", "old text", "OK", "Cancel"));
		click(dlg, R.id.ButtonOk);
		// The text was left untouched, so the original comment comes back unchanged.
		assertEquals(List.of("old text"), replyStrings());
	}

	@Test
	public void userInfoRepliesAuthorAndInitials() {
		AlertDialog dlg = open(4002, strings("User", "Author:", "Ann", "Initials:", "A", "OK", "Cancel"));
		assertEquals("Author:", text(dlg, R.id.CommentAuthorityLabel));
		((EditText) dlg.findViewById(R.id.CommentInitialsEditText)).setText("AB");
		click(dlg, R.id.ButtonOk);
		assertEquals(List.of("Ann", "AB"), replyStrings());
	}

	@Test
	public void insertSlideRepliesThePickedLayout() {
		// The "2" preselects layout 2, shown by its image being fully opaque.
		AlertDialog dlg = open(4004, strings("Insert slide", "2", "OK", "Cancel"));
		ImageView preselected = dlg.findViewById(R.id.ImageViewSlideLayout2);
		assertEquals(1f, preselected.getAlpha(), 0f);
		// A layout click only moves the selection: the dialog stays and nothing is sent until OK.
		click(dlg, R.id.ImageViewSlideLayout7);
		assertTrue(dlg.isShowing());
		assertTrue(replies().isEmpty());
		click(dlg, R.id.ButtonOk);
		assertEquals(List.of("7"), replyStrings());
	}

	@Test
	public void searchOptionsReplyFindReplaceAndFlags() {
		// After the find and replace label/value pairs and an empty entry come the two check
		// boxes, each a label followed by "0" or "1", then the button labels.
		AlertDialog dlg = open(4006, strings("Find", "Find:", "cat", "Replace:", "dog", "", "Case", "0", "Whole word", "1", "Search", "Cancel"));
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.SearchReplaceView).getVisibility());
		((EditText) dlg.findViewById(R.id.SearchSearchValue)).setText("mouse");
		((CheckBox) dlg.findViewById(R.id.SearchCaseSensitiveEnabled)).setChecked(true);
		click(dlg, R.id.ButtonOk);
		// Reply order is find text, replace text, case flag and whole word flag; case was ticked
		// here and whole word kept its initial "1".
		assertEquals(List.of("mouse", "dog", "1", "1"), replyStrings());
	}

	@Test
	public void searchRepeatBarRepliesThePressedButton() {
		// With four strings all of search, cancel, replace and replace all are offered; the reply
		// is the pressed button's label.
		AlertDialog dlg = open(4007, strings("Search", "Cancel", "Replace", "Replace all"));
		click(dlg, R.id.ButtonSearchRepeatReplace);
		assertEquals(List.of("Replace"), replyStrings());
		EngineMailbox.reset();
		// with two strings only search and cancel are offered
		dlg = open(4007, strings("Search", "Cancel"));
		assertEquals(View.GONE, dlg.findViewById(R.id.ButtonSearchRepeatReplaceall).getVisibility());
		click(dlg, R.id.ButtonSearchRepeatSearch);
		assertEquals(List.of("Search"), replyStrings());
	}

	@Test
	public void paragraphRepliesLengthsInTwipsWithinTheirBounds() {
		String[] names = { "Paragraph", "Alignment:", "Left", "Right", "Centre", "Justified", "Left:", "Right:", "First line:",
				"Line spacing:", "Before:", "After:", "Hyphenation:", "Off", "On", "Auto", "Manual", "Between %d and %d" };
		// The ints are lengths in twips at 567 per cm, so the first value, 567, shows as "1 cm"
		// and the bound 5670 shows as 10 cm in the range message.
		AlertDialog dlg = open(4008, block(names, new String[0], 567, 0, 5670, 0, 0, 5670, 0, -5670, 5670, 150, 255, 0, 0, 2835,
				283, 0, 2835, 2));
		assertEquals("1 cm", text(dlg, R.id.EditLeft));
		assertEquals("1.5", ((Spinner) dlg.findViewById(R.id.ComboLineSpace)).getSelectedItem());
		assertEquals(0, ((Spinner) dlg.findViewById(R.id.ComboAlignment)).getSelectedItemPosition());
		// a left indent beyond 10 cm is refused with the range, and the dialog stays open
		((EditText) dlg.findViewById(R.id.EditLeft)).setText("20 cm");
		click(dlg, R.id.ButtonOk);
		assertTrue(replies().isEmpty());
		assertTrue(dlg.isShowing());
		assertEquals("Between 0 cm and 10 cm", message());
		((EditText) dlg.findViewById(R.id.EditLeft)).setText("2 cm");
		((Spinner) dlg.findViewById(R.id.ComboAlignment)).setSelection(3);
		click(dlg, R.id.ButtonOk);
		// Reply is 23 bytes: five little-endian ints (20 bytes) then three single bytes. 2 cm
		// gives 2 × 567 = 1134, and the alignment set to position 3 returns as the middle byte.
		ByteBuffer reply = ByteBuffer.wrap(replies().get(0)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(23, reply.capacity());
		assertEquals(List.of(1134, 0, 0, 0, 283), List.of(reply.getInt(), reply.getInt(), reply.getInt(), reply.getInt(), reply.getInt()));
		assertEquals(List.of((byte) 1, (byte) 3, (byte) 2), List.of(reply.get(), reply.get(), reply.get()));
	}

	@Test
	public void tabsSetClearClearAllAndOk() {
		// The list starts with two tab stops, and the range message shows 0 to 20 cm, which is
		// 11340 twips.
		AlertDialog dlg = open(4009, block(new String[] { "Tabs", "Set", "Clear", "Clear all", "Between %d and %d" }, new String[0],
				2, 567, 0, 11340, 1134, 567));
		ListView list = dlg.findViewById(R.id.ListViewTabs);
		EditText edit = dlg.findViewById(R.id.EditTabs);
		assertEquals(2, list.getAdapter().getCount());
		click(dlg, R.id.ButtonClearAll);
		assertEquals(0, list.getAdapter().getCount());
		edit.setText("3 cm");
		// 3 cm and then 5 cm are added, so the list holds two stops before the refused 30 cm.
		click(dlg, R.id.ButtonSet);
		edit.setText("5 cm");
		click(dlg, R.id.ButtonSet);
		edit.setText("30 cm");// beyond the maximum: refused
		click(dlg, R.id.ButtonSet);
		assertEquals("Between 0 cm and 20 cm", message());
		edit.setText("3 cm");
		// Clear removes the stop matching the typed 3 cm, leaving only the 5 cm stop.
		click(dlg, R.id.ButtonClear);
		assertEquals(1, list.getAdapter().getCount());
		click(dlg, R.id.ButtonOk);
		// Reply is the stop count, then each stop in twips: 5 cm × 567 = 2835.
		assertArrayEquals(AppStart.dwords(1, 2835), replies().get(0));
	}

	@Test
	public void newTableRepliesColumnsAndRowsAndWaitsForBoth() {
		AlertDialog dlg = open(4010, strings("Table", "Rows:", "Columns:", "OK", "Cancel"));
		((EditText) dlg.findViewById(R.id.EditColumns)).setText("4");
		// With rows still empty, OK neither closes the dialog nor answers.
		click(dlg, R.id.ButtonOk);
		assertTrue(dlg.isShowing());
		assertTrue(replies().isEmpty());
		((EditText) dlg.findViewById(R.id.EditRows)).setText("3");
		click(dlg, R.id.ButtonOk);
		// Columns come before rows in the reply.
		assertEquals(List.of("4", "3"), replyStrings());
	}

	@Test
	public void pageSetupPaperOrientationCustomSizeAndOnScreenShow() {
		String[] names = { "Page setup", "Orientation:", "Paper:", "Width:", "Height:", "On-screen show", "", "Custom", "Portrait",
				"Landscape", "Custom size", "Paper size:" };
		// 11906 × 16838 twips is 21.0 × 29.7 cm, which the dialog matches to A4 in portrait.
		AlertDialog dlg = open(4011, block(names, new String[0], 1, 11906, 16838));
		Spinner paper = dlg.findViewById(R.id.spinnerPaper);
		EditText width = dlg.findViewById(R.id.editWidth), height = dlg.findViewById(R.id.editHeight);
		assertEquals("A4", paper.getSelectedItem());
		RadioButton portrait = dlg.findViewById(R.id.radioPortrait);
		assertTrue(portrait.isChecked());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.layoutUserDefine).getVisibility());
		// the two orientations share the row
		View landscape = dlg.findViewById(R.id.radioLandscape);
		assertTrue(landscape.getWidth() > 0);
		// Both radio buttons have a real width and are equal within one pixel, so neither is
		// squeezed out of the shared row.
		assertEquals(portrait.getWidth(), landscape.getWidth(), 1);
		// a paper from the list fills in its size; landscape swaps the fields
		paper.setSelection(3);
		AppStart.idle(100);
		assertEquals("21.59 cm", width.getText().toString());
		assertEquals("27.94 cm", height.getText().toString());
		click(dlg, R.id.radioLandscape);
		assertEquals("27.94 cm", width.getText().toString());
		// a typed size that no paper has selects the custom entry and keeps the typed values
		width.setText("30 cm");
		// The key-up event makes the dialog re-read the field after the text is set; 30 cm matches
		// no listed paper.
		width.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		AppStart.idle(100);
		assertEquals("Custom", paper.getSelectedItem());
		assertEquals("30 cm", width.getText().toString());
		// an empty field names itself and the dialog stays open
		height.setText("");
		click(dlg, R.id.ButtonOk);
		// The error message is just the empty field's label.
		assertEquals("Height:", message());
		assertTrue(replies().isEmpty());
		height.setText("20 cm");
		click(dlg, R.id.ButtonOk);
		// The last two values are width and height in twips: 30 cm × 567 = 17010 and 20 cm × 567 =
		// 11340.
		assertEquals(List.of("0", "2", "17010", "11340"), replyStrings());
		EngineMailbox.reset();
		// on-screen show hides the custom part and replies "1" alone
		dlg = open(4011, block(names, new String[0], 0, 14400, 10800));
		assertEquals(View.GONE, dlg.findViewById(R.id.layoutUserDefine).getVisibility());
		click(dlg, R.id.ButtonOk);
		assertEquals(List.of("1"), replyStrings());
	}

	@Test
	public void saveImageKeepsTheRatioAndChecksTheRange() {
		// The leading "1" checks the Selected radio, 800 and 600 set the aspect ratio, and 100 and
		// 2000 are the allowed bounds used in the message.
		AlertDialog dlg = open(4013, strings("1", "800", "600", "100", "2000", "Save as image", "Save:", "Current", "Selected", "All",
				"Size", "Width:", "Height:", "px", "Allowed: "));
		assertTrue(((RadioButton) dlg.findViewById(R.id.radioSelected)).isChecked());
		EditText width = dlg.findViewById(R.id.EditWidth), height = dlg.findViewById(R.id.EditHeight);
		width.setText("1600");
		width.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		// Height follows the ratio: 1600 × 600 / 800 = 1200; likewise a height of 3000 gives a
		// width of 4000.
		assertEquals("1200", height.getText().toString());
		height.setText("3000");
		height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		assertEquals("4000", width.getText().toString());
		// a number past int range leaves the other field as it is
		width.setText("99999999999");
		width.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9));
		assertEquals("3000", height.getText().toString());
		height.setText("99999999999");
		height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9));
		// The typed width stays as it is even though it cannot be parsed as an int.
		assertEquals("99999999999", width.getText().toString());
		// 99999999999 is outside the allowed range, so OK shows the bounds and sends nothing.
		click(dlg, R.id.ButtonOk);
		assertEquals("Allowed: 2000 - 100", message());// -------- label 14, entry 4, " - ", entry 3
		assertTrue(replies().isEmpty());
		width.setText("400");
		width.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		click(dlg, R.id.radioAll);
		click(dlg, R.id.ButtonOk);
		// A width of 400 gives a height of 300, and the All radio replies as "2" ahead of the
		// size.
		assertEquals(List.of("2", "400", "300"), replyStrings());
	}

	@Test
	public void setUpShowModesWithTheKioskDelayCheck() {
		String[] names = { "Set up show", "None", "Mouse", "Kiosk", "Delay: ", "seconds", "The delay must be positive." };
		// Show mode 2 is kiosk, the only mode here where the delay field is enabled.
		AlertDialog dlg = open(4014, block(names, new String[0], 2, 5));
		EditText delay = dlg.findViewById(R.id.editTextDelay);
		assertTrue(delay.isEnabled());
		delay.setText("0");
		click(dlg, R.id.ButtonOk);
		// The message is the error text, a line break, then the delay label without its trailing
		// ": ".
		assertEquals("The delay must be positive.\nDelay", message());
		assertTrue(replies().isEmpty());
		delay.setText("7");
		click(dlg, R.id.ButtonOk);
		// Kiosk mode replies the mode and then the delay; the mouse mode below replies the mode
		// alone.
		assertEquals(List.of("2", "7"), replyStrings());
		EngineMailbox.reset();
		dlg = open(4014, block(names, new String[0], 0, 5));
		assertFalse(((EditText) dlg.findViewById(R.id.editTextDelay)).isEnabled());
		click(dlg, R.id.radioMouse);
		click(dlg, R.id.ButtonOk);
		assertEquals(List.of("1"), replyStrings());
	}

	@Test
	public void objectNameRepliesTheNewName() {
		AlertDialog dlg = open(6000, strings("Name", "Object:", "Rectangle 1", "Name:", "Shape", "6", "OK", "Cancel"));
		assertEquals("Rectangle 1", text(dlg, R.id.HelpNameValue));
		EditText name = dlg.findViewById(R.id.NewNameEdit);
		name.setText("Diagram");// the size 6 allows 5 characters
		assertEquals("Diagr", name.getText().toString());
		click(dlg, R.id.ButtonOk);
		assertEquals(List.of("Diagr"), replyStrings());
	}

	@Test
	public void cancelAndShortDataCloseWithAnEmptyReply() {
		// cancel through the dialog's own click handler and through the cancel listeners
		AlertDialog dlg = open(4001, strings("Comment", "Author:", "Ann", "Date:", "today", "text", "OK", "Cancel"));
		click(dlg, R.id.ButtonCancel);
		assertFalse(dlg.isShowing());
		dlg = open(4009, block(new String[] { "Tabs", "Set", "Clear", "Clear all", "%d %d" }, new String[0], 0, 0, 0, 100));
		click(dlg, R.id.ButtonCancel);
		dlg = open(4014, block(new String[] { "Show", "None", "Mouse", "Kiosk", "Delay:", "s", "!" }, new String[0], 0, 1));
		click(dlg, R.id.ButtonCancel);
		// too few strings, and an id no dialog owns
		open(4002, strings("User", "Author:"));
		open(4003, strings("x"));
		assertEquals(5, replies().size());
		for (byte[] reply : replies())
			assertEquals(0, reply.length);
	}

	@Test
	public void optionsReplyEverySettingAndCheckTheAutosaveRange() {
		// The trailing "#1" selects the second spelling entry; the dialog opens with four tabs,
		// the second one current, and German selected as language.
		AlertDialog dlg = open(4005, options(tmp.getRoot() + "/", "http://localhost/", "#1"));
		TabHost tabs = dlg.findViewById(R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(1, tabs.getCurrentTab());
		assertEquals("Deutsch", ((Spinner) dlg.findViewById(R.id.ComboLang)).getSelectedItem());
		assertTrue(dlg.findViewById(R.id.editTextDelay).isEnabled());// kiosk mode
		EditText seconds = dlg.findViewById(R.id.EditAutoSave);
		seconds.setText("500");
		click(dlg, R.id.ButtonOk);
		// 500 seconds is outside the autosave range, so the dialog shows "1 - 100", stays open and
		// sends nothing.
		assertEquals("1 - 100", message());
		assertTrue(dlg.isShowing());
		assertTrue(replies().isEmpty());
		seconds.setText("10");
		((EditText) dlg.findViewById(R.id.EditFirstName)).setText("Bob");
		click(dlg, R.id.radioMouse);
		tabs.setCurrentTab(3);
		click(dlg, R.id.ButtonOk);
		// One reply lists every setting as a string, starting with the edited first name and the
		// initials.
		assertEquals(List.of("Bob", "AB", "1", "10", "0", "1", "1", "1", "/fonts", "1", "0", "1", "1", "5", "3"), replyStrings());
	}

	@Test
	public void dictionaryDownloadShowsProgressThenRepliesTheOptionsOrShowsTheError() throws Exception {
		// The server sends the first 1024 of these 2048 bytes, then waits on the latch, so the
		// test can see the button mid-download.
		byte[] dictionary = new byte[2048];
		Arrays.fill(dictionary, (byte) 'w');
		CountDownLatch secondHalf = new CountDownLatch(1);
		// Port 0 lets the system pick a free loopback port; the URL is built from the address
		// actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/dict/d16.dic", exchange -> {
			// The full length is announced up front, so the client knows the total size while only
			// half has arrived.
			exchange.sendResponseHeaders(200, dictionary.length);
			exchange.getResponseBody().write(dictionary, 0, 1024);
			exchange.getResponseBody().flush();
			try {
				// The wait is bounded, so a test that never counts down cannot hang the server
				// thread for long.
				secondHalf.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.getResponseBody().write(dictionary, 1024, 1024);
			exchange.close();
		});
		server.start();
		try {
			String dir = tmp.getRoot() + "/";
			for (int i = 1; i <= 15; i++)// d16 and d17 are missing; d17 is not on the server either
				tmp.newFile(String.format("d%02d.dic", i));
			String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/dict/";
			AlertDialog dlg = open(4005, options(dir, base, "#1"));
			Button add = dlg.findViewById(R.id.buttonAddDictionary);
			assertTrue(add.isEnabled());
			click(dlg, R.id.buttonAddDictionary);
			AlertDialog chooser = latest();
			// Only d16 and d17 lack a local file, so the chooser offers two rows, with Dict 16
			// first.
			assertEquals(2, chooser.getListView().getCount());
			assertEquals("Dict 16", chooser.getListView().getItemAtPosition(0));
			chooser.getListView().performItemClick(null, 0, 0);
			chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// idleUntil runs the main loop until the button switches to its loading text, which
			// shows the download has started.
			DialogRequest.idleUntil(() -> add.getText().toString().startsWith("Loading "));
			assertTrue(add.getText().toString().matches("Loading \\d+%"));
			assertFalse(add.isEnabled());
			// Releases the server thread so it sends the second half and closes the response.
			secondHalf.countDown();
			// The finished download ends in the Options reply, which also closes the dialog.
			DialogRequest.idleUntil(() -> !replies().isEmpty());
			assertArrayEquals(dictionary, Files.readAllBytes(new File(dir, "d16.dic").toPath()));
			assertEquals("Add dictionary", add.getText().toString());
			assertFalse(dlg.isShowing());
			// the Options reply, prefixed 32768
			ByteBuffer reply = ByteBuffer.wrap(replies().get(0)).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(32768, reply.getInt());
			assertEquals(15, reply.getInt());

			// next time the new dictionary is the spelling choice; a failed download shows its error
			EngineMailbox.reset();
			dlg = open(4005, options(dir, base, "fr", "#0"));
			assertEquals("fr", ((Spinner) dlg.findViewById(R.id.ComboSpell)).getSelectedItem());
			click(dlg, R.id.buttonAddDictionary);
			chooser = latest();
			// With d16 now on disk, only Dict 17 remains to offer.
			assertEquals(1, chooser.getListView().getCount());
			chooser.getListView().performItemClick(null, 0, 0);
			chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AlertDialog shown = chooser;
			// The download fails on the server side; the test waits until a new dialog replaces
			// the chooser as the latest one.
			DialogRequest.idleUntil(() -> latest() != shown);
			AlertDialog error = latest();
			assertEquals("Download failed", shadowOf(error).getTitle().toString());
			assertTrue(shadowOf(error).getMessage().toString().contains("d17.dic"));
			assertFalse(new File(dir, "d17.dic").exists());// no empty file passes for the dictionary
			assertTrue(add.isEnabled());
			assertTrue(dlg.isShowing());
			assertTrue(replies().isEmpty());
		} finally {
			// Stopping in finally frees the port and the handler thread even if an assertion
			// fails.
			server.stop(0);
		}
	}

	// helpers: the engine's data formats

	/** The Options dialog's input; the spelling list ends with "#" and the selected index. */
	static byte[] options(String dictionaryDir, String dictionaryUrl, String... moreSpelling) {
		// Input order is an empty entry, two placeholders, author and initials pairs, autosave and
		// flag settings, a language list ending "#1", fonts, default type and then the start of
		// the spelling list.
		List<String> s = new ArrayList<>(List.of("", "x", "y", "Author:", "Ann", "Initials:", "AB", "Autosave", "Save every", "1",
				"Seconds:", "10", "Open keyboard", "0", "OpenGL", "1", "Backup", "0", "Scroll handle", "1", "Language:", "English",
				"Deutsch", "#1", "Fonts:", "/fonts", "Default type:", "2", "PRD", "PPT", "1", "Spelling:", "de", "en"));
		s.addAll(List.of(moreSpelling));
		// The download labels, then the directory the dictionaries are checked in and saved to.
		s.addAll(List.of("Add dictionary", "Download", "Loading ", "Add dictionary", "Download failed", dictionaryDir));
		// Seventeen entries, each a display name and its URL under the given base, for example
		// "Dict 16" and base + "d16.dic".
		for (int i = 1; i <= 17; i++)
			s.addAll(List.of(String.format("Dict %02d", i), dictionaryUrl + String.format("d%02d.dic", i)));
		// Tab labels, show mode labels and the remaining settings close the block.
		s.addAll(List.of("User", "Saving", "Language", "System", "User", "Format", "Saving", "Language", "Fonts", "System", "Setting",
				"None", "Mouse", "Kiosk", "Delay:", "s", "Choose a mode", "2", "5", "1"));
		return strings(s.toArray(new String[0]));
	}

	static void click(AlertDialog dlg, int id) {
		// The idle lets work posted by the click run before the test inspects views or replies.
		dlg.findViewById(id).performClick();
		AppStart.idle(100);
	}

	static String text(AlertDialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	/** The dialog replies (libIO 12) the engine received. */
	static List<byte[]> replies() {
		return EngineMailbox.received(12);
	}

	/** The one reply, read as a string list. */
	static List<String> replyStrings() {
		assertEquals(1, replies().size());
		// The reply is split on zero bytes into the strings the dialog sent.
		return new StringList(replies().get(0), (byte) 0).getStrings();
	}
}
