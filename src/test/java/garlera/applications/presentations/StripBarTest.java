/*
 * Checks the strip bar that out-stream commands 79 (buttons, lists, palette), 80 (rows) and 57
 * (show) build, and what taps on its buttons send back. Every test starts from the strip set up in
 * showStrip. button() finds a view by mapping its view id through DialogHelper.itemIds, and tap()
 * sends a down and an up 50 ms apart. Replies are read from the libIO codes the app wrote: 6 for
 * commands, 85 and 86 for popup lists and 78 for tooltips. A button's group decides what a tap
 * does: 0 toggles a sub-strip and 2 opens a popup list.
 */
package garlera.applications.presentations;

import static garlera.applications.presentations.AppStart.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.RelativeLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.StripBarClass;
import garlera.applications.allmakers.StripIconButton;
import garlera.applications.allmakers.ViewIds;
import garlera.engine.EngineMailbox;

/** The strip bar: commands 79, 80, 57, 58 and what a tap on its buttons does. */
@RunWith(RobolectricTestRunner.class)
public class StripBarTest {

	private Presentations app;

	@Before
	public void showStrip() {
		app = AppStart.start();
		InputTest.focus(app);
		// buttons [id, group, icon]: a sub-strip toggle, keyboard, colour, a command, two popup lists
		AppStart.post(79, AppStart.join(AppStart.dwords(6, 1600, 0, 1, 1613, 1, 4, 1610, 1, 2, 2001, 1, 10, 2002, 2, 17, 2003, 2, 32, 3),
				AppStart.dwords(2002, 3), text("50%"), text("100%"), text("200%"),
				AppStart.dwords(2003, 1), text("\ba"), AppStart.dwords(1610, 1), text("Text colour"),
				AppStart.dwords(2, 0x0000ff, 0xff8000)));
		// spareCount 7; row 0 the main strip, row 1 the sub strip of button 1600
		AppStart.post(80, AppStart.dwords(7, 2, 0, 6, 1600, 1613, 1610, 2001, 2002, 2003, 1600, 1, 2001));
		// After the six button triples, the 3 in command 79 counts the sections that follow:
		// 2002's three texts, one entry for 2003, and 1610's title; the palette closes it with its
		// count 2 and two RGB values. Command 80 gives spareCount 7, two rows, then for each row a
		// parent id (0 for the main strip), a count and the item ids. Command 57 with 1 shows the
		// strip.
		AppStart.post(57, new byte[] { 1 });
	}

	@Test
	public void ribbonCommandsBuildTheStrip() {
		StripBarClass strip = MainGarleRaClass.stripBarMain;
		assertEquals(View.VISIBLE, strip.getVisibility());
		// One child per row-0 button; 2001's copy in the sub-strip belongs to stripBarChild.
		assertEquals(6, strip.container.getChildCount());
		// the buttons show the presentations' strip_* drawables; the strip's first frame unhides them
		StripIconButton undo = button(strip, 2001);
		Bitmap expected = ((android.graphics.drawable.BitmapDrawable) app.getResources().getDrawable(R.drawable.strip_edit_undo)).getBitmap();
		assertTrue(expected.sameAs(undo.icon));
		// The button's width is the icon's width plus the inset on each side.
		assertEquals(expected.getWidth() + 2 * undo.inset, undo.getWidth());
		Bitmap frame = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
		strip.draw(new Canvas(frame));
		AppStart.idle(40);
		// The second draw, after 40 ms of idling, produces the frame with the buttons showing, and
		// the pixel check reads that frame.
		strip.draw(new Canvas(frame));
		assertTrue(undo.isShown());
		int[] at = new int[2], origin = new int[2];
		undo.getLocationInWindow(at);
		strip.getLocationInWindow(origin);
		// The button's centre in strip coordinates is its window position minus the strip's, plus
		// half its size; its colour should match the icon's centre pixel.
		int x = at[0] - origin[0] + undo.getWidth() / 2, y = at[1] - origin[1] + undo.getHeight() / 2;
		assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), frame.getPixel(x, y));
	}

	@Test
	public void commandButtonSendsItsIdAndChecksFromTheEngine() {
		StripIconButton undo = button(MainGarleRaClass.stripBarMain, 2001);
		tap(undo);
		// A plain command is sent on libIO 6 as 13, a list id of 0 and the item id; a popup pick
		// sends 13, the list's id and the picked index instead.
		assertArrayEquals(AppStart.dwords(13, 0, 2001), last(6));
		// command 58 checks a group-1 button: the highlight is drawn under its icon
		int highlight = Color.argb(255, 255, 176, 96);
		assertFalse(draws(undo, highlight));
		AppStart.post(58, AppStart.dwords(2001, 1));
		// itemChecked is indexed by the button's place in command 79's table: 1600 is 0, 1613 is
		// 1, 1610 is 2, 2001 is 3, 2002 is 4 and 2003 is 5.
		assertTrue(DialogHelper.itemChecked[3]);
		assertTrue(draws(undo, highlight));
		AppStart.post(58, AppStart.dwords(2001, 0));
		assertFalse(draws(undo, highlight));
		// a group-0 button's state is the app's own, not the engine's
		AppStart.post(58, AppStart.dwords(1600, 1));
		assertFalse(DialogHelper.itemChecked[0]);
	}

	@Test
	public void groupZeroTogglesTheSubStripWithItsAnimation() {
		StripBarClass child = MainGarleRaClass.stripBarChild;
		tap(button(MainGarleRaClass.stripBarMain, 1600));
		assertTrue(DialogHelper.itemChecked[0]);
		assertEquals(View.VISIBLE, child.getVisibility());
		assertEquals(1, child.container.getChildCount());
		// View id 3 maps through itemIds to 2001, the only item in row 1 of command 80.
		assertEquals(3, child.container.getChildAt(0).getId());
		AppStart.idle(300);
		// After 300 ms the fade-in has finished.
		assertEquals(1f, child.getAlpha(), 0.01f);
		RelativeLayout.LayoutParams gl = (RelativeLayout.LayoutParams) MainGarleRaClass.openGlLayer.getLayoutParams();
		// While the sub-strip shows, the GL layer is laid out above the anchor view.
		assertEquals(ViewIds.anchorViewId, gl.getRules()[RelativeLayout.ABOVE]);
		tap(button(MainGarleRaClass.stripBarMain, 1600));
		assertFalse(DialogHelper.itemChecked[0]);
		// 500 ms lets the fade-out end before the sub-strip is set to GONE.
		AppStart.idle(500);
		assertEquals(View.GONE, child.getVisibility());
	}

	@Test
	public void groupTwoOpensThePopupListAndAPickIsSent() {
		tap(button(MainGarleRaClass.stripBarMain, 2002));
		assertTrue(MainGarleRaClass.stripMenu.isShown());
		assertEquals(3, MainGarleRaClass.stripMenu.getAdapter().getCount());
		assertEquals("100%", MainGarleRaClass.stripMenu.getAdapter().getItem(1));
		// the engine is asked for the list's selection: byte 0 = 127, the list's id at 4
		byte[] request = last(85);
		// Byte 0 is 127 for 2002, whose items came with command 79; for 2003 in the next test it
		// is 1.
		assertEquals(127, request[0]);
		assertEquals(2002, MainGarleRaClass.getDword(request, 4));
		// Position 1 is "100%", so the command sent is 13, 2002, 1, and button 2002 (itemChecked
		// index 4) is cleared.
		MainGarleRaClass.stripMenu.performItemClick(null, 1, 1);
		assertArrayEquals(AppStart.dwords(13, 2002, 1), last(6));
		assertFalse(MainGarleRaClass.stripMenu.isShown());
		assertFalse(DialogHelper.itemChecked[4]);
	}

	@Test
	public void fetchedPopupListComesFromTheEngine() {
		// libIO 85 gives the size, 86 fills: a count, then the items and the selected index last
		byte[] reply = AppStart.join(AppStart.dwords(3), text("Arial"), text("Times"), text("1"));
		// Answers are queued per code and each is used once. libIO 85 returns the reply's length
		// with no fill, and libIO 86 copies in the reply: a count of 3 covering the two names and
		// the selected index "1", so the adapter holds 2 items.
		EngineMailbox.answer(85, reply.length, null);
		EngineMailbox.answer(86, 0, reply);
		tap(button(MainGarleRaClass.stripBarMain, 2003));
		assertEquals(1, last(85)[0]);
		assertEquals(2, MainGarleRaClass.stripMenu.getAdapter().getCount());
		assertEquals("Times", MainGarleRaClass.stripMenu.getAdapter().getItem(1));
		// a touch on the document closes the list and unchecks its button
		MainGarleRaClass.frameView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(MainGarleRaClass.stripMenu.isShown());
		assertFalse(DialogHelper.itemChecked[5]);
		// so does Back, which then goes no further
		tap(button(MainGarleRaClass.stripBarMain, 2003));
		assertTrue(MainGarleRaClass.stripMenu.isShown());
		int sent = EngineMailbox.received(6).size();
		long now = SystemClock.uptimeMillis();
		app.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0));
		assertFalse(MainGarleRaClass.stripMenu.isShown());
		// Back only closes the list; the number of libIO 6 messages is unchanged, so no command
		// went out.
		assertEquals(sent, EngineMailbox.received(6).size());
	}

	@Test
	public void colourAndKeyboardButtons() {
		tap(button(MainGarleRaClass.stripBarMain, 1610));
		// the colour grid of command 79's title and palette: a pick sends the cell, a cancel nothing
		AlertDialog colours = DialogRequest.latest();
		assertEquals("Text colour", shadowOf(colours).getTitle().toString());
		GridView grid = (GridView) shadowOf(colours).getView();
		// The grid's two cells are command 79's palette of 2 colours; picking cell 1 sends 13,
		// 1610, 1.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertArrayEquals(AppStart.dwords(13, 1610, 1), last(6));
		tap(button(MainGarleRaClass.stripBarMain, 1610));
		DialogRequest.latest().onBackPressed();
		AppStart.idle(60);
		// Back on the colour dialog sends nothing, so libIO 6 still holds just the earlier pick.
		assertEquals(1, EngineMailbox.received(6).size());
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean shown = shadowOf(imm).isSoftInputVisible();
		tap(button(MainGarleRaClass.stripBarMain, 1613));
		// The keyboard button toggles the soft input, so the check holds whether the IME started
		// shown or hidden.
		assertNotEquals(shown, shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void longPressShowsTheEnginesTooltip() {
		StripIconButton undo = button(MainGarleRaClass.stripBarMain, 2001);
		// The tooltip text comes back in libIO 78's buffer as zero-terminated UTF-16.
		EngineMailbox.answer(78, 0, DialogRequest.utf16z("Undo"));
		int sent = EngineMailbox.received(6).size();
		long now = SystemClock.uptimeMillis();
		undo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding for 1100 ms turns the touch into a long press, which asks for the tooltip
		// instead of sending a command.
		AppStart.idle(1100);
		undo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// The tooltip request names the button by its item id at offset 0.
		assertEquals(2001, MainGarleRaClass.getDword(last(78), 0));
		assertEquals("Undo", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, EngineMailbox.received(6).size());
	}

	@Test
	public void stripConfigWaitsWhileFullScreen() {
		// Command 74 with 2 runs the app fully, and 55 with 1 enters full screen, which hides the
		// strip.
		AppStart.post(74, new byte[] { 2, 0, 0, 0 });
		AppStart.post(55, new byte[] { 1 });
		assertFalse(MainGarleRaClass.stripBarMain.isShown());
		AppStart.post(80, AppStart.dwords(9, 1, 0, 1, 2001));
		// Command 80 is held while full screen, so spareCount stays at 7 from showStrip.
		assertEquals(7, DialogHelper.spareCount);
		AppStart.post(55, new byte[] { 0 });
		// Leaving full screen applies the held command: spareCount 9 and row 0 holding only 2001.
		assertEquals(9, DialogHelper.spareCount);
		assertArrayEquals(new int[] { 2001 }, DialogHelper.sourceTable[0]);
	}

	static StripIconButton button(StripBarClass strip, int itemId) {
		for (int i = 0; i < strip.container.getChildCount(); i++) {
			View child = strip.container.getChildAt(i);
			// A strip button's view id is its index into itemIds, the table of command-79 item
			// ids.
			if (DialogHelper.itemIds[child.getId()] == itemId)
				return (StripIconButton) child;
		}
		throw new AssertionError("no button " + itemId);
	}

	static void tap(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Idling 40 ms lets the click handlers posted by the up event run before the caller
		// asserts.
		AppStart.idle(40);
	}

	/** Whether the button paints the given colour somewhere. */
	private static boolean draws(View button, int color) {
		// The whole button is drawn off screen, and the search stops at the first pixel that
		// matches the colour exactly, alpha included.
		Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	/** A string as the engine sends it: its byte length, then UTF-16LE. */
	static byte[] text(String s) {
		// For example, "50%" is 6 bytes of UTF-16LE, so it is preceded by the dword 6.
		byte[] chars = AppStart.utf16(s);
		return AppStart.join(AppStart.dwords(chars.length), chars);
	}
}
