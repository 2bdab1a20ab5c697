/*
 * Single-choice highlighting for the file list: a click first resets the old row's colour to
 * transparent, then either deselects when the same row is clicked again or paints the new row
 * orange and stores its position in DialogHelper.lastSelection, which AddItemClickListener reads.
 */
package garlera.applications.allmakers;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final DialogHelper owner;
    final FileItemAdapter adapter;

    ListItemClickListener(DialogHelper owner, FileItemAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
        FileItemView selectedItem;

        if (DialogHelper.lastSelection != -1) {
            selectedItem = (FileItemView) adapter.getItem(DialogHelper.lastSelection);
            selectedItem.setColor(Color.argb(0, 0, 0, 0));
            adapter.notifyDataSetChanged();
        }
        if (position == DialogHelper.lastSelection) {
            DialogHelper.lastSelection = -1;
        } else {
            selectedItem = (FileItemView) adapter.getItem(position);
            selectedItem.setColor(Color.argb(255, 255, 176, 96));
            adapter.notifyDataSetChanged();
            DialogHelper.lastSelection = position;
        }
    }
}
