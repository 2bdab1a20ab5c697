/*
 * Collects paragraph settings and closes the alert with a 23-byte result. The shared DataBlock
 * checks each of five text fields and stores it as a four-byte value at offsets 0, 4, 8, 12 and
 * 16. The positions selected in three spinners then fill bytes 20, 21 and 22.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import garlera.applications.allmakers.DataBlock;
import garlera.applications.allmakers.DialogHelper;

final class SubmitSettingsListener implements View.OnClickListener
{
    final PresentationsDialogs
owner;

private final DataBlock
	codec;

private final EditText
  editLeft;
private final EditText
  editRight;
private final EditText
  editFirst;
private final EditText
  editBefore;
private final EditText
  editAfter;

private final Spinner
  comboLineSpace;
private final Spinner
  comboAlignment;
private final Spinner
  comboHyphen;

private final AlertDialog
	alert;

SubmitSettingsListener(
PresentationsDialogs	Owner,
DataBlock							Codec,
EditText							EditLeft,
EditText							EditRight,
EditText							EditFirst,
EditText							EditBefore,
EditText							EditAfter,
Spinner								ComboLineSpace,
Spinner								ComboAlignment,
Spinner								ComboHyphen,
AlertDialog						Alert
)
{
owner = Owner;
codec = Codec;
editLeft = EditLeft;
editRight = EditRight;
editFirst = EditFirst;
editBefore = EditBefore;
editAfter = EditAfter;
comboLineSpace = ComboLineSpace;
comboAlignment = ComboAlignment;
comboHyphen = ComboHyphen;
alert = Alert;
}

@Override
public void
onClick(
View	v
)
{
byte[]	data = new byte[23];
// Fields are handled in order, and the first one that storeBoundedValue rejects ends the click
// with the dialog still open; later fields are not checked.
if (! codec.storeBoundedValue(data, 0, "" + editLeft.getText(), 1, 2, 6, 17))	return;
if (! codec.storeBoundedValue(data, 4, "" + editRight.getText(), 4, 5, 7, 17))	return;
if (! codec.storeBoundedValue(data, 8, "" + editFirst.getText(), 7, 8, 8, 17))	return;
if (! codec.storeBoundedValue(data, 12, "" + editBefore.getText(), 12, 13, 10, 17))	return;
if (! codec.storeBoundedValue(data, 16, "" + editAfter.getText(), 15, 16, 11, 17))	return;
// Each spinner position takes one signed byte, so only positions 0 to 127 come through unchanged.
data[20] = (byte)	comboLineSpace.getSelectedItemPosition();
data[21] = (byte)	comboAlignment.getSelectedItemPosition();
data[22] = (byte)	comboHyphen.getSelectedItemPosition();
DialogHelper.closeDialog(alert, data);
}}
