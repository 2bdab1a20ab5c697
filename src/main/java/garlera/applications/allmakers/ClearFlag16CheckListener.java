/*
 * Clears bit 16 of the shared DialogHelper.checkFlags each time the bound compound button changes,
 * whether it becomes checked or unchecked.
 */
package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearFlag16CheckListener implements CompoundButton.OnCheckedChangeListener {
    final DialogHelper dialogHelper;

    ClearFlag16CheckListener(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        DialogHelper.checkFlags &= ~16;
    }
}
