/*
 * Cancel handler that dismisses the dialog and then finishes the activity held in the main class's
 * static thisClass.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    FinishOnCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        MainGarleRaClass.thisClass.finish();
    }
}
