/*
 * Keeps a pair of check boxes from both being checked: this listener sits on one box and holds its
 * partner, and every change also clears the bit with value 4 in DialogHelper.checkFlags.
 */
package garlera.applications.allmakers;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class UncheckNextOnSelectListener implements CompoundButton.OnCheckedChangeListener {
    final DialogHelper dialogHelper;
    final CheckBox otherCheckBox;

    UncheckNextOnSelectListener(DialogHelper dialogHelper, CheckBox checkBox) {
        this.dialogHelper = dialogHelper;
        this.otherCheckBox = checkBox;
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only checking this box unchecks the partner box; unchecking leaves the partner alone.
        if (isChecked) {
            this.otherCheckBox.setChecked(false);
        }
        // Runs whether the box was checked or unchecked, so any change clears this shared bit.
        DialogHelper.checkFlags &= ~4;
    }
}
