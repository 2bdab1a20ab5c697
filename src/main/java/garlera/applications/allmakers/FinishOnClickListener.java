/*
 * Button handler that dismisses the dialog and then finishes the activity held in the main class's
 * static thisClass, whichever button was pressed.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    FinishOnClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MainGarleRaClass.thisClass.finish();
    }
}
