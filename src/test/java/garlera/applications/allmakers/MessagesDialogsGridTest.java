package garlera.applications.allmakers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garlera.applications.presentations.AppStart;
import garlera.applications.presentations.Presentations;
import garlera.engine.EngineMailbox;

/** Colour grid dialog 3, opened by a strip colour button (1610 text colour, 1611 fill with "none"). */
@RunWith(RobolectricTestRunner.class)
public class MessagesDialogsGridTest {

	@Test
	public void colourGridSendsThePickedCell() {
		Presentations app = AppStart.start();
		DialogHelper.clearState();
		DialogHelper.stateReady = false;
		DialogHelper.openDialogs = 0;
		// the strip's button set as command 79 leaves it: one fill colour button, three colours
		DialogHelper.itemIds = new int[] { 1611 };
		DialogHelper.itemGroups = new int[] { 1 };
		DialogHelper.groupIds = new int[] { 1611 };
		DialogHelper.groupNames = new String[][] { { "Fill colour" } };
		DialogHelper.rgbTable = new int[] { 255, 0, 0, 0, 255, 0, 0, 0, 255 };
		StripIconButton button = new StripIconButton(MainGarleRaClass.stripBarMain, app);
		button.setId(0);
		MainGarleRaClass.stripBarMain.onItemSelected(button);
		AppStart.idle(60);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Fill colour", shadowOf(dlg).getTitle().toString());
		GridView grid = (GridView) shadowOf(dlg).getView();
		// three colours and the "none" cell: two columns
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(2, grid.getNumColumns());
		ColorSwatchView cell = (ColorSwatchView) grid.getAdapter().getView(2, null, grid);
		assertEquals(255, cell.green);
		grid.performItemClick(cell, 2, 2);
		AppStart.idle(60);
		assertFalse(dlg.isShowing());
		assertArrayEquals(AppStart.dwords(13, 1611, 2), EngineMailbox.received(6).get(0));
		assertEquals(0, DialogHelper.openDialogs);
		// a cancelled grid sends nothing
		MainGarleRaClass.stripBarMain.onItemSelected(button);
		dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		dlg.onBackPressed();
		AppStart.idle(60);
		assertEquals(1, EngineMailbox.received(6).size());
		assertEquals(0, EngineMailbox.received(12).size());
	}
}
