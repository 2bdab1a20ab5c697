/*
 * Replaces the selected strip's table with defaults fetched from the native side, then redraws the
 * strip.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class LoadDataConfirmListener implements DialogInterface.OnClickListener {
    final ConfirmDialogShowListener owner;

    LoadDataConfirmListener(final ConfirmDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The first call, with no buffer, returns the byte size; the second call fills a buffer of
        // that size.
        int limit = MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_ASTRIP_GETDEFAULT, 0, null);

        byte[] defaults = new byte[limit];

        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_ASTRIP_GETDEFAULT, defaults.length, defaults);

        // Layout: the dword at 0 goes to spareCount, the dword at 4 is the entry count, and
        // entries start at offset 8, where readTable reads them into tableCopy at selectedIndex.
        DialogHelper.spareCount = MainGarleRaClass.getDword(defaults, 0);
        int count = MainGarleRaClass.getDword(defaults, 4);

        DialogHelper.readTable(false, null, DialogHelper.tableCopy, defaults, count, 8, owner.stripBar.selectedIndex);

        int selection = owner.stripBar.selectedIndex;
        // setSelectedStrip gets the saved index and runs while selectedIndex is -1.
        owner.stripBar.selectedIndex = -1;
        owner.stripBar.container.setSelectedStrip(selection);
    }
}
