/*
 * Deletes from DialogHelper.tableCopy the entry at the position of stripBar.itemView among the
 * strip container's children, then rebuilds the strip. Nothing changes when itemView is null or
 * matches none of the children.
 */
package garlera.applications.allmakers;

import android.view.View;

final class RemoveItemClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final StripBarClass stripBar;

    RemoveItemClickListener(DialogHelper owner, final StripBarClass stripBar) {
        this.owner = owner;
        this.stripBar = stripBar;
    }

    @Override
    public final void onClick(View v) {
        int itemIndex = -1;

        if (stripBar.itemView != null) {
            int caretIndex = -1;
            int loops = stripBar.container.getChildCount();

            int i = 0;
            while ((i < loops) && (stripBar.itemView != stripBar.container.getChildAt(i))) {
                i++;
            }

            if (i < loops) {
                caretIndex = i;
            }

            if (caretIndex != -1) {
                int tableSize = DialogHelper.tableCopy[stripBar.selectedIndex].length;
                // Example: {5,4,7,9} with caret 1 becomes {5,7,9}; the table must hold an entry at
                // the caret.
                int[] newTable = new int[tableSize - 1];

                if (caretIndex > 0) {
                    System.arraycopy(DialogHelper.tableCopy[stripBar.selectedIndex], 0, newTable, 0, caretIndex);
                }

                // The second copy shifts the entries after the caret left by one.
                if ((tableSize - 1) > caretIndex) {
                    System.arraycopy(DialogHelper.tableCopy[stripBar.selectedIndex], caretIndex + 1, newTable, caretIndex, (tableSize - 1) - caretIndex);
                }

                DialogHelper.tableCopy[stripBar.selectedIndex] = newTable;

                itemIndex = stripBar.selectedIndex;
                // setSelectedStrip gets the saved index and runs while selectedIndex is -1.
                stripBar.selectedIndex = -1;
                stripBar.container.setSelectedStrip(itemIndex);
            }
        }
    }
}
