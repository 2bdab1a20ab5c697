/*
 * Ties the text field to the kiosk choice: it is enabled only when the kiosk button is checked,
 * and its whole text is then selected for replacement.
 */
package garlera.applications.presentations;

import android.widget.EditText;
import android.widget.RadioGroup;

final class KioskToggleListener implements RadioGroup.OnCheckedChangeListener
{
private final EditText
	edt;

final PresentationsDialogs
owner;

KioskToggleListener(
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
RadioGroup	g,
int					k
)
{
boolean	b = (g.getCheckedRadioButtonId() == R.id.radioKiosk);
edt.setEnabled(b);
if (b)
	{
	k = edt.getText().toString().length();
	edt.setSelection(0, k);
	}
}}
