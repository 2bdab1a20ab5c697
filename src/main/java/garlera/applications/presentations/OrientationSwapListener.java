package garlera.applications.presentations;

import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioGroup;

import garlera.applications.allmakers.DataBlock;

final class OrientationSwapListener implements RadioGroup.OnCheckedChangeListener
{
final PresentationsDialogs
owner;

private final EditText
	edt1;
private final EditText
	edt2;

OrientationSwapListener(
PresentationsDialogs	Owner,
EditText							Edt1,
EditText							Edt2
)
{
owner = Owner;
edt1 = Edt1;
edt2 = Edt2;
}

@Override
public void
onCheckedChanged(
RadioGroup	r,
int					k
)
{
int	k1 = DataBlock.parseLength("" + edt1.getText());
int	k2 = DataBlock.parseLength("" + edt2.getText());
// Unreadable text in either field leaves both fields unchanged.
if (k2 == Integer.MAX_VALUE || k1 == Integer.MAX_VALUE)	return;
// The fields are swapped only when the sizes disagree with the new orientation; equal sizes never
// swap.
if ((k1 > k2 && k == R.id.radioPortrait) ||  (k1 < k2 && k == R.id.radioLandscape))
  {
	Editable  s = edt2.getText();
  edt2.setText(edt1.getText());
  edt1.setText(s);
  }
}}
