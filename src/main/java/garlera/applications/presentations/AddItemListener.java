/*
 * Adds a length typed into a text field to a list adapter. The shared DataBlock validates the text
 * and stores it as a four-byte value, which is read back and formatted; the result is added only
 * if that string is not already listed, and the list is then re-sorted.
 */
package garlera.applications.presentations;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import garlera.applications.allmakers.DataBlock;
import garlera.applications.allmakers.MainGarleRaClass;

final class AddItemListener implements View.OnClickListener
{
	final PresentationsDialogs
owner;

private final DataBlock
	codec;

private final EditText
	edittext;

private final ArrayAdapter<String>
	adapter;

AddItemListener(
PresentationsDialogs	Owner,
DataBlock							Codec,
EditText							Edittext,
ArrayAdapter<String>	Adapter
)
{
owner = Owner;
codec = Codec;
edittext = Edittext;
adapter = Adapter;
}

@Override
public void
onClick(
View v
)
{
byte[]	data = new byte[4];
// When storeBoundedValue returns false the click does nothing and the list stays as it was.
if (! codec.storeBoundedValue(data, 0, "" + edittext.getText(), 2, 3, 0, 4))
	return;
int	k = MainGarleRaClass.getDword(data, 0);
if (adapter.getPosition(DataBlock.formatLength(k)) == -1)
  {
  adapter.add(DataBlock.formatLength(k));
  codec.sortAdapter(adapter);
  }
}}
