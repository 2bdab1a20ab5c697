/*
 * Keeps the bound checkbox and its paired one from both being checked: checking this one unchecks
 * the other. On every change, checked or not, bit 4 of DialogHelper.checkFlags is cleared.
 */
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
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.otherCheckBox.setChecked(false);
        }
        DialogHelper.checkFlags &= ~4;
    }
}
