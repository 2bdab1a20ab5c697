package garlera.applications.presentations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

	@Before
	public void noDialogOpen() {
		DialogHelper.clearState();
		DialogHelper.openDialogs = 0;
		DialogHelper.stateReady = false;
	}

	@After
	public void forgetButtonSet() {
		DialogHelper.itemIds = new int[0];
		DialogHelper.itemGroups = new int[0];
		DialogHelper.itemChecked = new boolean[0];
		DialogHelper.itemIcons = new BitmapDrawable[0];
		DialogHelper.sourceTable = new int[0][];
		DialogHelper.selectedIds = new int[0];
	}

	@Test
	public void formatDialogSendsItsFourteenBytes() {
		AppStart.start();
		AlertDialog dlg = open(DialogTypes.FORMAT, block(
				strings("Format", "Bold", "Italic", "Super", "Sub", "Under", "Strike", "Caps", "Text", "Back", "None"),
				strings("Arial", "Times", "10", "12", "", "Left", "Center", "Plain", "Shadow", "Black", "Red"),
				2, 3, 2, 2, 2, /* selections */ 1, 2, 1, 0, /* checked: Bold, Super */ 5, /* mixed: Italic, Strike */ 0x22,
				/* colours */ 0x8000, 2, /* fontSizes */ 2, 10, 12, /* rgb */ 0, 0, 0, 255, 0, 0));
		List<ColorButtonClass> colours = views(dlg, ColorButtonClass.class);
		assertEquals("Text\n[---]", colours.get(0).getText().toString());
		assertEquals("Back\n[Red]", colours.get(1).getText().toString());
		List<Spinner> spinners = views(dlg, Spinner.class);
		spinners.get(1).setSelection(1);
		List<CheckBox> boxes = views(dlg, CheckBox.class);
		boxes.get(1).setChecked(true);
		boxes.get(3).setChecked(true);// -------- Sub unchecks Super
		assertFalse(boxes.get(2).isChecked());
		ok(dlg);
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 12, 1, 1 | 2 | 8, (byte) 255, 2, 0x20, 0, 0, 0, 0 }, reply());
		assertFalse(dlg.isShowing());
		// -------- a colour button asks grid dialog 3 for the background colour
		colours.get(1).performClick();
		assertSame(colours.get(1), DialogHelper.colorButton);
		assertEquals("Back", DialogHelper.pendingId);
		assertEquals(1, DialogHelper.itemCount);
	}

	@Test
	public void exportOptionsSendTheCustomDelimiterAndTheFourthIndex() {
		AppStart.start();
		AlertDialog dlg = open(DialogTypes.EXPORT, exportBlock(2));
		List<Spinner> spinners = views(dlg, Spinner.class);
		EditText custom = views(dlg, EditText.class).get(0);
		assertEquals(View.GONE, custom.getVisibility());
		spinners.get(0).setSelection(4);
		AppStart.idle(100);
		assertEquals(View.VISIBLE, custom.getVisibility());
		custom.setText("|");
		spinners.get(1).setSelection(2);
		spinners.get(2).setSelection(1);
		spinners.get(3).setSelection(1);
		ok(dlg);
		assertEquals(Arrays.asList("|", "\"", "LF", "1"), replyList());
	}

	@Test
	public void exportWithoutFourthListSendsAnEmptyIndexAndCancelSendsNothing() {
		AppStart.start();
		AlertDialog dlg = open(DialogTypes.EXPORT, exportBlock(0));
		assertEquals(3, views(dlg, Spinner.class).size());
		ok(dlg);
		assertEquals(Arrays.asList("\t", "", "RF", ""), replyList());
		dlg = open(DialogTypes.EXPORT, exportBlock(0));
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		assertEquals(0, reply().length);
	}

	@Test
	public void reportAsksBeforeReplacingAnExistingFile() throws Exception {
		AppStart.start();
		File file = File.createTempFile("report", ".txt");
		AlertDialog dlg = open(DialogTypes.REPORT, reportBlock(file.getPath()));
		ok(dlg);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dlg, ask);
		assertEquals("Replace it?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		assertTrue(dlg.isShowing());
		assertEquals(0, EngineMailbox.received(12).size());
		ok(dlg);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
		assertEquals(Arrays.asList(file.getPath(), "Report", "html", "all"), replyList());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void reportToANewFileGoesOnDirectly() {
		AppStart.start();
		String path = new File(System.getProperty("java.io.tmpdir"), "no-such-report.txt").getPath();
		AlertDialog dlg = open(DialogTypes.REPORT, reportBlock(path));
		ok(dlg);
		assertEquals(path, replyList().get(0));
		assertFalse(dlg.isShowing());
	}

	@Test
	public void sizeDialogKeepsTheRatioAndSendsLengthsAndAngle() {
		AppStart.start();
		DialogHelper.busy = false;// -------- lengths in cm (567 per cm)
		AlertDialog dlg = open(DialogTypes.SIZE, sizeBlock());
		List<EditText> edits = views(dlg, EditText.class);// -------- h %, h length, w %, w length, angle
		assertEquals("10 cm", edits.get(1).getText().toString());
		edits.get(0).setText("50");
		assertEquals("5 cm", edits.get(1).getText().toString());
		assertEquals("50", edits.get(2).getText().toString());
		assertEquals("10 cm", edits.get(3).getText().toString());
		edits.get(3).setText("4 cm");// -------- the width length drives both sides
		assertEquals("20", edits.get(2).getText().toString());
		assertEquals("2 cm", edits.get(1).getText().toString());
		edits.get(4).setText("90");
		ok(dlg);
		assertEquals(Arrays.asList("1", "" + 2 * 567, "" + 4 * 567, "90"), replyList());
	}

	@Test
	public void sizeDialogNamesTheRangeOfAMissingOrWrongField() {
		AppStart.start();
		DialogHelper.busy = false;
		AlertDialog dlg = open(DialogTypes.SIZE, sizeBlock());
		List<EditText> edits = views(dlg, EditText.class);
		edits.get(1).setText("");
		ok(dlg);
		assertEquals("Height: 0 - 20 cm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		edits.get(1).setText("30 cm");
		ok(dlg);
		assertEquals("Height: 0 - 20 cm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		edits.get(1).setText("3 cm");
		edits.get(4).setText("360");
		ok(dlg);
		assertEquals("Angle: 0 - 359", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(dlg.isShowing());
		assertEquals(0, EngineMailbox.received(12).size());
	}

	@Test
	public void stripEditorAddsRemovesAndSavesIntoBothStrips() {
		AppStart.start();
		AlertDialog dlg = openStripEditor();
		StripBarClass preview = views(dlg, StripBarClass.class).get(0);
		ListView list = views(dlg, ListView.class).get(0);
		assertEquals(2, preview.container.getChildCount());
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(2), 2, 2);
		button(dlg, "Add").performClick();
		assertArrayEquals(new int[] { 101, 102, 103 }, DialogHelper.tableCopy[0]);
		assertEquals(3, preview.container.getChildCount());
		touch(preview.container.getChildAt(0));
		button(dlg, "Remove").performClick();
		assertArrayEquals(new int[] { 102, 103 }, DialogHelper.tableCopy[0]);
		ok(dlg);
		assertArrayEquals(AppStart.dwords(7, 2, 500, 2, 102, 103, 501, 1, 103), reply());
		assertArrayEquals(new int[] { 102, 103 }, DialogHelper.sourceTable[0]);
		assertEquals(2, MainGarleRaClass.stripBarMain.container.getChildCount());
		assertEquals(1, MainGarleRaClass.stripBarChild.container.getChildCount());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void stripEditorResetReadsTheDefaultsAndCancelKeepsTheStrips() {
		AppStart.start();
		AlertDialog dlg = openStripEditor();
		StripBarClass preview = views(dlg, StripBarClass.class).get(0);
		byte[] defaults = AppStart.dwords(9, 2, 500, 1, 103, 501, 1, 101);
		EngineMailbox.answer(77, defaults.length, null);
		EngineMailbox.answer(77, 0, defaults);
		button(dlg, "Reset").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset the strip?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
		assertArrayEquals(new int[] { 103 }, DialogHelper.tableCopy[0]);
		assertArrayEquals(new int[] { 103 }, DialogHelper.tableCopy[1]);// -------- only the shown row
		assertEquals(1, preview.container.getChildCount());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		assertEquals(0, reply().length);
		assertArrayEquals(new int[] { 101, 102 }, DialogHelper.sourceTable[0]);
	}

	// ████████ helpers

	/** Button set as command 79 leaves it (three command buttons), tables from command 80, both strips on row 0/1. */
	private static AlertDialog openStripEditor() {
		DialogHelper.itemIds = new int[] { 101, 102, 103 };
		DialogHelper.itemGroups = new int[] { 1, 1, 1 };
		DialogHelper.itemChecked = new boolean[3];
		DialogHelper.itemIcons = new BitmapDrawable[3];
		for (int i = 0; i < 3; i++)
			DialogHelper.itemIcons[i] = new BitmapDrawable(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		DialogHelper.iconBitmapAlt = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		AppStart.post(80, AppStart.dwords(7, 2, 500, 2, 101, 102, 501, 1, 103));
		MainGarleRaClass.stripBarMain.container.setSelectedStrip(0);
		MainGarleRaClass.stripBarChild.container.setSelectedStrip(1);
		return open(12, block(strings("Strips", "Add", "Remove", "Reset", "Reset the strip?", "Main", "Second"),
				strings("One", "Two", "Three", "Three"), 3, 1, 101, 102, 103, 103));
	}

	private static byte[] exportBlock(int fourth) {
		List<String> entries = new ArrayList<>(Arrays.asList("Tab", "Comma", "Space", "Semicolon", "Other",
				"None", "'", "\"", "CRLF", "LF", "CR", "UTF-8", "UTF-16"));
		return block(strings("Export", "Delimiter", "Quote", "Rows", "Encoding"),
				entries.subList(0, 11 + fourth).toArray(new String[0]), 5, 3, 3, fourth, 0, 0, 0, 0);
	}

	private static byte[] reportBlock(String path) {
		return block(strings("Write report", "", "", "Report"),
				strings("The report goes to:", "", "", "", path, "Replace it?", "html", "all"));
	}

	/** 10 x 20 cm at 100 %, at most 20 x 40 cm, angle 0, ratio kept. */
	private static byte[] sizeBlock() {
		return block(strings("Size", "Height", "Width", "Angle", "Keep ratio"), strings(),
				10 * 567, 20 * 567, 20 * 567, 40 * 567, 10 * 567, 20 * 567, 0, 1);
	}

	private static String[] strings(String... s) {
		return s;
	}

	/** Command 52's payload: the dialog id, then a DataBlock (names, strings, values, flags). */
	private static byte[] block(String[] names, String[] strings, int... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] list : new String[][] { names, strings }) {
			out.writeBytes(AppStart.dwords(list.length));
			for (String s : list)
				out.writeBytes((s + "\0").getBytes(StandardCharsets.UTF_16LE));
		}
		out.writeBytes(AppStart.dwords(values.length));
		out.writeBytes(AppStart.dwords(values));
		out.writeBytes(AppStart.dwords(0));
		return out.toByteArray();
	}

	private static AlertDialog open(int id, byte[] block) {
		byte[] payload = new byte[4 + block.length];
		System.arraycopy(AppStart.dwords(id), 0, payload, 0, 4);
		System.arraycopy(block, 0, payload, 4, block.length);
		AppStart.post(52, payload);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		return dlg;
	}

	private static void ok(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
	}

	private static byte[] reply() {
		List<byte[]> replies = EngineMailbox.received(12);
		assertEquals(1, replies.size());
		EngineMailbox.reset();
		return replies.get(0);
	}

	private static List<String> replyList() {
		return new StringList(reply(), (byte) 0).getStrings();
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static View button(AlertDialog dlg, String text) {
		for (android.widget.Button b : views(dlg, android.widget.Button.class))
			if (text.equals(b.getText().toString()))
				return b;
		throw new AssertionError(text);
	}

	private static <T extends View> List<T> views(AlertDialog dlg, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(dlg.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}
}
