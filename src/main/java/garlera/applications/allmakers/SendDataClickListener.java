/*
 * Packs five text fields and the platform choice into one buffer and sends it to the native side
 * with libIO code 12, then closes the form. An empty second field goes to a confirm dialog with
 * the packed buffer parked in DialogHelper.rawData; a non-empty one must pass a simple email-shape
 * test, or an error is shown and the form stays open. DialogHelper.ioInProgress blocks repeated
 * sends.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;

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
    public final void onClick(View view) {
        // Clicks are ignored once a send has started; ConfirmSendClickListener sets the same flag.
        if (!DialogHelper.ioInProgress) {
            int i;
            byte[] b;

            byte[] firstBytes;
            byte[] secondBytes;
            byte[] thirdBytes;
            byte[] fourthBytes;
            byte[] fifthBytes;

            // the trailing "x" reserves room for each field's terminating zero
            String firstText = firstField.getText().toString() + "x";
            String secondText = secondField.getText().toString() + "x";
            String thirdText = thirdField.getText().toString() + "x";
            String fourthText = fourthField.getText().toString() + "x";
            String fifthText = fifthField.getText().toString() + "x";

            try {
                firstBytes = firstText.getBytes("UTF-16LE");
                secondBytes = secondText.getBytes("UTF-16LE");
                thirdBytes = thirdText.getBytes("UTF-16LE");
                fourthBytes = fourthText.getBytes("UTF-16LE");
                fifthBytes = fifthText.getBytes("UTF-16LE");

                // Size: 2 UTF-16 units for the 4-byte platform dword plus each field with its
                // placeholder, times 2. Example: 'ab' and four empty fields give (2+3+1+1+1+1)*2 =
                // 18 bytes, and i ends at 18.
                b = new byte[(2 + firstText.length() + secondText.length() + thirdText.length() + fourthText.length() + fifthText.length()) << 1];

                i = 0;
                MainGarleRaClass.putDword(b, i, platformSpinner.getSelectedItemPosition());
                i += 4;

                System.arraycopy(firstBytes, 0, b, i, firstText.length() << 1);
                i += firstText.length() << 1;
                // Zeroing the low byte of the last unit turns the 'x' into a 0x0000 terminator,
                // since its high byte in UTF-16LE is already 0.
                b[i - 2] = 0;

                System.arraycopy(secondBytes, 0, b, i, secondText.length() << 1);
                i += secondText.length() << 1;
                b[i - 2] = 0;

                System.arraycopy(thirdBytes, 0, b, i, thirdText.length() << 1);
                i += thirdText.length() << 1;
                b[i - 2] = 0;

                System.arraycopy(fourthBytes, 0, b, i, fourthText.length() << 1);
                i += fourthText.length() << 1;
                b[i - 2] = 0;

                System.arraycopy(fifthBytes, 0, b, i, fifthText.length() << 1);
                i += fifthText.length() << 1;
                b[i - 2] = 0;

                // Length 1 means only the placeholder is present, so the second field was empty.
                if (secondText.length() == 1) {
                    DialogHelper.rawData = b;

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainGarleRaClass.thisClass);
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    // The yesLabel button only closes the dialog; the noLabel button runs
                    // ConfirmSendClickListener, which sends rawData.
                    builder.setPositiveButton(DialogHelper.yesLabel, new EmptyDialogClickListener(this));
                    builder.setNegativeButton(DialogHelper.noLabel, new ConfirmSendClickListener(this));

                    AlertDialog alert = builder.create();
                    alert.setTitle(null);
                    alert.setIcon(android.R.drawable.ic_menu_help);
                    alert.show();
                    return;
                } else if ((secondText.length() < 2) ||
                        (secondText.charAt(0) == '@') ||
                        !secondText.contains("@") ||
                        (secondText.charAt(secondText.indexOf('@') + 1) == '.') ||
                        !secondText.contains(".")) {
                    // Reached when the second field with its trailing 'x' starts with '@', lacks
                    // '@' or '.', or has '.' right after the first '@'; for example 'a@b' becomes
                    // 'a@bx' and fails for lacking '.'.
                    DialogHelper.showMessage(16, DialogHelper.errorTitle, errorText, true);
                    return;
                } else {
                    DialogHelper.ioInProgress = true;
                    // The length passed is i, which equals b.length once all five fields are
                    // packed.
                    MainGarleRaClass.libIO(12, i, b);
                }
            } catch (UnsupportedEncodingException e) {
                MainGarleRaClass.endit(0, 40);
            }

            // Reached after a direct send; the confirm path returns earlier and leaves closing the
            // form to ConfirmSendClickListener.
            dialog.dismiss();
        }
    }
}
