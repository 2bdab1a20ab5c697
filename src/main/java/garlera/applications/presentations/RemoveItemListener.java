/*
 * Removes the list entry that matches the typed length. The text is parsed and reformatted first,
 * so it matches entries kept in formatted form.
 */
package garlera.applications.presentations;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import garlera.applications.allmakers.DataBlock;

final class RemoveItemListener implements View.OnClickListener
{
private final EditText
	edittext;

private final ArrayAdapter<String>
	adapter;

final PresentationsDialogs
owner;

RemoveItemListener(
PresentationsDialogs	Owner,
EditText							Edittext,
ArrayAdapter<String>	Adapter
)
{
owner = Owner;
edittext =  Edittext;
adapter = Adapter;
}

@Override
public void
onClick(
View v
)
{
int	k = DataBlock.parseLength("" + edittext.getText());
// Unreadable text gives Integer.MAX_VALUE and removes nothing.
if (k != Integer.MAX_VALUE)
  {
  adapter.remove(DataBlock.formatLength(k));
  }
}}
