package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearFlag16CheckListener implements CompoundButton.OnCheckedChangeListener {
    final DialogHelper dialogHelper;

    ClearFlag16CheckListener(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // -17 equals ~16: bit 16 is cleared whether the box was checked or unchecked.
        DialogHelper.checkFlags &= -17;
    }
}
