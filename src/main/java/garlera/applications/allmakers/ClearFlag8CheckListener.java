package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearFlag8CheckListener implements CompoundButton.OnCheckedChangeListener {
    final DialogHelper dialogHelper;

    ClearFlag8CheckListener(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // -9 equals ~8, so bit 8 is cleared on every change, checked or not.
        DialogHelper.checkFlags &= -9;
    }
}
