package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import garlera.applications.allmakers.DataBlock;
import garlera.applications.allmakers.DialogHelper;

/**
 * Packs five bounded values and three spinner positions into a fixed 23-byte reply.
 */
final class SubmitSettingsListener implements View.OnClickListener
{
    final PresentationsDialogs
owner;

private final DataBlock
	codec;

private final EditText
  edt1;
private final EditText
  edt2;
private final EditText
  edt3;
private final EditText
  edt4;
private final EditText
  edt5;

private final Spinner
  lst1;
private final Spinner
  lst2;
private final Spinner
  lst3;

private final AlertDialog
	alert;

SubmitSettingsListener(
PresentationsDialogs	Owner,
DataBlock							Handle,
EditText							Edt1,
EditText							Edt2,
EditText							Edt3,
EditText							Edt4,
EditText							Edt5,
Spinner								Lst1,
Spinner								Lst2,
Spinner								Lst3,
AlertDialog						Alert
)
{
owner = Owner;
codec = Handle;
edt1 = Edt1;
edt2 = Edt2;
edt3 = Edt3;
edt4 = Edt4;
edt5 = Edt5;
lst1 = Lst1;
lst2 = Lst2;
lst3 = Lst3;
alert = Alert;
}

@Override
public void
onClick(
View	v
)
{
// Layout: five 4-byte values at offsets 0, 4, 8, 12 and 16, then one byte each at 20, 21 and 22.
byte[]	data = new byte[23];
// A value rejected by storeBoundedValue aborts the submit and leaves the dialog open.
if (! codec.storeBoundedValue(data, 0, "" + edt1.getText(), 1, 2, 6, 17))	return;
if (! codec.storeBoundedValue(data, 4, "" + edt2.getText(), 4, 5, 7, 17))	return;
if (! codec.storeBoundedValue(data, 8, "" + edt3.getText(), 7, 8, 8, 17))	return;
if (! codec.storeBoundedValue(data, 12, "" + edt4.getText(), 12, 13, 10, 17))	return;
if (! codec.storeBoundedValue(data, 16, "" + edt5.getText(), 15, 16, 11, 17))	return;
// Positions are cast to byte, so only the low 8 bits are kept.
data[20] = (byte)	lst1.getSelectedItemPosition();
data[21] = (byte)	lst2.getSelectedItemPosition();
data[22] = (byte)	lst3.getSelectedItemPosition();
DialogHelper.closeDialog(alert, data);
}}
