package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;

/**
 * Packs the platform spinner position and five text fields into one buffer for libIO(12), then
 * dismisses the dialog. Clicks do nothing while DialogHelper.ioInProgress is set.
 */
final class SendDataClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final EditText firstField;
    final EditText secondField;
    final EditText thirdField;
    final EditText fourthField;
    final EditText fifthField;
    final Spinner platformSpinner;
    final String message;
    final AlertDialog dialog;
    final String errorText;

    SendDataClickListener(DialogHelper owner, EditText firstField, EditText secondField, EditText thirdField,
                          EditText fourthField, EditText fifthField, Spinner platformSpinner, String message,
                          AlertDialog dialog, String errorText) {
        this.owner = owner;
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
        this.fourthField = fourthField;
        this.fifthField = fifthField;
        this.platformSpinner = platformSpinner;
        this.message = message;
        this.dialog = dialog;
        this.errorText = errorText;
    }

    @Override
    public final void onClick(View lv) {
        if (!DialogHelper.ioInProgress) {
            int i;
            byte[] b;

            byte[] buf1;
            byte[] buf2;
            byte[] buf3;
            byte[] buf4;
            byte[] buf5;

            // the trailing "x" reserves room for each field's terminating zero
            String dummy1 = firstField.getText().toString() + "x";
            String dummy2 = secondField.getText().toString() + "x";
            String dummy3 = thirdField.getText().toString() + "x";
            String dummy4 = fourthField.getText().toString() + "x";
            String dummy5 = fifthField.getText().toString() + "x";

            try {
                buf1 = dummy1.getBytes("UTF-16LE");
                buf2 = dummy2.getBytes("UTF-16LE");
                buf3 = dummy3.getBytes("UTF-16LE");
                buf4 = dummy4.getBytes("UTF-16LE");
                buf5 = dummy5.getBytes("UTF-16LE");

                // The buffer is 4 bytes for the position plus 2 bytes per character of each padded
                // field. Example: five empty fields ("x" each) give (2 + 5) << 1 = 14 bytes.
                b = new byte[(2 + dummy1.length() + dummy2.length() + dummy3.length() + dummy4.length() + dummy5.length()) << 1];

                i = 0;
                MainGarleRaClass.putDword(b, i, platformSpinner.getSelectedItemPosition());
                i += 4;

                // String.length counts UTF-16 units, so length << 1 equals the UTF-16LE byte
                // count.
                System.arraycopy(buf1, 0, b, i, dummy1.length() << 1);
                i += dummy1.length() << 1;
                // This overwrites the low byte of the trailing 'x'. Its high byte is already 0,
                // which leaves a two-byte zero terminator.
                b[i - 2] = 0;

                System.arraycopy(buf2, 0, b, i, dummy2.length() << 1);
                i += dummy2.length() << 1;
                b[i - 2] = 0;

                System.arraycopy(buf3, 0, b, i, dummy3.length() << 1);
                i += dummy3.length() << 1;
                b[i - 2] = 0;

                System.arraycopy(buf4, 0, b, i, dummy4.length() << 1);
                i += dummy4.length() << 1;
                b[i - 2] = 0;

                System.arraycopy(buf5, 0, b, i, dummy5.length() << 1);
                i += dummy5.length() << 1;
                b[i - 2] = 0;

                // An empty second field triggers a confirmation prompt first, with the buffer
                // parked in DialogHelper.rawData. "No" sends it; "yes" does nothing and keeps the
                // form open.
                if (dummy2.length() == 1) {
                    DialogHelper.rawData = b;

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(DialogHelper.yesLabel, new EmptyDialogClickListener(this));
                    builder.setNegativeButton(DialogHelper.noLabel, new ConfirmSendClickListener(this));

                    AlertDialog alert11 = builder.create();
                    alert11.setTitle(null);
                    alert11.setIcon(android.R.drawable.ic_menu_help);
                    alert11.show();
                    return;
                } else if ((dummy2.length() < 2) ||
                        (dummy2.charAt(0) == '@') ||
                        !dummy2.contains("@") ||
                        (dummy2.charAt(dummy2.indexOf('@') + 1) == '.') ||
                        !dummy2.contains(".")) {
                    DialogHelper.showMessage(16, DialogHelper.errorTitle, errorText, true);
                    return;
                } else {
                    // Set before the send, so later clicks are ignored. It is not cleared anywhere
                    // in this class.
                    DialogHelper.ioInProgress = true;
                    MainGarleRaClass.libIO(12, i, b);
                }
            } catch (UnsupportedEncodingException ne) {
                // Reached only if UTF-16LE is unsupported, which every Java platform must support.
                // The dialog is still dismissed afterwards.
                MainGarleRaClass.endit(0, 40);
            }

            dialog.dismiss();
        }
    }
}
