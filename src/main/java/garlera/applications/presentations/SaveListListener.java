/*
 * Packs every list entry into a byte array and closes the dialog with it. The count comes first,
 * then each entry parsed back into a length by DataBlock.parseLength.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import garlera.applications.allmakers.DataBlock;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.MainGarleRaClass;

final class SaveListListener implements View.OnClickListener
{
  final PresentationsDialogs
owner;

private final ArrayAdapter<String>
	adapter;

private final AlertDialog
	dialog;

SaveListListener(
PresentationsDialogs	Owner,
ArrayAdapter<String>	Adapter,
AlertDialog						Dialog
)
{
owner = Owner;
adapter = Adapter;
dialog = Dialog;
}

@Override
public void
onClick(
View	v
)
{
// For example, three entries give a 16-byte array with items at offsets 4, 8 and 12. An empty list
// gives only a 4-byte count of zero.
int	k = adapter.getCount();
// Item count followed by one dword per item
byte[] data = new byte[4 + (k<<2)];
MainGarleRaClass.putDword(data, 0, k);
int	j = 0;
while (j < k)
	{
	MainGarleRaClass.putDword(data, 4 + (j<<2), DataBlock.parseLength(adapter.getItem(j)));
	j++;
	}
DialogHelper.closeDialog(dialog, data);
}}
