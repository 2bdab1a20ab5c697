package garlera.applications.allmakers;

import static garlera.applications.allmakers.EngineMessages.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.presentations.DialogRequest;
import garlera.engine.EngineMailbox;

/** Pause, resume and crash save; termination and out of memory. The activity is never destroyed. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void pauseResumeAndCrashSave() {
		begin();
		// Command 74 with byte 2 comes before the pause here; closeOnPause adds command 69 with
		// byte 1 to the same setup, and that turns the pause into termination.
		EngineMailbox.post(74, new byte[] { 2 });
		flush();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// runOnMainSync blocks until the callback has run, so the reply count can be read on the
		// next line without a flush.
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(MainGarleRaClass.thisClass));
		// One reply 19 for the pause; the resume below adds one reply 21 and clears paused again.
		assertEquals(1, EngineMailbox.received(19).size());
		assertTrue(MainGarleRaClass.paused);
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnResume(MainGarleRaClass.thisClass));
		assertEquals(1, EngineMailbox.received(21).size());
		assertFalse(MainGarleRaClass.paused);
		MainGarleRaClass.endit(0, 0xff10); // out of memory: crash save, then the message
		assertEquals(1, EngineMailbox.received(23).size());
		assertTrue(MainGarleRaClass.terminated);
		// closeMessage flushes first, so the dialog raised by endit is on screen before it is
		// looked up.
		closeMessage();
	}

	@Test
	public void closeOnPause() {
		begin();
		EngineMailbox.post(74, new byte[] { 2 });
		EngineMailbox.post(69, new byte[] { 1 });
		flush();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(MainGarleRaClass.thisClass));
		assertEquals(1, EngineMailbox.received(19).size());
		assertTrue(MainGarleRaClass.terminated);
		// isFinishing is already true right after the pause, so no message dialog stands between
		// this close and finishing.
		assertTrue(MainGarleRaClass.thisClass.isFinishing());
	}

	@Test
	public void terminate() {
		begin();
		// Command 22 with argument 0 terminates and finishes at once, with no dialog to press.
		send(22, 0);
		flush();
		assertTrue(MainGarleRaClass.terminated);
		assertTrue(MainGarleRaClass.thisClass.isFinishing());
	}

	@Test
	public void outOfMemory() {
		begin();
		EngineMailbox.answer(20, 1, null); // the engine has saved the data
		send(40);
		flush();
		assertEquals(1, EngineMailbox.received(26).size());
		assertTrue(MainGarleRaClass.terminated);
		// A null first frame bitmap shows that the frame buffers were released before the message.
		assertNull(FrameGarleRaClass.frameBuffers.bitmaps[0]);
		closeMessage();
	}

	@Test
	public void clientOutOfMemory() {
		begin();
		send(73); // phase 2 alone: phase 1 (72) stops the loop, so nothing after it is read
		closeMessage();
		// begin runs again for a fresh start, because closeMessage left the previous activity
		// finishing.
		begin();
		send(72);
		flush();
		assertTrue(MainGarleRaClass.terminated);
		// Unlike command 40 and phase 2, phase 1 is not followed by closeMessage; only termination
		// and the released bitmap are checked.
		assertNull(FrameGarleRaClass.frameBuffers.bitmaps[0]);
	}

	/** The out-of-memory message comes first, with its button (before command 41 too); the button finishes the program. */
	private static void closeMessage() {
		flush();
		AlertDialog message = DialogRequest.latest();
		assertTrue(message.isShowing());
		assertEquals("Out of memory.", DialogRequest.message());
		assertFalse(MainGarleRaClass.thisClass.isFinishing());
		// The dialog's button is the negative one, labelled OK; the isFinishing checks on either
		// side of the press show that it alone finishes the activity.
		assertEquals("OK", message.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		DialogRequest.press(message, AlertDialog.BUTTON_NEGATIVE);
		flush();
		assertTrue(MainGarleRaClass.thisClass.isFinishing());
	}
}
