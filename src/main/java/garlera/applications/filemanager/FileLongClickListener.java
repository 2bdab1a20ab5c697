/*
 * Handles a long press on a root row by looking up its source from the displayed name.
 */
package garlera.applications.filemanager;

import android.view.View;
import android.widget.AdapterView;

final class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileChooser fileChooser;

    FileLongClickListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override 
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileChooser fileChooser = this.fileChooser;
        String rootName = ((FileItemView) view).getNameText().toString();
        FileSource root = fileChooser.getRootFor(rootName);
        // Only remote roots react: when logged in, confirmLogout is called with the root's icon;
        // otherwise a refresh starts.
        if (root != null && root.isRemote()) {
            if (root.isLoggedIn()) {
                int iconResId = root.getIconResId();
                fileChooser.confirmLogout(rootName, iconResId);
            } else {
                root.refresh();
            }
        }
        // Returning false reports the long press as not consumed, in every case.
        return false;
    }
}
