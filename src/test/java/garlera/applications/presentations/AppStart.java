package garlera.applications.presentations;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.HistoryDataSource;
import garlera.engine.EngineMailbox;

/**
 * Starts Presentations the way the program starts, after putting back the statics that Robolectric
 * keeps between tests (a second onCreate would otherwise take the "already running" branch, and a
 * dialog left open would keep the main loop waiting).
 */
public final class AppStart {

	private AppStart() {}

	/** The texts command 41 replaces, as the program starts with them (read before any test sends 41). */
	private static final String[] LABELS = { DialogHelper.okLabel, DialogHelper.messageTitle, DialogHelper.extraLabel, DialogHelper.waitMessage,
			DialogHelper.terminateMessage };

	public static Presentations start() {
		EngineMailbox.reset();
		MainGarleRaClass.fullScreenFlags = 0;
		DialogHelper.openDialogs = 0;
		DialogHelper.stateReady = false;
		DialogHelper.clearState();
		DialogHelper.okLabel = LABELS[0];
		DialogHelper.messageTitle = LABELS[1];
		DialogHelper.extraLabel = LABELS[2];
		DialogHelper.waitMessage = LABELS[3];
		DialogHelper.terminateMessage = LABELS[4];
		DialogHelper.itemIds = new int[0];
		DialogHelper.selectedIds = new int[0];
		DialogHelper.sourceTable = new int[0][];
		HistoryDataSource.authRequired = false;
		MainGarleRaClass.mDropboxUkey = null;// a new process reads the Dropbox sign-in from its preferences
		MainGarleRaClass.thisClass = null;
		MainGarleRaClass.terminated = false;
		MainGarleRaClass.appRunsFully = 0;
		ReflectionHelpers.setStaticField(MainGarleRaClass.class, "menuPressUptime", -1L);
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
		// FileChooser's statics are made from the first activity: made again from this one
		ReflectionHelpers.setStaticField(FileChooser.class, "spinnerAdapter", new ArrayAdapter<String>(app, android.R.layout.simple_spinner_item));
		ReflectionHelpers.setStaticField(FileChooser.class, "progressDialog", null);
		return app;
	}

	/** Little-endian dwords, as the engine's messages and the app's replies carry them. */
	public static byte[] dwords(int... values) {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(4 * values.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		for (int value : values)
			buffer.putInt(value);
		return buffer.array();
	}

	/** The parts one after the other. */
	public static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.writeBytes(part);
		return out.toByteArray();
	}

	/** A text in UTF-16LE, without an end. */
	public static byte[] utf16(String text) {
		return text.getBytes(StandardCharsets.UTF_16LE);
	}

	/** The last message the app sent the engine through that libIO code. */
	public static byte[] last(int code) {
		List<byte[]> all = EngineMailbox.received(code);
		return all.get(all.size() - 1);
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
