package garlera.applications.allmakers;

import static garlera.applications.allmakers.EngineMessages.*;
import static garlera.applications.presentations.AppStart.join;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.presentations.AppStart;
import garlera.engine.EngineMailbox;

/** The engine draws into the device-context bitmaps; pixels of the frame buffer. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	private static final int BLACK = 0xff000000;

	@Test
	public void fillsLinesGradientsPatternsPolygonsPixels() {
		begin();
		send(1, 1, RED);
		send(2, 0, 10, 10, 20, 20);
		send(1, 1, GREEN);
		send(7, 0, 30, 10, 30, 20);
		send(8, 0, 40, 10, 60, 20, RED, BLUE, 0);
		send(1, 1, WHITE);
		send(12, 0, 70, 10);
		send(13, 1, 1); // dashed 5 on, 3 off
		send(7, 0, 0, 40, 20, 40);
		send(13, 0, 1);
		send(1, 0, BLUE);
		EngineMailbox.post(9, new byte[] { (byte) 0xaa, 0x55, (byte) 0xaa, 0x55, (byte) 0xaa, 0x55, (byte) 0xaa, 0x55 });
		send(10, 0, 80, 10, 88, 18, 0);
		send(1, 1, RED);
		send(11, 0, 0, 3, 100, 10, 120, 10, 100, 30);
		send(37, 0, 130, 10, 10, 10, WHITE, 128);
		flush();
		assertEquals(0xffff0000, px(15, 15));
		assertEquals(BLACK, px(25, 25));
		assertEquals(0xff00ff00, px(30, 15));
		assertTrue(near(px(40, 15), 255, 0, 0) && near(px(59, 15), 0, 0, 255));
		assertTrue(near(px(50, 15), 128, 0, 128));
		assertEquals(0xffffffff, px(70, 10));
		assertEquals(0xffffffff, px(2, 40));
		assertEquals(BLACK, px(6, 40));
		assertEquals(0xffffffff, px(80, 10));
		assertEquals(0xff0000ff, px(81, 10));
		assertEquals(0xff0000ff, px(80, 11));
		assertEquals(0xffff0000, px(103, 13));
		assertEquals(BLACK, px(118, 28));
		assertTrue(near(px(135, 15), 127, 127, 127));
	}

	@Test
	public void deviceContextsAndBlits() {
		begin();
		send(23, 4);
		send(4, 1, 20, 20, 0);
		send(1, 1, RED);
		send(2, 1, 0, 0, 20, 20);
		send(6, 0, 100, 100, 20, 20, 1, 0, 0);
		send(34, 0, 130, 100, 40, 40, 1, 0, 0, 20, 20);
		send(31, 0, 200, 100, 10, 10, 1, 0, 0, 0, 55); // darken by 55
		send(35, 0, 220, 100, 8, 1, 1, 0, 0, 0, 0xf0); // mask: 4 set, 4 clear
		send(1, 1, BLUE);
		send(2, 0, 240, 100, 260, 120);
		send(32, 128); // half alpha
		send(6, 0, 240, 100, 20, 20, 1, 0, 0);
		send(33);
		send(32, 255, 1, 1, 0, 0, 0, 0, 0, 1, 0, 50, 0, 0, 0); // matrix: move 50 to the right
		send(1, 1, GREEN);
		send(2, 0, 0, 150, 10, 160);
		send(33);
		send(5, 1);
		flush();
		assertEquals(0xffff0000, px(105, 105));
		assertEquals(0xffff0000, px(165, 135));
		assertTrue(near(px(205, 105), 200, 0, 0));
		assertEquals(0xffff0000, px(223, 100));
		assertEquals(BLACK, px(224, 100));
		assertTrue(near(px(250, 110), 128, 0, 127));
		assertEquals(0xff00ff00, px(55, 155));
		assertEquals(BLACK, px(5, 155));
		assertNull(FrameGarleRaClass.frameBuffers.bitmaps[1]);
	}

	@Test
	public void masksGlyphsAndCachedPictures() {
		begin();
		send(1, 1, RED);
		// 1-bpp mask of line 5, 8x2: row 0 = 11110000, row 1 = 00001111 (no byte after the last row)
		EngineMailbox.post(17, join(AppStart.dwords(0, 5, 1, 10, 10, 8, 2), new byte[] { (byte) 0xf0, 0x0f }));
		// grey glyph of line 6, 2x1, in green: full then none
		EngineMailbox.post(19, join(AppStart.dwords(0, 6, 1, 0, 255, 0, 30, 10, 2, 1), new byte[] { (byte) 255, 0 }));
		// picture 7, RGB 2x1: blue, white
		EngineMailbox.post(28, join(AppStart.dwords(0, 7, 1, 0, 0, 0, 0, 40, 10, 2, 1),
				new byte[] { 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255 }));
		send(28, 0, 7, 0, 0, 0, 0, 0, 50, 10, 2, 1); // the cached picture again
		send(29, 7);
		send(28, 0, 7, 0, 0, 0, 0, 0, 60, 10, 2, 1); // released: nothing is drawn
		flush();
		assertEquals(0xffff0000, px(13, 10));
		assertEquals(BLACK, px(14, 10));
		assertEquals(BLACK, px(13, 11));
		assertEquals(0xffff0000, px(14, 11));
		assertEquals(0xff00ff00, px(30, 10));
		assertEquals(BLACK, px(31, 10));
		assertEquals(0xff0000ff, px(40, 10));
		assertEquals(0xffffffff, px(41, 10));
		assertEquals(0xff0000ff, px(50, 10));
		assertEquals(BLACK, px(60, 10));
	}

	@Test
	public void selectionMarkerAndJavaCaret() {
		begin();
		send(1, 1, WHITE);
		send(2, 0, 100, 0, 140, 40);
		send(66, 0, 2, 0, 100, 0, 139, 39); // keep the pixels
		send(1, 1, RED);
		send(2, 0, 100, 0, 140, 40);
		send(66, 0, 4, 0, 100, 0, 139, 39); // give them back
		send(66, 0, 1, 0, 0, 0, 40, 80, GREEN); // marker triangle
		// the Java caret (drawn over the frame in OpenGL mode only): its place and blink state
		send(81, 2, 10, 10, 12, 30, 1, 0, 0, 100, 100);
		send(82, 2);
		flush();
		assertEquals(0xffffffff, px(120, 20));
		assertTrue(near(px(5, 70), 0, 192, 0));
		assertEquals(BLACK, px(35, 5)); // outside the triangle, inside its box
		assertEquals(new android.graphics.Rect(10, 10, 12, 30), MainGarleRaClass.jcRect);
		assertTrue((MainGarleRaClass.jcOnFlags & 0x80) != 0 && MainGarleRaClass.supressJcBlink == 2);
	}

	@Test
	public void writeModes() {
		begin();
		send(23, 2);
		send(4, 1, 10, 10, 0);
		send(1, 1, RED);
		send(2, 1, 0, 0, 10, 10);
		send(1, 1, BLUE);
		send(2, 0, 0, 0, 100, 10);
		send(1, 1, WHITE);
		send(2, 0, 0, 20, 100, 30);
		int[] modes = { 1, 2, 4, 8, 0 };
		for (int i = 0; i < modes.length; i++) {
			send(21, modes[i]);
			send(6, 0, i * 20, 0, 10, 10, 1, 0, 0);
			send(1, 1, RED);
			send(2, 0, i * 20, 20, i * 20 + 10, 30);
		}
		flush();
		// blits: AND, OR, inverted destination, source without destination, copy
		assertEquals(BLACK, px(5, 5));
		assertEquals(0xffff00ff, px(25, 5));
		assertEquals(0xffffff00, px(45, 5));
		assertEquals(0xffff0000, px(65, 5));
		assertEquals(0xffff0000, px(85, 5));
		// rectangles on white: multiply, screen, multiply with the inverted colour, screen inverted, copy
		assertEquals(0xffff0000, px(5, 25));
		assertEquals(0xffffffff, px(25, 25));
		assertEquals(0xff00ffff, px(45, 25));
		assertEquals(0xffffffff, px(65, 25));
		assertEquals(0xffff0000, px(85, 25));
	}

	@Test
	public void clipRegions() {
		begin();
		send(3, 2, 0, 0, 10, 10, 20, 0, 30, 10);
		send(1, 1, RED);
		send(2, 0, 0, 0, 30, 10);
		send(23, 2);
		send(4, 1, 20, 10, 0);
		send(2, 1, 0, 0, 20, 10); // the clip holds on another DC too
		send(3, 1, 0, 0, 1000, 1000);
		send(1, 0, BLUE);
		EngineMailbox.post(9, new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff });
		send(10, 0, 40, 0, 45, 5, 0);
		send(11, 0, 1, 3, 60, 0, 80, 0, 60, 20); // pattern polygon
		send(2, 0, 90, 0, 95, 5); // the frame clip is back after both
		send(3, 0);
		send(2, 0, 100, 0, 110, 10); // empty clip: nothing
		send(32, 255, 1, 1, 0, 0, 0, 0, 0, 1, 0, 50, 0, 0, 0); // matrix: move 50 to the right
		send(3, 1, 0, 40, 100, 60); // the clip stays in the bitmap's pixels
		send(2, 0, 0, 45, 40, 55);
		send(2, 0, 60, 45, 90, 55);
		send(33);
		flush();
		assertEquals(0xffff0000, px(5, 5));
		assertEquals(BLACK, px(15, 5));
		assertEquals(0xffff0000, px(25, 5));
		assertEquals(0xffff0000, dc(1).getPixel(5, 5));
		assertEquals(BLACK, dc(1).getPixel(15, 5));
		assertEquals(0xffff0000, px(44, 4));
		assertEquals(BLACK, px(46, 4));
		assertEquals(0xffff0000, px(62, 2));
		assertEquals(BLACK, px(78, 18));
		assertEquals(0xffff0000, px(92, 2));
		assertEquals(BLACK, px(105, 5));
		assertEquals(0xffff0000, px(60, 50));
		assertEquals(BLACK, px(120, 50));
	}

	@Test
	public void cacheEvictionAndSwap() {
		begin();
		send(23, 4);
		send(4, 1, 50, 50, 0);
		send(1, 1, RED);
		send(2, 1, 0, 0, 50, 50);
		send(1, 1, GREEN);
		send(2, 0, 200, 200, 210, 210);
		byte[] grey = new byte[50 * 50 * 3];
		java.util.Arrays.fill(grey, (byte) 255);
		EngineMailbox.post(28, join(AppStart.dwords(0, 9, 1, 1, 1, 0, 0, 0, 0, 50, 50), grey)); // grey picture 9, not drawn
		flush();
		LineBitmapCache pictures = MainGarleRaClass.frameView.pixelCache;
		// leave room for 5000 bytes more; a 50x50 DC needs 7500, picture 9 holds 2500
		int saved = TabSetupBase.memoryBudget;
		TabSetupBase.memoryBudget = FrameGarleRaClass.frameBuffers.memoryUsage() + pictures.memoryUsage()
				+ MainGarleRaClass.frameView.getWidth() * MainGarleRaClass.frameView.getHeight() * 3
				+ MainGarleRaClass.extraMemoryStress - 8 * 1024 * 1024 + 5000;
		try {
			send(4, 2, 50, 50, 0);
			flush();
			assertNull(pictures.bitmaps[0]); // the picture cache gives first: picture 9 went to its file
			assertNotNull(pictures.files[0]);
			send(4, 3, 50, 50, 0);
			flush();
			assertNotNull(FrameGarleRaClass.frameBuffers.files[0]); // then the oldest DC, the frame buffer
		} finally {
			TabSetupBase.memoryBudget = saved;
		}
		send(6, 0, 0, 0, 50, 50, 1, 0, 0);
		send(28, 0, 9, 0, 0, 1, BLUE, RED, 100, 0, 50, 50);
		flush();
		assertNull(FrameGarleRaClass.frameBuffers.files[0]);
		assertEquals(0xff00ff00, px(205, 205));
		assertEquals(0xffff0000, px(25, 25));
		assertEquals(Bitmap.Config.ALPHA_8, pictures.bitmaps[pictures.newestIndex].getConfig());
		assertEquals(0xff0000ff, px(125, 25));
	}

	@Test
	public void evictionPassesOverTheCurrentDc() {
		begin();
		send(23, 5);
		send(4, 2, 10, 10, 0);
		send(4, 3, 1000, 1000, 0); // larger than the frame buffer and DC 2 together
		send(4, 4, 10, 10, 0);
		send(2, 3, 0, 0, 10, 10); // DC 3 is the current one
		flush();
		int saved = TabSetupBase.memoryBudget;
		TabSetupBase.memoryBudget = -8 * 1024 * 1024; // no room: every DC but the current one goes to its file
		try {
			EngineMailbox.post(28, join(AppStart.dwords(3, 9, 1, 1, 1, 0, 0, 0, 0, 2, 2), new byte[12]));
			flush();
		} finally {
			TabSetupBase.memoryBudget = saved;
		}
		assertNotNull(FrameGarleRaClass.frameBuffers.bitmaps[3]);
		assertNotNull(FrameGarleRaClass.frameBuffers.files[4]);
		assertNotNull(FrameGarleRaClass.frameBuffers.files[2]); // older than the current DC
	}
}
