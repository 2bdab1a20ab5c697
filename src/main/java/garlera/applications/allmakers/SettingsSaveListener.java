/*
 * Packs the settings dialog's three spinners, seven checkboxes and the color choices held in
 * DialogHelper into a 14-byte record, sends it through libIO with code 12, then dismisses the
 * dialog. The static DialogHelper.ioInProgress flag is set before the send and is not cleared
 * here. Any later click skips the send while the flag stays set, but still closes the dialog.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

final class SettingsSaveListener implements View.OnClickListener {
    final Spinner alignSpinner;
    final AlertDialog dialog;
    final CheckBox flag1Box;
    final CheckBox flag2Box;
    final CheckBox flag3Box;
    final CheckBox flag4Box;
    final CheckBox flag5Box;
    final CheckBox flag6Box;
    final CheckBox flag7Box;
    final Spinner fontSpinner;
    final Spinner sizeSpinner;
    final DialogHelper state;
    final Spinner extraSpinner;

    SettingsSaveListener(DialogHelper owner, Spinner font, Spinner size, Spinner align, CheckBox flag1, CheckBox flag2, CheckBox flag3, CheckBox flag4, CheckBox flag5, CheckBox flag6, CheckBox flag7, Spinner extra, AlertDialog dlg) {
        this.state = owner;
        this.fontSpinner = font;
        this.sizeSpinner = size;
        this.alignSpinner = align;
        this.flag1Box = flag1;
        this.flag2Box = flag2;
        this.flag3Box = flag3;
        this.flag4Box = flag4;
        this.flag5Box = flag5;
        this.flag6Box = flag6;
        this.flag7Box = flag7;
        this.extraSpinner = extra;
        this.dialog = dlg;
    }

    @Override
    public final void onClick(View view) {
        if (!DialogHelper.ioInProgress) {
            DialogHelper.ioInProgress = true;
            // Layout: dword font position at 0, size byte at 4, alignment byte at 5, flag bits at
            // 6, two color bytes at 7 and 8, checkFlags at 9, dword extra position at 10. That is
            // 4+6+4 = 14 bytes.
            byte[] settings = new byte[14];
            MainGarleRaClass.putDword(settings, 0, this.fontSpinner.getSelectedItemPosition());
            int selectedSize = this.sizeSpinner.getSelectedItemPosition();
            // A spinner position past the end of fontSizes has no size value and is written as -1
            // (0xFF).
            if (selectedSize < DialogHelper.fontSizes.length) {
                settings[4] = (byte) DialogHelper.fontSizes[selectedSize];
            } else {
                settings[4] = -1;
            }
            settings[5] = (byte) this.alignSpinner.getSelectedItemPosition();
            settings[6] = 0;
            // Each checkbox owns one bit, flag1 bit 0 through flag7 bit 6. For example, flag1 and
            // flag3 checked give 1|4 = 5.
            settings[6] = (byte) (settings[6] | (this.flag1Box.isChecked() ? 1 : 0));
            settings[6] = (byte) (settings[6] | (this.flag2Box.isChecked() ? 2 : 0));
            settings[6] = (byte) (settings[6] | (this.flag3Box.isChecked() ? 4 : 0));
            settings[6] = (byte) (settings[6] | (this.flag4Box.isChecked() ? 8 : 0));
            settings[6] = (byte) (settings[6] | (this.flag5Box.isChecked() ? 16 : 0));
            settings[6] = (byte) (settings[6] | (this.flag6Box.isChecked() ? 32 : 0));
            settings[6] = (byte) (settings[6] | (this.flag7Box.isChecked() ? 64 : 0));
            // An index with bit 15 set is written as 255. Any other index keeps only its low 8
            // bits after the cast, so 300 is stored as 44.
            settings[7] = (byte) ((DialogHelper.colorIndex & 32768) != 0 ? 255 : DialogHelper.colorIndex);
            settings[8] = (byte) ((DialogHelper.altColorIndex & 32768) != 0 ? 255 : DialogHelper.altColorIndex);
            settings[9] = DialogHelper.checkFlags;
            MainGarleRaClass.putDword(settings, 10, this.extraSpinner.getSelectedItemPosition());
            MainGarleRaClass.libIO(12, 14, settings);
        }
        // Runs whether or not the record was sent.
        this.dialog.dismiss();
    }
}
