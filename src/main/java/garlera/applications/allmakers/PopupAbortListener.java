/*
 * Reports popup choice 3 to the native side through RespondFromPopup, passing along the localOnly
 * value given at construction and true.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class PopupAbortListener implements DialogInterface.OnClickListener {
    final boolean localOnly;

    PopupAbortListener(final boolean localOnly) {
        this.localOnly = localOnly;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 3, localOnly, true);
    }
}
