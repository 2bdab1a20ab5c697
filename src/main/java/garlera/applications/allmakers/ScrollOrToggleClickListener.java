/*
 * Counterpart of FindNextOrToggleClickListener with the roles swapped: in prompt mode it scrolls
 * the WebView back to the top-left corner, otherwise it saves view and group in DialogHelper and
 * opens the dialog built from group.names[6] and [7] with the last find query.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.webkit.WebView;

final class ScrollOrToggleClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final WebView webView;
    final View view;
    final DataBlock group;

    ScrollOrToggleClickListener(DialogHelper owner, final WebView webView, final View view, final DataBlock dataBlock) {
        this.owner = owner;
        this.webView = webView;
        this.view = view;
        this.group = dataBlock;
    }

    @Override
    public final void onClick(View v) {
        if (DialogHelper.promptMode) {
            webView.scrollTo(0, 0);
        } else {
            DialogHelper.dialogView = view;
            DialogHelper.dialogData = group;

            DataBlock.showErrorDialog(group.names[6],
                    group.names[7],
                    DialogHelper.findQuery);
        }
    }
}
