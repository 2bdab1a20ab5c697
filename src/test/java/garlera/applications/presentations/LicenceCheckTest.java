package garlera.applications.presentations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.IdleSessionMonitor;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.engine.EngineMailbox;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	/** The licence result as libIO 40 carries it: the opcode byte, then the code as a dword. */
	private static byte[] result(int opcode, int code) {
		return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) opcode).putInt(code).array();
	}

	@Test
	public void licenceRequestIsRefused() {
		AppStart.start();
		AppStart.post(67, new byte[0]);
		List<byte[]> results = EngineMailbox.received(40);
		assertEquals(1, results.size());
		// the licensing stand-in refuses with NOT_LICENSED (0x231): opcode 2, don't allow
		assertArrayEquals(result(2, 0x231), results.get(0));
	}

	@Test
	public void retryCodeRetriesThenAsksThenReports() {
		AppStart.start();
		AppStart.post(67, new byte[0]);
		// the licensing service's RETRY (291), as the stand-in never sends it
		IdleSessionMonitor monitor = new IdleSessionMonitor(MainGarleRaClass.guiClass);
		monitor.title = "Licence";
		monitor.message = "The licence could not be checked.";
		monitor.b(291);
		AppStart.idle(100);
		assertEquals(1, EngineMailbox.received(40).size());
		// ten minutes later the licence is checked again, and refused again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(2, EngineMailbox.received(40).size());
		assertArrayEquals(result(2, 0x231), EngineMailbox.received(40).get(1));
		// the second asks: retry checks again in ten minutes
		monitor.b(291);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The licence could not be checked.", shadowOf(ask).getMessage().toString());
		assertEquals(DialogHelper.neutralLabel, ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(3, EngineMailbox.received(40).size());
		// the third reports it; an error reports opcode 1
		monitor.b(291);
		monitor.c(5);
		AppStart.idle(100);
		List<byte[]> results = EngineMailbox.received(40);
		assertEquals(5, results.size());
		assertArrayEquals(result(2, 291), results.get(3));
		assertArrayEquals(result(1, 5), results.get(4));
		assertFalse(ask.isShowing());
	}
}
