package garlera.applications.allmakers;

import android.content.DialogInterface;

/**
 * Whichever button is pressed, the stored flag is passed to RespondFromPopup with the fixed
 * arguments 33 and 3.
 */
final class PopupResponseClickListener implements DialogInterface.OnClickListener {
    final boolean flag;

    PopupResponseClickListener(final boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainGarleRaClass.RespondFromPopup(33, 3, flag, true);
    }
}
