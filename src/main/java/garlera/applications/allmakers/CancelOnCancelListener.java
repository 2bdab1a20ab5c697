/*
 * Dialog cancel handler: it dismisses the dialog, then calls the main class's libIO with request
 * 12, length 0 and no data.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CancelOnCancelListener implements DialogInterface.OnCancelListener {
    CancelOnCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        MainGarleRaClass.libIO(12, 0, null);
    }
}
