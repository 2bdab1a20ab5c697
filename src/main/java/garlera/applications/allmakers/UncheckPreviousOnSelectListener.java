package garlera.applications.allmakers;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class UncheckPreviousOnSelectListener implements CompoundButton.OnCheckedChangeListener {
    final DialogHelper dialogHelper;
    final CheckBox otherCheckBox;

    UncheckPreviousOnSelectListener(DialogHelper dialogHelper, CheckBox checkBox) {
        this.dialogHelper = dialogHelper;
        this.otherCheckBox = checkBox;
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Checking here forces the other box off, keeping at most one of the pair checked.
        if (z) {
            this.otherCheckBox.setChecked(false);
        }
        // -5 is ~4: bit 4 is cleared whichever way the box changed.
        DialogHelper.checkFlags &= -5;
    }
}
