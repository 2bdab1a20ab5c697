/*
 * Validates the registration form and, if it passes, starts a RegisterTask with the entered name,
 * email and country plus the product, version, licence, platform, language and source strings
 * fixed at construction. Checks run in the order name, email, country and stop at the first
 * failure, which shows that field's error label text followed by errorSuffix.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

final class RegisterFormClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final EditText nameField;
    final EditText emailField;
    final Spinner countrySpinner;
    final TextView nameError;
    final String errorSuffix;
    final TextView emailError;
    final TextView countryError;
    final Button submitButton;
    final String productCode;
    final String versionCode;
    final String licenseKey;
    final AlertDialog confirmDialog;
    final String platform;
    final String language;
    final String source;

    RegisterFormClickListener(DialogHelper owner, final EditText nameField, final EditText emailField, final Spinner countrySpinner,
                              final TextView nameError, final String errorSuffix, final TextView emailError, final TextView countryError,
                              final Button submitButton, final String productCode, final String versionCode, final String licenseKey,
                              final AlertDialog confirmDialog, final String platform, final String language, final String source) {
        this.owner = owner;
        this.nameField = nameField;
        this.emailField = emailField;
        this.countrySpinner = countrySpinner;
        this.nameError = nameError;
        this.errorSuffix = errorSuffix;
        this.emailError = emailError;
        this.countryError = countryError;
        this.submitButton = submitButton;
        this.productCode = productCode;
        this.versionCode = versionCode;
        this.licenseKey = licenseKey;
        this.confirmDialog = confirmDialog;
        this.platform = platform;
        this.language = language;
        this.source = source;
    }

    @Override
    public final void onClick(View v) {
        // Concatenating with an empty string turns the Editable text into a String.
        String userName = "" + nameField.getText();
        String userEmail = "" + emailField.getText();
        String userCountry = (String) countrySpinner.getSelectedItem();

        if (userName.length() == 0) {
            nameField.requestFocus();
            AppUtils.showMessage(nameError.getText() + errorSuffix);
        } else if ((userEmail.length() == 0) || !userEmail.contains("@") || !userEmail.contains(".")) {
            emailField.requestFocus();
            AppUtils.showMessage(emailError.getText() + errorSuffix);
        } else if (userCountry.length() == 0) {
            AppUtils.showMessage(countryError.getText() + errorSuffix);
        } else {
            // Disabling the button keeps a second click from starting another task; nothing in
            // this class enables it again.
            submitButton.setClickable(false);
            submitButton.setText("Registering ...");

            final RegisterTask task = new RegisterTask(
                    userName, userEmail, userCountry,
                    productCode, versionCode, licenseKey,
                    confirmDialog, platform, language, source);
            task.execute();
        }
    }
}
