/*
 * Turns the checked mode button into the dialog result and closes the alert. None gives "0", mouse
 * gives "1", and kiosk gives "2" followed by the delay text. Any other state, such as no button
 * checked, shows the given message and keeps the dialog open.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.filemanager.StringList;

final class ModeSubmitListener implements View.OnClickListener
{
final PresentationsDialogs
owner;

private final RadioGroup
	grp;
private final EditText
	edt;
private final String
	msg;
private final TextView
	txt;
private final AlertDialog
	alert;

ModeSubmitListener(
PresentationsDialogs	Owner,
RadioGroup						Grp,
EditText							Edt,
String								Msg,
TextView							Txt,
AlertDialog						Alert
)
{
owner = Owner;
grp = Grp;
edt = Edt;
msg = Msg;
txt = Txt;
alert = Alert;
}

@Override
public void
onClick(
View	ov
)
{
StringList	stringList = new StringList();
switch (grp.getCheckedRadioButtonId())
	{
	case R.id.radioNone:
		stringList.add("0");
		break;

	case R.id.radioMouse:
		stringList.add("1");
		break;

	case R.id.radioKiosk:
		long	delay;
		try
			{
			delay = Long.parseLong(edt.getText().toString());
			}
		catch (NumberFormatException e)
			{
			delay = 0;
			}
		// A delay that is not a positive whole number, such as empty text, "abc" or "0", is
		// refused. Focus returns to the field and the message is shown with the label text minus
		// its last two characters.
		if (delay <= 0)
			{
			edt.requestFocus();
			// The label must hold at least two characters, or subSequence throws.
			AppUtils.showMessage(msg + "\n" + txt.getText().subSequence(0, txt.getText().length() - 2));
			return;
			}
		stringList.add("2");
		stringList.add(edt.getText().toString());
		break;

	default:
		AppUtils.showMessage(msg);
		return;
	}
byte[] bytes = stringList.toBytes();
DialogHelper.closeDialog(alert, bytes);
}}
