package garlera.applications.allmakers;

import static garlera.applications.allmakers.EngineMessages.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.presentations.AppStart;
import garlera.engine.EngineMailbox;

/** Read-back, the paint handshake, the frame size and buffer, OpenGL. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	@Test
	public void bitmapReadBack() {
		begin();
		send(1, 1, RED);
		send(2, 0, 0, 0, 2, 1);
		send(1, 1, BLUE);
		send(2, 0, 0, 1, 2, 2);
		send(30, 0, 0, 0, 2, 2, 32, 0);
		send(30, 0, 0, 0, 2, 2, 24, 1); // 24 bpp, rows bottom-up, each padded to 8 bytes
		flush();
		List<byte[]> sent = EngineMailbox.received(16);
		assertEquals(0xffff0000, MainGarleRaClass.getDword(sent.get(0), 0));
		assertEquals(0xff0000ff, MainGarleRaClass.getDword(sent.get(0), 8));
		byte[] flipped = sent.get(1);
		assertArrayEquals(new byte[] { (byte) 0xff, 0, 0 }, java.util.Arrays.copyOfRange(flipped, 0, 3));
		assertArrayEquals(new byte[] { 0, 0, (byte) 0xff }, java.util.Arrays.copyOfRange(flipped, 8, 11));
	}

	@Test
	public void paintHandshake() {
		begin();
		send(36); // the frame size is not settled yet: answered at once
		flush();
		assertEquals(1, EngineMailbox.received(18).size());
		send(56, MainGarleRaClass.frameView.getWidth(), MainGarleRaClass.frameView.getHeight());
		send(36); // now after the next draw
		flush();
		assertEquals(1, EngineMailbox.received(18).size());
		screen(MainGarleRaClass.frameView);
		assertEquals(2, EngineMailbox.received(18).size());
		send(36); // no draw comes: a pass of the message loop 500 ms later answers (here on a configuration change)
		AppStart.idle(600);
		MainGarleRaClass.thisClass.onConfigurationChanged(MainGarleRaClass.thisClass.getResources().getConfiguration());
		assertEquals(3, EngineMailbox.received(18).size());
		EngineMailbox.post(59, new byte[] { 1 }); // updates locked: answered at once
		send(36);
		flush();
		assertTrue(MainGarleRaClass.frameView.suspended);
		assertEquals(4, EngineMailbox.received(18).size());
		EngineMailbox.post(59, new byte[] { 0 });
		flush();
		assertFalse(MainGarleRaClass.frameView.suspended);
	}

	@Test
	public void frameSizeAndNewBuffer() {
		begin();
		FrameGarleRaClass frame = MainGarleRaClass.frameView;
		send(56, frame.getWidth(), frame.getHeight()); // the first grant allocates afresh
		send(1, 1, RED);
		send(2, 0, 0, 0, 10, 10);
		flush();
		EngineMailbox.answer(4, 1, null); // the engine takes the new size
		frame.layout(0, 0, 300, 200);
		byte[] size = EngineMailbox.received(4).get(1);
		assertEquals(300, MainGarleRaClass.getDword(size, 0));
		assertEquals(200, MainGarleRaClass.getDword(size, 4));
		assertEquals(0, screen(frame).getPixel(5, 5)); // nothing until the new buffer
		send(56, 300, 200);
		flush();
		assertEquals(300, dc(0).getWidth());
		assertEquals(0xffff0000, px(5, 5)); // the picture is kept
		assertEquals(0xffff0000, screen(frame).getPixel(5, 5));
		frame.dispatchTrackballEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1.5f, -2f, 0));
		byte[] ball = EngineMailbox.received(6).get(0);
		assertArrayEquals(AppStart.dwords(18, 150, -200), java.util.Arrays.copyOf(ball, 12));
	}

	@Test
	public void openGlFallsBackToBitmaps() {
		begin();
		assertEquals(1, MainGarleRaClass.openGlSuccessStage);
		OpenGlLayerClass layer = MainGarleRaClass.openGlLayer;
		layer.surfaceCreated(layer.getHolder());
		assertEquals(2, OpenGlLayerClass.surfaceState);
		layer.surfaceChanged(layer.getHolder(), 0, 10, 10); // bitmap mode: the surface size is not used
		assertEquals(0, EngineMailbox.received(82).size() + EngineMailbox.received(4).size() - 1);
		layer.surfaceDestroyed(layer.getHolder());
		assertEquals(0, OpenGlLayerClass.surfaceState);
		EngineMailbox.post(77, new byte[] { 0 }); // final: bitmaps
		flush();
		assertArrayEquals(AppStart.dwords(MainGarleRaClass.frameView.getWidth(), MainGarleRaClass.frameView.getHeight()),
				EngineMailbox.received(83).get(0));
		EngineMailbox.post(77, new byte[] { 1 }); // final: OpenGL, which never got ready, ends the program
		flush();
		assertTrue(MainGarleRaClass.terminated);
		assertTrue(MainGarleRaClass.thisClass.isFinishing());
	}

	private static Bitmap screen(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}
}
