/*
 * Opens the web page dialog and walks its two button modes. The string table supplies the title,
 * the captions for both modes, the URL and the Find dialog's title and prompt. In prompt mode Top
 * scrolls to 0, and Find asks for text through dialog 6 and switches the buttons to search mode.
 * In search mode positive is Back, negative is Next and neutral is Search. Close sends the engine
 * an empty reply on libIO 12.
 */
package garlera.applications.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.DialogTypes;
import garlera.engine.EngineMailbox;

@RunWith(RobolectricTestRunner.class)
public class WebPageDialogTest {

	@Test
	public void pageLoadsAndFindsThroughDialog6() {
		Presentations app = AppStart.start();
		DialogRequest.post(DialogTypes.WEB_PAGE, new String[] { "Help", "Close", "Find", "https://help.example/index.html", "", "Top",
				"Find", "Search for:", "Back", "Next", "Search" }, new String[0]);
		AlertDialog viewer = DialogRequest.latest();
		WebView page = DialogRequest.views(viewer, WebView.class).get(0);
		assertEquals("https://help.example/index.html", shadowOf(page).getLastLoadedUrl());
		// top
		page.scrollTo(0, 300);
		// In prompt mode the neutral button is Top.
		viewer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(0, page.getScrollY());
		// find: the search text is asked through dialog 6
		viewer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		assertEquals(Integer.valueOf(6), shadowOf(app).getLastShownDialogId());
		AlertDialog ask = DialogRequest.latest();
		assertEquals("Find", shadowOf(ask).getTitle().toString());
		assertTrue(DialogRequest.views(ask, TextView.class).stream().anyMatch(v -> "Search for:".equals(v.getText().toString())));
		DialogRequest.views(ask, EditText.class).get(0).setText("slide");
		DialogRequest.press(ask, DialogInterface.BUTTON_POSITIVE);
		// The confirmed text is kept in DialogHelper.findQuery for the viewer's search.
		assertEquals("slide", DialogHelper.findQuery);
		// after the search the buttons say what they do: back to prompt mode, next match, new search
		assertEquals("Back Next Search", captions(viewer));
		viewer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Negative is Next and runs the search again; positive is Back and restores the
		// prompt-mode captions.
		viewer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Close Find Top", captions(viewer));
		// a cancelled search text leaves the viewer in prompt mode
		viewer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		// Cancelling the ask dialog sets no query and leaves the captions as they were.
		DialogRequest.press(DialogRequest.latest(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Close Find Top", captions(viewer));
		// Nothing reaches libIO 12 until the viewer itself closes.
		assertTrue(EngineMailbox.received(12).isEmpty());
		viewer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
		assertFalse(viewer.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(0).length);
	}

	private static String captions(AlertDialog dialog) {
		return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + " "
				+ dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText();
	}
}
