/*
 * Reads a column count and a row count from two fields in the dialog view. It closes the alert
 * with both packed by StringList as two strings, columns first.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.filemanager.StringList;

final class ColumnsRowsListener implements View.OnClickListener
{
final PresentationsDialogs
owner;

private final View
	view;

private final AlertDialog
	alert;

ColumnsRowsListener(
PresentationsDialogs	Owner,
View									v,
AlertDialog						a
)
{
owner = Owner;
view = v;
alert = a;
}

@Override
public void
onClick(
View	v
)
{
EditText	editColumns = view.findViewById(R.id.EditColumns);
EditText  editRows = view.findViewById(R.id.EditRows);
// If either field is empty, the click is ignored and the dialog stays open; non-empty text is
// passed on exactly as typed.
if (editColumns.getText().length() == 0 || editRows.getText().length() == 0)
  return;
StringList stringList = new StringList();
stringList.add("" + editColumns.getText());
stringList.add("" + editRows.getText());
byte[] data = stringList.toBytes();
DialogHelper.closeDialog(alert, data);
}}
