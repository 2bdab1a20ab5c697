/*
 * Button handler that does the same as the cancel listener for any button: it dismisses the dialog
 * and sends libIO request 12 without data.
 */
package garlera.applications.allmakers;

import android.content.DialogInterface;

final class CancelOnClickListener implements android.content.DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MainGarleRaClass.libIO(12, 0, null);
    }
}
