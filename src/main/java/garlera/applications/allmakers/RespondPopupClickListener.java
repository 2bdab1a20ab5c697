/*
 * Reports popup-menu choice 1 through MainGarleRaClass.RespondFromPopup for any button press,
 * passing the localOnly flag fixed when the listener was built.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class RespondPopupClickListener implements DialogInterface.OnClickListener {
    final boolean localOnly;

    RespondPopupClickListener(boolean localOnly) {
        this.localOnly = localOnly;
    }

    @Override 
    public final void onClick(DialogInterface dialog, int which) {
        MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE, 1, this.localOnly, true);
    }
}
