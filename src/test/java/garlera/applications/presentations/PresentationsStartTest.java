/*
 * Starts the app and checks that it reaches its main loop. The frame view exists and the dialog
 * frame is hidden. The frame's laid-out size reaches the engine once as libIO 4, with the width at
 * offset 0 and the height at offset 4. libLoop has run once, and the out-stream poll keeps running
 * while the looper idles.
 */
package garlera.applications.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.allmakers.FrameGarleRaClass;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.ViewIds;
import garlera.engine.EngineMailbox;

@RunWith(RobolectricTestRunner.class)
public class PresentationsStartTest {

	@Test
	public void startReachesTheMainLoop() {
		Presentations app = AppStart.start();
		View frame = app.findViewById(ViewIds.frameView);
		assertTrue(frame instanceof FrameGarleRaClass);
		assertEquals(View.GONE, app.findViewById(ViewIds.dialogFrame).getVisibility());
		// the frame view's first size reaches the engine
		List<byte[]> sizes = EngineMailbox.received(4);
		assertEquals(1, sizes.size());
		assertEquals(frame.getWidth(), MainGarleRaClass.getDword(sizes.get(0), 0));
		assertEquals(frame.getHeight(), MainGarleRaClass.getDword(sizes.get(0), 4));
		assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);
		// the render thread ran libLoop once, and the loop keeps polling the out-stream
		assertEquals(1, EngineMailbox.loops());
		// libIO 10 is the out-stream poll, so its calls are counted before and after 200 ms of
		// idling; a rise shows the poll keeps being rescheduled.
		long polls = EngineMailbox.calls().stream().filter(c -> c[0] == 10).count();
		AppStart.idle(200);
		assertTrue(EngineMailbox.calls().stream().filter(c -> c[0] == 10).count() > polls);
	}
}
