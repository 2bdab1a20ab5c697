/*
 * Forwards a dialog button press to the chooser's onActionSelected with the view captured at
 * construction, so the action targets that view whatever button index arrives.
 */
package garlera.applications.filemanager;

import android.content.DialogInterface;
import android.view.View;

final class ViewActionListener implements DialogInterface.OnClickListener {
    final View view;
    final FileChooser fileChooser;

    ViewActionListener(FileChooser fileChooser, View view) {
        this.fileChooser = fileChooser;
        this.view = view;
    }

    @Override 
    public final void onClick(DialogInterface dialog, int unused) {
        FileChooser fileChooser = this.fileChooser;
        View v = this.view;
        fileChooser.onActionSelected(v);
    }
}
