package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DataBlock;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.filemanager.StringList;

/**
 * The reply is "1" alone for automatic size, otherwise "0", an orientation code and both lengths.
 */
final class DialogOkListener implements View.OnClickListener
{
  final PresentationsDialogs
owner;

private final RadioButton
	auto;

private final EditText
	edt1;
private final TextView
	txt1;

private final EditText
	edt2;
private final TextView
	txt2;

private final RadioButton
	portrait;

private final RadioButton
	landscape;

private final AlertDialog
	dialog;

DialogOkListener(
PresentationsDialogs	Owner,
RadioButton						Auto,
EditText							Edt1,
TextView							Txt1,
EditText							Edt2,
TextView							Txt2,
RadioButton						Portrait,
RadioButton						Landscape,
AlertDialog						Dialog
)
{
owner = Owner;
auto = Auto;
edt1 = Edt1;
txt1 = Txt1;
edt2 = Edt2;
txt2 = Txt2;
portrait = Portrait;
landscape = Landscape;
dialog = Dialog;
}

@Override
public void
onClick(
View	v
)
{
StringList	stringList = new StringList();

if (auto.isChecked())
	{
	stringList.add("1");
	}
else
	{
	stringList.add("0");
	// An empty field shows its label as the message and takes focus, and the dialog stays open.
	if (edt1.getText().length() == 0)
		{
		AppUtils.showMessage("" + txt1.getText());
		edt1.requestFocus();
		return;
		}
	if (edt2.getText().length() == 0)
		{
		AppUtils.showMessage("" + txt2.getText());
		edt2.requestFocus();
		return;
		}

	int	k1 = DataBlock.parseLength("" + edt1.getText());

	// Integer.MAX_VALUE from parseLength is treated as a parse failure.
	if (k1 == Integer.MAX_VALUE)
		{
		AppUtils.showMessage("" + txt1.getText());
		edt1.requestFocus();
		return;
		}

	int	k2 = DataBlock.parseLength("" + edt2.getText());

	if (k2 == Integer.MAX_VALUE)
		{
		AppUtils.showMessage("" + txt2.getText());
		edt2.requestFocus();
		return;
		}

	// The code is 1 for portrait, 2 for landscape and -1 when neither button is checked.
	if (portrait.isChecked())
		{
		stringList.add("1");
		}
	else if (landscape.isChecked())
		{
		stringList.add("2");
		}
	else
		{
		stringList.add("-1");
		}

	stringList.add("" + k1);
	stringList.add("" + k2);
	}

// This point is reached only when every check passed, because each failure returns before closing.
byte[] data = stringList.toBytes();
DialogHelper.closeDialog(dialog, data);
}}
