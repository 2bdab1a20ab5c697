package garlera.applications.presentations;

import static garlera.applications.allmakers.MainGarleRaClass.getDword;
import static garlera.applications.presentations.AppStart.join;
import static garlera.applications.presentations.AppStart.last;
import static garlera.applications.presentations.AppStart.utf16;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Selection;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.engine.EngineMailbox;

/** Touch, keys and the input method reaching the engine through libIO 6 and 74. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private Presentations app;
	private long downTime;

	/** Gives the window the focus a device gives the app in front (the input method serves it then). */
	static void focus(Presentations app) {
		((ShadowViewRootImpl) Shadow.extract(app.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		AppStart.idle(40);
	}

	@Before
	public void startFocused() {
		app = AppStart.start();
		focus(app);
		// command 20: gesture wait 200 ms, gesture time 300 ms, tolerance 100 (squared px), no indicator
		AppStart.post(20, AppStart.dwords(200, 300, 100, 0));
	}

	@Test
	public void touchReachesTheEngine() {
		// the first touch is held back, then replayed with the move before the release
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 105, 103);
		assertEquals(0, EngineMailbox.received(6).size());
		touch(MotionEvent.ACTION_UP, 105, 103);
		List<byte[]> sent = EngineMailbox.received(6);
		assertEquals(3, sent.size());
		assertEquals(1, getDword(sent.get(0), 0));
		assertEquals(100, getDword(sent.get(0), 4));
		assertEquals(3, getDword(sent.get(1), 0));
		assertEquals(105, getDword(sent.get(1), 4));
		assertEquals(2, getDword(sent.get(2), 0));
		assertEquals(103, getDword(sent.get(2), 8));
		// mouse wheel from a generic motion event: x, y and the scroll times 100
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].x = 50;
		coords[0].y = 60;
		coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -1.5f);
		long now = SystemClock.uptimeMillis();
		MainGarleRaClass.frameView.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
		assertArrayEquals(AppStart.dwords(19, 50, 60, -150), last(6));
	}

	@Test
	public void heldBackTouchIsReplayedWhenTheGestureTimeEnds() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		AppStart.idle(400);
		byte[] down = last(6);
		assertEquals(1, getDword(down, 0));
		assertTrue(getDword(down, 16) >= 300);// how late the down comes
		touch(MotionEvent.ACTION_MOVE, 200, 100);
		assertArrayEquals(AppStart.dwords(3, 200, 100), java.util.Arrays.copyOf(last(6), 12));
	}

	@Test
	public void swipeSendsAScrollGesture() {
		for (int show = 0; show < 2; show++) {
			AppStart.post(20, AppStart.dwords(200, 300, 100, show));// show flag
			touch(MotionEvent.ACTION_DOWN, 200, 100);
			touch(MotionEvent.ACTION_MOVE, 150, 105);
			touch(MotionEvent.ACTION_MOVE, 80, 110);
			assertEquals(show == 1, onScreen(120, 107) == 0xffffff00);// the overlay's yellow stroke
			touch(MotionEvent.ACTION_UP, 80, 110);
			AppStart.idle(400);
			assertEquals(show + 1, EngineMailbox.received(6).size());// once, through the overlay
			assertArrayEquals(AppStart.dwords(10), last(6));
		}
	}

	@Test
	public void pinchSendsMultiTouch() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(MotionEvent.ACTION_MOVE, 100);
		assertArrayEquals(AppStart.dwords(14, 100, 150, 100), last(6));
		pinch(MotionEvent.ACTION_MOVE, 110);// less than 40 dp changed: nothing
		pinch(MotionEvent.ACTION_MOVE, 160);
		assertArrayEquals(AppStart.dwords(15, 160), java.util.Arrays.copyOf(last(6), 8));
		touch(MotionEvent.ACTION_UP, 100, 100);
		AppStart.idle(400);// the first finger's held-back down is not replayed
		assertArrayEquals(AppStart.dwords(16), java.util.Arrays.copyOf(last(6), 4));
		assertFalse(MainGarleRaClass.bMultiTouch);
	}

	@Test
	public void keysReachTheEngineWithTheirFlags() {
		key(KeyEvent.KEYCODE_F5, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
		List<byte[]> sent = EngineMailbox.received(6);
		assertArrayEquals(AppStart.dwords(4, 0x74, 0x400, 0, 1), sent.get(0));// VK_F5, Alt
		assertArrayEquals(AppStart.dwords(5, 0x74, 0x400, 0, 1), sent.get(1));
		key(KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
		assertArrayEquals(AppStart.dwords(5, 'A', 0x100, 'A', 1), last(6));// the down went to the text field
		key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
		assertArrayEquals(AppStart.dwords(5, 0x25, 0, 0, 1), last(6));
		// Shift+Right goes out once, not again as a shortcut
		int before = EngineMailbox.received(6).size();
		key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
		sent = EngineMailbox.received(6);
		assertEquals(before + 2, sent.size());
		assertArrayEquals(AppStart.dwords(4, 0x27, 0x100, 0, 1), sent.get(before));
		// Ctrl shortcuts come through the text view: key down and up with flag 0x200
		long now = SystemClock.uptimeMillis();
		app.getWindow().getDecorView().dispatchKeyShortcutEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON));
		sent = EngineMailbox.received(6);
		assertArrayEquals(AppStart.dwords(4, 'C', 0x200, 'c', 1), sent.get(sent.size() - 2));
		assertArrayEquals(AppStart.dwords(5, 'C', 0x200, 'c', 1), last(6));
	}

	@Test
	public void backShowsTheHintThenCloses() {
		// command 41: slot 14 is the "press again" hint
		DialogHelper.timestamp = SystemClock.uptimeMillis() - 3500;// the last hint long ago
		AppStart.post(41, utf16("\0\0\0\0\0\0\0\0\0\0\0\0\0\0Press Back again\0"));
		key(KeyEvent.KEYCODE_BACK, 0);
		assertEquals("Press Back again", ShadowToast.getTextOfLatestToast());
		assertEquals(1, EngineMailbox.received(75).size());
		assertArrayEquals(AppStart.dwords(5, 27, 0, 27, 1), last(6));// only the key up
		key(KeyEvent.KEYCODE_BACK, 0);
		List<byte[]> sent = EngineMailbox.received(6);
		assertArrayEquals(AppStart.dwords(8), sent.get(sent.size() - 2));// GESTURE_CLOSE
		// command 65 grabs Back: it goes to the engine as a key
		AppStart.post(65, new byte[] { 1 });
		key(KeyEvent.KEYCODE_BACK, 0);
		sent = EngineMailbox.received(6);
		assertArrayEquals(AppStart.dwords(4, 27, 0, 27, 1), sent.get(sent.size() - 2));
		AppStart.post(65, new byte[] { 0 });
	}

	@Test
	public void menuKeyGrabbedOrLongPressTogglesTheKeyboard() {
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean shown = shadowOf(imm).isSoftInputVisible();
		long now = SystemClock.uptimeMillis();
		app.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
		AppStart.idle(600);
		app.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
		assertNotEquals(shown, shadowOf(imm).isSoftInputVisible());
		// command 68 grabs Menu: down and up go to the engine as {17, 0|1}
		AppStart.post(68, new byte[] { 1 });
		int before = EngineMailbox.received(6).size();
		key(KeyEvent.KEYCODE_MENU, 0);
		List<byte[]> sent = EngineMailbox.received(6);
		assertEquals(before + 2, sent.size());
		assertArrayEquals(new byte[] { 17, 0, 0, 0, 0 }, sent.get(before));
		assertArrayEquals(new byte[] { 17, 0, 0, 0, 1 }, sent.get(before + 1));
		AppStart.post(68, new byte[] { 0 });
	}

	@Test
	public void inputMethodTextGoesBothWays() {
		AppStart.post(74, new byte[] { 2, 0, 0, 0 });
		EngineMailbox.lockStatus(4);
		// the engine's text: libIO 72 gives its length in chars, 73 fills it and the caret after it
		EngineMailbox.answer(61, 1, null);
		EngineMailbox.answer(72, 5, null);
		EngineMailbox.answer(73, 0, join(utf16("Hello"), AppStart.dwords(5)));
		AppStart.idle(60);
		assertEquals("Hello", MainGarleRaClass.frameView.getText().toString());
		assertEquals(5, Selection.getSelectionStart(MainGarleRaClass.frameView.getText()));
		// composing text from the keyboard goes to the engine: text, caret, composing span, caret, flag
		InputConnection ic = MainGarleRaClass.frameView.onCreateInputConnection(new EditorInfo());
		EngineMailbox.answer(61, 1, null);
		EngineMailbox.answer(74, 1, null);
		ic.setComposingText("W", 1);
		AppStart.idle(60);
		assertArrayEquals(join(utf16("HelloW"), AppStart.dwords(6, 5, 6, 6), new byte[] { 1 }), last(74));
		EngineMailbox.answer(61, 1, null);
		EngineMailbox.answer(74, 1, null);
		ic.commitText("W", 1);
		AppStart.idle(60);
		assertArrayEquals(join(utf16("HelloW"), AppStart.dwords(6, 0, 0, 6), new byte[] { 1 }), last(74));
		EngineMailbox.lockStatus(2);
		// command 60 shows, hides and toggles the keyboard
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		AppStart.post(60, new byte[] { 1 });
		assertTrue(shadowOf(imm).isSoftInputVisible());
		AppStart.post(60, new byte[] { 0 });
		assertFalse(shadowOf(imm).isSoftInputVisible());
		AppStart.post(60, new byte[] { 2 });
		assertTrue(shadowOf(imm).isSoftInputVisible());
		AppStart.post(74, new byte[] { 0, 0, 0, 0 });
	}

	/** A pixel of the frame view with the gesture overlay over it. */
	private static int onScreen(int x, int y) {
		Bitmap screen = Bitmap.createBitmap(FrameGarleRaClass.gestureOverlay.getWidth(), FrameGarleRaClass.gestureOverlay.getHeight(), Bitmap.Config.ARGB_8888);
		FrameGarleRaClass.gestureOverlay.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		FrameGarleRaClass.gestureOverlay.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
		AppStart.idle(20);
	}

	/** Two fingers on one line at y 100, the second one distance px right of the first. */
	private void pinch(int action, int distance) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = 100 + i * distance;
			coords[i].y = 100;
		}
		FrameGarleRaClass.gestureOverlay.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		AppStart.idle(20);
	}

	/** A key pressed and released, through the window as the system delivers it (shortcut stage included). */
	private void key(int code, int meta) {
		long now = SystemClock.uptimeMillis();
		app.getWindow().injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta));
		app.getWindow().injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, meta));
		AppStart.idle(40);
	}
}
