/*
 * Inserts the entry picked in the file list into the current strip's table in
 * DialogHelper.tableCopy, then rebuilds the strip so it shows the longer table. The row comes from
 * DialogHelper.lastSelection, which ListItemClickListener sets, and the new entry goes before
 * stripBar.itemView.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.ListView;

final class AddItemClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final ListView list;
    final StripBarClass stripBar;

    AddItemClickListener(DialogHelper owner, final ListView listView, final StripBarClass strip) {
        this.owner = owner;
        this.list = listView;
        this.stripBar = strip;
    }

    @Override
    public final void onClick(View v) {
        int itemIndex;

        // Nothing happens while no list row is selected (-1).
        if (DialogHelper.lastSelection != -1) {
            FileItemView item = (FileItemView) list.getItemAtPosition(DialogHelper.lastSelection);
            // The row's extra value indexes DialogHelper.itemIds, and that entry is the value
            // stored in the table.
            int correctIndex = item.getExtra();
            correctIndex = DialogHelper.itemIds[correctIndex];

            int tableSize = DialogHelper.tableCopy[stripBar.selectedIndex].length;

            // insert before the selected strip item, or append when none is selected
            int caretIndex = tableSize;
            // The caret is the position of itemView among the container's children; a null or
            // unmatched itemView keeps the append position.
            if (stripBar.itemView != null) {
                int loops = stripBar.container.getChildCount();
                int i = 0;
                while ((i < loops) && (stripBar.itemView != stripBar.container.getChildAt(i))) {
                    i++;
                }

                if (i < loops) {
                    caretIndex = i;
                }
            }

            // Example: table {5,7,9}, caret 1 and value 4 give {5,4,7,9}; the two copies move the
            // parts before and after the caret.
            int[] newTable = new int[tableSize + 1];

            if (caretIndex > 0) {
                System.arraycopy(DialogHelper.tableCopy[stripBar.selectedIndex], 0, newTable, 0, caretIndex);
            }

            newTable[caretIndex] = correctIndex;

            if (tableSize > caretIndex) {
                System.arraycopy(DialogHelper.tableCopy[stripBar.selectedIndex], caretIndex, newTable, caretIndex + 1, tableSize - caretIndex);
            }

            DialogHelper.tableCopy[stripBar.selectedIndex] = newTable;

            itemIndex = stripBar.selectedIndex;
            // setSelectedStrip gets the saved index and runs while selectedIndex is -1.
            stripBar.selectedIndex = -1;
            stripBar.container.setSelectedStrip(itemIndex);
        }
    }
}
