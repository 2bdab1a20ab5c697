/*
 * On a click, points the shared DialogHelper colour-dialog state at this button and then shows
 * dialog 3 on the main activity.
 */
package garlera.applications.allmakers;

import android.view.View;

final class ColorPickListener implements View.OnClickListener {
    final DialogHelper dialogHelper;
    final ColorButtonClass colorButton;

    ColorPickListener(DialogHelper dialogHelper, ColorButtonClass colorButtonClass) {
        this.dialogHelper = dialogHelper;
        this.colorButton = colorButtonClass;
    }

    @Override 
    public final void onClick(View view) {
        DialogHelper.itemCount = 0;
        DialogHelper.colorDialogTitle = DialogHelper.colorLabel;
        DialogHelper.colorButton = this.colorButton;
        // Removing dialog 3 first makes showDialog build it again, so it reads the title and
        // button set just above.
        MainGarleRaClass.thisClass.removeDialog(3);
        MainGarleRaClass.thisClass.showDialog(3);
    }
}
