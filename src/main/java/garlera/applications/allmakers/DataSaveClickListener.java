package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

/**
 * Sends the edited table back as the reply to the pending libIO call, then reloads both strip bars
 * from it. The dialog is dismissed even when a reply was already sent.
 */
final class DataSaveClickListener implements View.OnClickListener {
	final DialogHelper owner;
	final AlertDialog dialog;

	DataSaveClickListener(final DialogHelper owner, final AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// We're currently processing a libIO call?
		if (!DialogHelper.ioInProgress) {
			// No, we're not.
			DialogHelper.ioInProgress = true;

			// Calculate the size of the response buffer.
			int k = 8;
			// The header is two dwords. Each row adds an id dword, a length dword and one dword
			// per entry, so rows of length 3 and 1 give 8 + 20 + 12 = 40 bytes.
			for (int i = 0; i < DialogHelper.tableCopy.length; i++)
				k += 8 + (DialogHelper.tableCopy[i].length << 2);

			// Allocate the storage
			final byte[] response = new byte[k];

			// Fill it with data
			k = 0;
			// This layout must match the size loop above, so k ends equal to response.length.
			MainGarleRaClass.putDword(response, k, DialogHelper.spareCount);
			k += 4;
			MainGarleRaClass.putDword(response, k, DialogHelper.tableCopy.length);
			k += 4;
			for (int i = 0; i < DialogHelper.tableCopy.length; i++) {
				MainGarleRaClass.putDword(response, k, DialogHelper.selectedIds[i]);
				k += 4;
				MainGarleRaClass.putDword(response, k, DialogHelper.tableCopy[i].length);
				k += 4;
				for (int m = 0; m < DialogHelper.tableCopy[i].length; m++) {
					MainGarleRaClass.putDword(response, k, DialogHelper.tableCopy[i][m]);
					k += 4;
				}
			}

			// Reply to this call.
			MainGarleRaClass.libIO(12, k, response);

			// Check if the strip bars are currently shown.
			final boolean mainStripShown = MainGarleRaClass.stripBarMain.isShown();
			final boolean childStripShown = MainGarleRaClass.stripBarChild.isShown();

			// Remember their view mode.
			int mainIndex = MainGarleRaClass.stripBarMain.selectedIndex;

			// Modes are read before any bar is hidden, so the reloads get the values in effect
			// while the bars were shown.
			int childIndex = MainGarleRaClass.stripBarChild.selectedIndex;

			// Hide the main strip bar, if it's currently shown.
			if (mainStripShown)
				MainGarleRaClass.stripBarMain.setStripShown(false);
			// Hide the child strip bar, if it's currently shown.
			if (childStripShown)
				MainGarleRaClass.stripBarChild.setStripShown(false);

			// Install the data
			DialogHelper.sourceTable = DialogHelper.tableCopy;
			// The table is installed before the reloads, and the bars stay hidden until both
			// reloads have finished.
			MainGarleRaClass.stripBarMain.selectedIndex = -1;
			MainGarleRaClass.stripBarMain.container.setSelectedStrip(mainIndex);
			MainGarleRaClass.stripBarChild.selectedIndex = -1;
			MainGarleRaClass.stripBarChild.container.setSelectedStrip(childIndex);

			// Show the main strip bar again, if it was hidden before.
			if (mainStripShown)
				MainGarleRaClass.stripBarMain.setStripShown(mainStripShown);

			// Show the child strip bar again, if it was hidden before.
			if (childStripShown)
				MainGarleRaClass.stripBarChild.setStripShown(childStripShown);
		}

		// Dismiss the dialog.
		dialog.dismiss();
	}
}
