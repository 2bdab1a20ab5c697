package garlera.applications.presentations;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.engine.EngineMailbox;

/**
 * Starts Presentations the way the program starts, after putting back the statics that Robolectric
 * keeps between tests (a second onCreate would otherwise take the "already running" branch, and a
 * dialog left open would keep the main loop waiting).
 */
public final class AppStart {

	private AppStart() {}

	public static Presentations start() {
		EngineMailbox.reset();
		DialogHelper.openDialogs = 0;
		DialogHelper.stateReady = false;
		DialogHelper.clearState();
		MainGarleRaClass.thisClass = null;
		MainGarleRaClass.terminated = false;
		MainGarleRaClass.appRunsFully = 0;
		org.robolectric.util.ReflectionHelpers.setStaticField(MainGarleRaClass.class, "menuPressUptime", -1L);
		MainGarleRaClass.openGlSuccessStage = 0;
		FrameGarleRaClass.renderThread = null;
		FrameGarleRaClass.sizeChanged = true;
		FrameGarleRaClass.needsRedraw = false;
		Presentations app = Robolectric.buildActivity(Presentations.class).setup().get();
		idle(100);
		try {
			if (FrameGarleRaClass.renderThread != null)
				FrameGarleRaClass.renderThread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return app;
	}

	/** Little-endian dwords, as the engine's messages and the app's replies carry them. */
	public static byte[] dwords(int... values) {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(4 * values.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		for (int value : values)
			buffer.putInt(value);
		return buffer.array();
	}

	/** Posts an engine message and lets the main loop read and handle it. */
	public static void post(int command, byte[] payload) {
		EngineMailbox.post(command, payload);
		idle(100);
	}

	/** Lets the main loop (MainLoopRefresher) and the render thread run for the given time. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
