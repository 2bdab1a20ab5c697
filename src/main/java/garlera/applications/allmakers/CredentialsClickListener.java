/*
 * Packs the three text fields into one buffer of zero-terminated UTF-16LE strings and closes the
 * dialog with it, or with null if the encoding is unavailable.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

final class CredentialsClickListener implements View.OnClickListener {
	final DialogHelper owner;
	final EditText firstText;
	final EditText secondText;
	final EditText thirdText;
	final AlertDialog dialog;

	CredentialsClickListener(final DialogHelper owner, final EditText firstText, final EditText secondText, final EditText thirdText, final AlertDialog dialog) {
		this.owner = owner;
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		try {
			// Appending "x" adds one two-byte code unit (78 00); zeroing its first byte turns it
			// into a 00 00 terminator, so "Al" becomes 41 00 6C 00 00 00 and an empty field gives
			// just 00 00.
			final byte[] bFirstName = (firstText.getText() + "x").getBytes("UTF-16LE");
			bFirstName[bFirstName.length - 2] = 0;
			final byte[] bLastName = (secondText.getText() + "x").getBytes("UTF-16LE");
			bLastName[bLastName.length - 2] = 0;
			final byte[] bCompany = (thirdText.getText() + "x").getBytes("UTF-16LE");
			bCompany[bCompany.length - 2] = 0;
			// The strings are laid out back to back in field order with no length prefixes.
			final byte[] credentials = new byte[bFirstName.length + bLastName.length + bCompany.length];
			int dstPos = 0;
			System.arraycopy(bFirstName, 0, credentials, dstPos, bFirstName.length);
			dstPos += bFirstName.length;
			System.arraycopy(bLastName, 0, credentials, dstPos, bLastName.length);
			dstPos += bLastName.length;
			System.arraycopy(bCompany, 0, credentials, dstPos, bCompany.length);
			DialogHelper.closeDialog(dialog, credentials);
		} catch (final UnsupportedEncodingException e) {
			DialogHelper.closeDialog(dialog, null);
		}
	}
}
