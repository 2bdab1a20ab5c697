package garlera.applications.allmakers;

import android.widget.CompoundButton;

final class ClearFlag2CheckListener implements CompoundButton.OnCheckedChangeListener {
    final DialogHelper dialogHelper;

    ClearFlag2CheckListener(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // -3 is ~2, so bit 2 of checkFlags is cleared whether the box was checked or unchecked.
        DialogHelper.checkFlags &= -3;
    }
}
