package garlera.applications.allmakers;

import android.graphics.Bitmap;

import garlera.applications.presentations.AppStart;
import garlera.engine.EngineMailbox;

/** Drives the engine's messages for the tests of drawing and the engine's other requests. */
final class EngineMessages {

	static final int RED = 0x0000ff, GREEN = 0x00ff00, BLUE = 0xff0000, WHITE = 0xffffff;

	private EngineMessages() {}

	/** Starts the program (statics put back) and sets a clip over the whole frame. */
	static void begin() {
		CommandHandler.currentPicId = -1;
		MainGarleRaClass.paused = false;
		MainGarleRaClass.bCloseOnPause = false;
		org.robolectric.util.ReflectionHelpers.setStaticField(MainGarleRaClass.class, "crashed", false);
		AppStart.start();
		send(3, 1, 0, 0, 1000, 1000);
	}

	/** Posts a message whose payload is dwords; the main loop reads it at the next flush. */
	static void send(int command, int... payload) {
		EngineMailbox.post(command, AppStart.dwords(payload));
	}

	static void flush() {
		AppStart.idle(100);
	}

	static Bitmap dc(int picId) {
		return FrameGarleRaClass.frameBuffers.getBitmap(picId);
	}

	/** Pixel of the frame buffer (DC 0). */
	static int px(int x, int y) {
		return dc(0).getPixel(x, y);
	}

	/** Whether a pixel is the colour r,g,b within the RGB_565 rounding. */
	static boolean near(int pixel, int r, int g, int b) {
		return Math.abs(((pixel >> 16) & 0xff) - r) <= 10 && Math.abs(((pixel >> 8) & 0xff) - g) <= 10
				&& Math.abs((pixel & 0xff) - b) <= 10;
	}
}
