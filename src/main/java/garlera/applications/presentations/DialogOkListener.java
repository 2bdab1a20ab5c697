/*
 * Validates the page-setup dialog and closes it with the chosen settings packed as a StringList.
 * With the auto button checked the result is only "1". Otherwise it is "0", an orientation code,
 * then the width and height as parsed by DataBlock.parseLength. A blank or unreadable field shows
 * that field's label as the message, moves focus to the field and leaves the dialog open.
 */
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

final class DialogOkListener implements View.OnClickListener
{
  final PresentationsDialogs
owner;

private final RadioButton
	auto;

private final EditText
	editWidth;
private final TextView
	labelWidth;

private final EditText
	editHeight;
private final TextView
	labelHeight;

private final RadioButton
	portrait;

private final RadioButton
	landscape;

private final AlertDialog
	dialog;

DialogOkListener(
PresentationsDialogs	Owner,
RadioButton						Auto,
EditText							EditWidth,
TextView							LabelWidth,
EditText							EditHeight,
TextView							LabelHeight,
RadioButton						Portrait,
RadioButton						Landscape,
AlertDialog						Dialog
)
{
owner = Owner;
auto = Auto;
editWidth = EditWidth;
labelWidth = LabelWidth;
editHeight = EditHeight;
labelHeight = LabelHeight;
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
	if (editWidth.getText().length() == 0)
		{
		AppUtils.showMessage("" + labelWidth.getText());
		editWidth.requestFocus();
		return;
		}
	if (editHeight.getText().length() == 0)
		{
		AppUtils.showMessage("" + labelHeight.getText());
		editHeight.requestFocus();
		return;
		}

	// parseLength reports text it cannot read as Integer.MAX_VALUE, which is tested just below.
	int	width = DataBlock.parseLength("" + editWidth.getText());

	if (width == Integer.MAX_VALUE)
		{
		AppUtils.showMessage("" + labelWidth.getText());
		editWidth.requestFocus();
		return;
		}

	int	height = DataBlock.parseLength("" + editHeight.getText());

	if (height == Integer.MAX_VALUE)
		{
		AppUtils.showMessage("" + labelHeight.getText());
		editHeight.requestFocus();
		return;
		}

	// The orientation code is 1 for portrait, 2 for landscape, and -1 when neither button is
	// checked.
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

	// Width and height are written in parsed form rather than as typed, so manual mode yields four
	// strings, for example "0", "1", width, height.
	stringList.add("" + width);
	stringList.add("" + height);
	}

byte[] data = stringList.toBytes();
DialogHelper.closeDialog(dialog, data);
}}
