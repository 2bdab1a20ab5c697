/*
 * Checks services the app offers the engine: clipboard, a key/value store, title and fullscreen,
 * smooth scrolling, opening a link, sharing a file and picking a picture. Each test starts the
 * program, posts commands and runs them with flush. It then reads the replies recorded by
 * EngineMailbox. Intents the app starts are taken from Robolectric's ShadowActivity. The picture
 * test feeds the picker's result back with receiveResult, and its reply is checked only after a
 * window focus change.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.EngineMessages.*;
import static garlera.applications.presentations.AppStart.join;
import static garlera.applications.presentations.AppStart.utf16;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import garlera.applications.filemanager.StringList;
import garlera.applications.presentations.AppStart;
import garlera.engine.EngineMailbox;

/** Clipboard, key/value store, window chrome, smooth scroll, URL, share, insert picture. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void clipboard() throws Exception {
		begin();
		EngineMailbox.post(46, utf16("copied"));
		send(44);
		send(45);
		flush();
		// The byte 1 in reply 27 comes before the copied text in reply 12.
		assertArrayEquals(new byte[] { 1 }, EngineMailbox.received(27).get(0));
		assertEquals("copied", new String(EngineMailbox.received(12).get(0), "UTF-16LE"));
	}

	@Test
	public void keyValueStore() throws Exception {
		begin();
		EngineMailbox.post(62, new byte[] { 1, 2, 3 });
		EngineMailbox.post(61, utf16(MainGarleRaClass.thisClass.getPackageName()));
		EngineMailbox.post(64, join(AppStart.dwords(5, 2, 2), utf16("X"), new byte[] { 9, 8 }));
		EngineMailbox.post(63, join(AppStart.dwords(5), utf16("X")));
		flush();
		// The first reply echoes the bytes posted with 62, after 61 names the package; reading key
		// X back with 63 gives 9,8 followed by two zero bytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, EngineMailbox.received(12).get(0));
		assertArrayEquals(new byte[] { 9, 8, 0, 0 }, EngineMailbox.received(12).get(1));
	}

	@Test
	public void windowChrome() {
		begin();
		Activity app = MainGarleRaClass.thisClass;
		EngineMailbox.post(39, utf16("Talk.prd"));
		EngineMailbox.post(74, new byte[] { 2 });
		EngineMailbox.post(55, new byte[] { 1 });
		AppStart.idle(300); // the action bar goes 100 ms later
		assertEquals("Talk.prd", app.getActionBar().getTitle().toString());
		// appRunsFully holds the byte 2 posted with command 74.
		assertEquals(2, MainGarleRaClass.appRunsFully);
		assertFalse(app.getActionBar().isShowing());
		// Command 55 with 1 hides the action bar and sets the fullscreen flag; 55 with 0 shows the
		// bar again.
		assertTrue((app.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		EngineMailbox.post(55, new byte[] { 0 });
		flush();
		assertTrue(app.getActionBar().isShowing());
	}

	@Test
	public void smoothScrollUrlShareAndInsertPicture() throws Exception {
		begin();
		ShadowActivity shadow = shadowOf(MainGarleRaClass.thisClass);
		send(76, 0, 0, 0, 100, 50); // start
		send(76, 3); // finish: where it ends
		send(76, 1); // none running
		EngineMailbox.post(51, join(AppStart.dwords(0), utf16("http://example.org/help")));
		flush();
		// A scroll from (0,0) to (100,50) finishes with 2 and the end point; with none running the
		// answer is 3 alone.
		assertArrayEquals(AppStart.dwords(2, 100, 50), EngineMailbox.received(12).get(0));
		assertArrayEquals(AppStart.dwords(3), EngineMailbox.received(12).get(1));
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/help", view.getDataString());
		// An https link is opened the same way as the http one.
		EngineMailbox.post(51, join(AppStart.dwords(0), utf16("https://example.org/help")));
		flush();
		assertEquals("https://example.org/help", shadow.getNextStartedActivity().getDataString());

		File document = new File(MainGarleRaClass.thisClass.getFilesDir(), "talk.prd");
		Files.write(document.toPath(), new byte[] { 7 });
		new File(MainGarleRaClass.getHomePath()).mkdirs();
		String path = document.getAbsolutePath();
		// path.length() and 8 give the character counts of the two UTF-16 strings that follow, the
		// path and copy.prd.
		EngineMailbox.post(52, join(AppStart.dwords(24, 2, path.length(), 8), utf16(path), utf16("copy.prd")));
		flush();
		// The send intent is wrapped in a chooser, so it is read from the started intent's
		// EXTRA_INTENT.
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(new File(shared.getPath()).toPath()));
		// The third reply 12 for the share is empty.
		assertEquals(0, EngineMailbox.received(12).get(2).length);

		send(52, 17); // a picture from a content provider
		flush();
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///pictures/p.png")));
		// Reply 76 and the fourth reply 12 are checked only after the window regains focus.
		MainGarleRaClass.thisClass.onWindowFocusChanged(true);
		assertEquals(1, EngineMailbox.received(76).size());
		// The reply is split on zero bytes: field 0 is "0" and field 1 the path taken from the
		// file URI.
		StringList reply = new StringList(EngineMailbox.received(12).get(3), (byte) 0);
		assertEquals("0", reply.getString(0));
		assertEquals("/pictures/p.png", reply.getString(1));
	}
}
