/*
 * When its color button is clicked, sets one item, takes the alternate color label as the dialog
 * title and records this button in DialogHelper's static fields. It then removes and re-shows
 * dialog 3, so the activity builds that dialog again from the new state instead of reusing the
 * cached one.
 */
package garlera.applications.allmakers;

import android.view.View;

final class ColorPickClickListener implements View.OnClickListener {
    final ColorButtonClass colorButton;
    final DialogHelper state;

    ColorPickClickListener(DialogHelper owner, ColorButtonClass btn) {
        this.state = owner;
        this.colorButton = btn;
    }

    @Override
    public final void onClick(View v) {
        DialogHelper.itemCount = 1;
        DialogHelper.colorDialogTitle = DialogHelper.colorLabelAlt;
        DialogHelper.colorButton = this.colorButton;
        MainGarleRaClass.thisClass.removeDialog(3);
        MainGarleRaClass.thisClass.showDialog(3);
    }
}
