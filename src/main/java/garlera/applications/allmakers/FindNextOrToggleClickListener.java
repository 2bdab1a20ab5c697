/*
 * Button whose action follows DialogHelper.promptMode, the mirror of ScrollOrToggleClickListener:
 * in prompt mode it opens the dialog built from group.names[6] and [7] with the last find query,
 * otherwise it moves to the next match in the WebView.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.webkit.WebView;

final class FindNextOrToggleClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final View view;
    final DataBlock group;
    final WebView webView;

    FindNextOrToggleClickListener(DialogHelper owner, final View view, final DataBlock dataBlock, final WebView webView) {
        this.owner = owner;
        this.view = view;
        this.group = dataBlock;
        this.webView = webView;
    }

    @Override
    public final void onClick(View v) {
        if (DialogHelper.promptMode) {
            DialogHelper.dialogView = view;
            DialogHelper.dialogData = group;

            DataBlock.showErrorDialog(group.names[6],
                    group.names[7],
                    DialogHelper.findQuery);
        } else {
            // true searches forward.
            webView.findNext(true);
        }
    }
}
