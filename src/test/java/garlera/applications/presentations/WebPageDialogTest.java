package garlera.applications.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.DialogTypes;
import garlera.engine.EngineMailbox;

@RunWith(RobolectricTestRunner.class)
public class WebPageDialogTest {

	@Test
	public void pageLoadsAndFindsThroughDialog6() {
		Presentations app = AppStart.start();
		DialogRequest.post(DialogTypes.WEB_PAGE, new String[] { "Help", "Close", "Find", "https://help.example/index.html", "", "Top",
				"Find", "Search for:" }, new String[0]);
		AlertDialog viewer = ShadowAlertDialog.getLatestAlertDialog();
		WebView page = DialogRequest.views(viewer, WebView.class).get(0);
		assertEquals("https://help.example/index.html", shadowOf(page).getLastLoadedUrl());
		// top
		page.scrollTo(0, 300);
		viewer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(0, page.getScrollY());
		// find: the search text is asked through dialog 6
		viewer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		assertEquals(Integer.valueOf(6), shadowOf(app).getLastShownDialogId());
		assertEquals("Find", DialogHelper.colorLabel);
		assertEquals("Search for:", DialogHelper.labelText);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask != viewer) {
			DialogRequest.views(ask, EditText.class).get(0).setText("slide");
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppStart.idle(100);
			assertEquals("slide", DialogHelper.findQuery);
		}
		// after the search: find next, then back to prompt mode, then close with the empty reply
		assertFalse(DialogHelper.promptMode);
		viewer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		viewer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(DialogHelper.promptMode);
		assertEquals("Top", viewer.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertTrue(EngineMailbox.received(12).isEmpty());
		viewer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
		assertFalse(viewer.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(0).length);
	}
}
