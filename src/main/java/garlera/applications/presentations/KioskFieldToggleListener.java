/*
 * Enables the text field only while the kiosk button is the group's checked button. When it is
 * enabled, all of its text is selected so that typing replaces the old value.
 */
package garlera.applications.presentations;

import android.widget.EditText;
import android.widget.RadioGroup;

final class KioskFieldToggleListener implements RadioGroup.OnCheckedChangeListener
{
final PresentationsDialogs
owner;

private final EditText
	edt;

KioskFieldToggleListener(
PresentationsDialogs	Owner,
EditText							Edt
)
{
owner = Owner;
edt = Edt;
}

@Override
public void
onCheckedChanged(
RadioGroup	r,
int					k
)
{
boolean b = (r.getCheckedRadioButtonId() == R.id.radioKiosk);
edt.setEnabled(b);
if (b)
	{
	k = edt.getText().toString().length();
	edt.setSelection(0, k);
	}
}}
