/*
 * Handles a dialog button that acts in two steps, driven by the static DialogHelper.promptMode
 * flag that FindNextOrToggleClickListener and ScrollOrToggleClickListener also read. The first
 * click turns promptMode on, relabels the three buttons from group.names and calls showFindBar; a
 * click while promptMode is on closes the dialog with a null reply.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

final class DialogConfirmClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final AlertDialog dialog;
    final Button positiveButton;
    final DataBlock group;
    final Button negativeButton;
    final Button neutralButton;
    final WebView webView;

    DialogConfirmClickListener(DialogHelper owner, final AlertDialog dialog, final Button positiveButton, final DataBlock dataBlock,
                               final Button negativeButton, final Button neutralButton, final WebView webView) {
        this.owner = owner;
        this.dialog = dialog;
        this.positiveButton = positiveButton;
        this.group = dataBlock;
        this.negativeButton = negativeButton;
        this.neutralButton = neutralButton;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        if (DialogHelper.promptMode) {
            DialogHelper.closeDialog(dialog, null);
        } else {
            // Setting this flag also swaps what the find and scroll buttons do.
            DialogHelper.promptMode = true;

            positiveButton.setText(group.names[1]);
            negativeButton.setText(group.names[2]);
            neutralButton.setText(group.names[5]);

            DialogHelper.showFindBar(webView, false);
        }
    }
}
