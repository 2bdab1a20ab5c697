/*
 * Opens each editing dialog the way the engine asks for it, by posting command 52 with a DataBlock
 * from DialogRequest.block, then works its views as a user would and checks the libIO 12 reply
 * bytes or strings. OK either sends a reply and closes the dialog, or shows a message and keeps
 * the dialog open with no reply. Cancel sends an empty reply. Every test starts from
 * AppStart.start, so the statics are reset. reply() here asserts exactly one reply and then clears
 * the mailbox, so a test can check a second reply on its own. The strip editor tests first build
 * the real strips with commands 79, 80 and 57, because saving writes into them.
 */
package garlera.applications.presentations;

import static garlera.applications.presentations.DialogRequest.block;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.allmakers.ColorButtonClass;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.DialogTypes;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.StripBarClass;
import garlera.applications.filemanager.StringList;
import garlera.engine.EngineMailbox;

/** Dialogs 12 (strip editor), 30 (format), 31 (export), 32 (report) and 33 (size) from command 52. */
@RunWith(RobolectricTestRunner.class)
public class EditDialogsTest {

	@Test
	public void formatDialogSendsItsFourteenBytes() {
		AppStart.start();
		// The checked and mixed values are bit sets with Bold 1, Italic 2, Super 4, Sub 8 and
		// Strike 0x20, so 5 is Bold plus Super and 0x22 is Italic plus Strike.
		AlertDialog dlg = open(DialogTypes.FORMAT, block(
				strings("Format", "Bold", "Italic", "Super", "Sub", "Under", "Strike", "Caps", "Text", "Back", "None"),
				strings("Arial", "Times", "10", "12", "", "Left", "Center", "Plain", "Shadow", "Black", "Red"),
				2, 3, 2, 2, 2, /* selections */ 1, 2, 1, 0, /* checked: Bold, Super */ 5, /* mixed: Italic, Strike */ 0x22,
				/* colours */ 0x8000, 2, /* fontSizes */ 2, 10, 12, /* rgb */ 0, 0, 0, 255, 0, 0));
		List<ColorButtonClass> colours = DialogRequest.views(dlg, ColorButtonClass.class);
		// Each colour button shows its own caption above the bracketed colour name, and "[---]"
		// stands for the value 0x8000.
		assertEquals("Text\n[---]", colours.get(0).getText().toString());
		assertEquals("Back\n[Red]", colours.get(1).getText().toString());
		List<Spinner> spinners = DialogRequest.views(dlg, Spinner.class);
		// The second spinner lists the two font sizes, so index 1 picks 12, which is the 12 in the
		// reply.
		spinners.get(1).setSelection(1);
		List<CheckBox> boxes = DialogRequest.views(dlg, CheckBox.class);
		boxes.get(1).setChecked(true);
		boxes.get(3).setChecked(true);// -------- Sub unchecks Super
		assertFalse(boxes.get(2).isChecked());
		ok(dlg);
		// Traced: the flags byte 1|2|8 is the starting Bold, plus the Italic checked here, plus
		// Sub, which replaced Super. The mixed byte falls from 0x22 to 0x20 because Italic now has
		// a definite state.
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 12, 1, 1 | 2 | 8, (byte) 255, 2, 0x20, 0, 0, 0, 0 }, reply());
		assertFalse(dlg.isShowing());
		// -------- a colour button asks grid dialog 3 for the background colour
		colours.get(1).performClick();
		assertEquals("Back", shadowOf(DialogRequest.latest()).getTitle().toString());
		// -------- a pick shows the colour on the button under its own caption
		GridView grid = (GridView) shadowOf(DialogRequest.latest()).getView();
		// The grid item's view is built from the adapter, because performItemClick needs a view,
		// and position 1 is Black.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("Back\n[Black]", colours.get(1).getText().toString());
	}

	@Test
	public void exportOptionsSendTheCustomDelimiterAndTheFourthIndex() {
		AppStart.start();
		// exportBlock(2) gives four spinners: Delimiter with 5 entries, Quote with 3, Rows with 3
		// and Encoding with 2.
		AlertDialog dlg = open(DialogTypes.EXPORT, exportBlock(2));
		List<Spinner> spinners = DialogRequest.views(dlg, Spinner.class);
		EditText custom = DialogRequest.views(dlg, EditText.class).get(0);
		assertEquals(View.GONE, custom.getVisibility());
		// Index 4 is "Other", the only delimiter that shows the custom field. The idle lets the
		// selection listener run before the visibility check.
		spinners.get(0).setSelection(4);
		AppStart.idle(100);
		assertEquals(View.VISIBLE, custom.getVisibility());
		custom.setText("|");
		spinners.get(1).setSelection(2);
		spinners.get(2).setSelection(1);
		spinners.get(3).setSelection(1);
		ok(dlg);
		// The custom text replaces the delimiter name. Quote index 2 and Rows index 1 are sent as
		// their texts, '"' and "LF", while the fourth list is sent as its index "1".
		assertEquals(Arrays.asList("|", "\"", "LF", "1"), replyList());
	}

	@Test
	public void exportWithoutFourthListSendsAnEmptyIndexAndCancelSendsNothing() {
		AppStart.start();
		AlertDialog dlg = open(DialogTypes.EXPORT, exportBlock(0));
		// With a fourth count of 0, no fourth spinner is built, and the reply's fourth entry stays
		// empty.
		assertEquals(3, DialogRequest.views(dlg, Spinner.class).size());
		ok(dlg);
		assertEquals(Arrays.asList("\t", "", "RF", ""), replyList());
		dlg = open(DialogTypes.EXPORT, exportBlock(0));
		DialogRequest.press(dlg, DialogInterface.BUTTON_NEGATIVE);
		// reply() cleared the mailbox after the first OK, so this reply is the cancel's, with
		// length 0.
		assertEquals(0, reply().length);
	}

	@Test
	public void reportAsksBeforeReplacingAnExistingFile() throws Exception {
		AppStart.start();
		// createTempFile makes the file exist, which is what makes OK ask before replacing it.
		File file = File.createTempFile("report", ".txt");
		AlertDialog dlg = open(DialogTypes.REPORT, reportBlock(file.getPath()));
		ok(dlg);
		AlertDialog ask = DialogRequest.latest();
		assertNotSame(dlg, ask);
		// "Replace it?" is the block's sixth string, and the path is its fifth.
		assertEquals("Replace it?", DialogRequest.message());
		DialogRequest.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dlg.isShowing());
		// Declining the question keeps the report dialog open and sends nothing, so the second OK
		// below asks again.
		assertEquals(0, EngineMailbox.received(12).size());
		ok(dlg);
		DialogRequest.press(DialogRequest.latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(file.getPath(), "Report", "html", "all"), replyList());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void reportToANewFileGoesOnDirectly() {
		AppStart.start();
		// The file name is chosen not to exist, so OK sends the reply without asking first.
		String path = new File(System.getProperty("java.io.tmpdir"), "no-such-report.txt").getPath();
		AlertDialog dlg = open(DialogTypes.REPORT, reportBlock(path));
		ok(dlg);
		assertEquals(path, replyList().get(0));
		assertFalse(dlg.isShowing());
	}

	@Test
	public void sizeDialogKeepsTheRatioAndSendsLengthsAndAngle() {
		AppStart.start();
		// inchUnits is a static, so it is set before the dialog is built and its fields are filled
		// in cm.
		DialogHelper.inchUnits = false;// -------- lengths in cm (567 per cm)
		AlertDialog dlg = open(DialogTypes.SIZE, sizeBlock());
		List<EditText> edits = DialogRequest.views(dlg, EditText.class);// -------- h %, h length, w %, w length, angle
		assertEquals("10 cm", edits.get(1).getText().toString());
		edits.get(0).setText("50");
		// With the ratio kept, 50 % of the 10 cm height gives 5 cm, and the width percentage
		// follows to 50. The width length stays 10 cm because 50 % of 20 cm is 10 cm.
		assertEquals("5 cm", edits.get(1).getText().toString());
		assertEquals("50", edits.get(2).getText().toString());
		assertEquals("10 cm", edits.get(3).getText().toString());
		edits.get(3).setText("4 cm");// -------- the width length drives both sides
		// 4 cm out of the 20 cm width is 20 %, and the same 20 % of the 10 cm height gives 2 cm.
		assertEquals("20", edits.get(2).getText().toString());
		assertEquals("2 cm", edits.get(1).getText().toString());
		edits.get(4).setText("90");
		ok(dlg);
		// The lengths go back in units of 567 per cm: 2 cm is 1134 and 4 cm is 2268.
		assertEquals(Arrays.asList("1", "" + 2 * 567, "" + 4 * 567, "90"), replyList());
	}

	@Test
	public void sizeDialogNamesTheRangeOfAMissingOrWrongField() {
		AppStart.start();
		DialogHelper.inchUnits = false;
		AlertDialog dlg = open(DialogTypes.SIZE, sizeBlock());
		List<EditText> edits = DialogRequest.views(dlg, EditText.class);
		edits.get(1).setText("");
		ok(dlg);
		// Both an empty field and 30 cm, which is above the 20 cm maximum from sizeBlock, give the
		// same range message.
		assertEquals("Height: 0 - 20 cm", DialogRequest.message());
		edits.get(1).setText("30 cm");
		ok(dlg);
		assertEquals("Height: 0 - 20 cm", DialogRequest.message());
		edits.get(1).setText("3 cm");
		edits.get(4).setText("360");
		ok(dlg);
		// The angle range ends at 359, so 360 is refused even though the heights are now valid.
		assertEquals("Angle: 0 - 359", DialogRequest.message());
		assertTrue(dlg.isShowing());
		assertEquals(0, EngineMailbox.received(12).size());
	}

	@Test
	public void stripEditorAddsRemovesAndSavesIntoBothStrips() {
		AppStart.start();
		AlertDialog dlg = openStripEditor();
		StripBarClass preview = DialogRequest.views(dlg, StripBarClass.class).get(0);
		ListView list = DialogRequest.views(dlg, ListView.class).get(0);
		// The preview starts with the main strip's two buttons, 100 and 101. The list holds the
		// dialog's three command texts.
		assertEquals(2, preview.container.getChildCount());
		assertEquals(3, list.getAdapter().getCount());
		// List row 2 is picked before Add, so Add appends its button, 103, to the preview.
		list.performItemClick(list.getChildAt(2), 2, 2);
		button(dlg, "Add").performClick();
		assertEquals(3, preview.container.getChildCount());
		// A touch on preview child 1, button 101, marks it as the one Remove takes away.
		touch(preview.container.getChildAt(1));
		button(dlg, "Remove").performClick();
		assertEquals(2, preview.container.getChildCount());
		ok(dlg);
		// Main row 0 goes from {100, 101} to {100, 103}. Row 100 keeps {103}, and spareCount 7
		// passes through unchanged.
		assertArrayEquals(AppStart.dwords(7, 2, 0, 2, 100, 103, 100, 1, 103), reply());
		assertEquals(2, MainGarleRaClass.stripBarMain.container.getChildCount());
		assertEquals(1, MainGarleRaClass.stripBarChild.container.getChildCount());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void stripEditorResetReadsTheDefaultsAndCancelKeepsTheStrips() {
		AppStart.start();
		AlertDialog dlg = openStripEditor();
		StripBarClass preview = DialogRequest.views(dlg, StripBarClass.class).get(0);
		byte[] defaults = AppStart.dwords(9, 2, 0, 1, 103, 100, 1, 101);
		// Two answers to libIO 77, the length and then the bytes, are queued before the click,
		// because the Reset confirmation reads them. The defaults give row 0 {103} and row 100
		// {101}.
		EngineMailbox.answer(77, defaults.length, null);
		EngineMailbox.answer(77, 0, defaults);
		button(dlg, "Reset").performClick();
		AlertDialog ask = DialogRequest.latest();
		assertEquals("Reset the strip?", DialogRequest.message());
		DialogRequest.press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, preview.container.getChildCount());
		assertArrayEquals(new int[] { 103 }, DialogHelper.tableCopy[1]);// -------- only the shown row
		// Cancel after Reset sends an empty reply and leaves the real main strip with its two
		// buttons, so the reset only touched the dialog's copy.
		DialogRequest.press(dlg, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, reply().length);
		assertEquals(2, MainGarleRaClass.stripBarMain.container.getChildCount());
	}

	// helpers

	/**
	 * The strips from the engine: buttons [id, group, icon] 100 (opens the sub strip) and 101-103
	 * (commands), no lists or colours (command 79); spareCount 7, row 0 the main strip {100, 101},
	 * row 100 the sub strip {103} (command 80). The strip is shown and 100 tapped: both strips show.
	 */
	private static AlertDialog openStripEditor() {
		// The 79 payload has four buttons as [id, group, icon] and ends with 0, 0. Command 57 with
		// 1 shows the strip, and tapping 100 opens the sub strip, so both strips are on screen
		// before dialog 12 opens.
		AppStart.post(79, AppStart.dwords(4, 100, 0, 1, 101, 1, 10, 102, 1, 11, 103, 1, 12, 0, 0));
		AppStart.post(80, AppStart.dwords(7, 2, 0, 2, 100, 101, 100, 1, 103));
		AppStart.post(57, new byte[] { 1 });
		StripBarTest.tap(StripBarTest.button(MainGarleRaClass.stripBarMain, 100));
		// The values say how many list items follow (3), then give the list's button ids 101 to
		// 103 and a last 103.
		return open(12, block(strings("Strips", "Add", "Remove", "Reset", "Reset the strip?", "Main", "Second"),
				strings("One", "Two", "Three", "Three"), 3, 1, 101, 102, 103, 103));
	}

	private static byte[] exportBlock(int fourth) {
		// The entries are the Delimiter, Quote and Rows lists (11 texts) followed by up to two
		// Encoding texts. subList keeps as many of the last two as the fourth count says.
		List<String> entries = new ArrayList<>(Arrays.asList("Tab", "Comma", "Space", "Semicolon", "Other",
				"None", "'", "\"", "CRLF", "LF", "CR", "UTF-8", "UTF-16"));
		return block(strings("Export", "Delimiter", "Quote", "Rows", "Encoding"),
				entries.subList(0, 11 + fourth).toArray(new String[0]), 5, 3, 3, fourth, 0, 0, 0, 0);
	}

	private static byte[] reportBlock(String path) {
		// The fifth string holds the target path and the sixth the replace question. The last two,
		// "html" and "all", come back in the reply after the path and the fourth name.
		return block(strings("Write report", "", "", "Report"),
				strings("The report goes to:", "", "", "", path, "Replace it?", "html", "all"));
	}

	/** 10 x 20 cm at 100 %, at most 20 x 40 cm, angle 0, ratio kept. */
	private static byte[] sizeBlock() {
		// The values are lengths in 1/567 cm: height and width, their maxima, then the current
		// height and width, angle 0 and the ratio flag 1.
		return block(strings("Size", "Height", "Width", "Angle", "Keep ratio"), strings(),
				10 * 567, 20 * 567, 20 * 567, 40 * 567, 10 * 567, 20 * 567, 0, 1);
	}

	/**
	 * Lets a String array be passed inline inside the nested block calls.
	 */
	private static String[] strings(String... s) {
		return s;
	}

	private static AlertDialog open(int id, byte[] block) {
		AlertDialog dlg = DialogRequest.open(id, block);
		// Every helper-opened dialog must be showing, so a data block the dialog cannot read fails
		// here rather than later.
		assertTrue(dlg.isShowing());
		return dlg;
	}

	private static void ok(AlertDialog dlg) {
		DialogRequest.press(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	private static byte[] reply() {
		List<byte[]> replies = EngineMailbox.received(12);
		assertEquals(1, replies.size());
		// Clearing after the read lets a later reply in the same test be checked with the same
		// exactly-one rule.
		EngineMailbox.reset();
		return replies.get(0);
	}

	private static List<String> replyList() {
		// The reply is NUL-separated, which StringList splits with the separator byte 0.
		return new StringList(reply(), (byte) 0).getStrings();
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at (1, 1) inside the view. That is enough to mark the button
		// for Remove.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static View button(AlertDialog dlg, String text) {
		for (android.widget.Button b : DialogRequest.views(dlg, android.widget.Button.class))
			if (text.equals(b.getText().toString()))
				return b;
		// A missing caption fails the test and names the text that was searched for.
		throw new AssertionError(text);
	}
}
