/*
 * Copies the clicked list entry into the edit field. The click position indexes the held adapter
 * directly, so the list must be backed by that same adapter.
 */
package garlera.applications.presentations;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

final class ListItemFillListener implements AdapterView.OnItemClickListener
{
final PresentationsDialogs
owner;

private final EditText
	edittext;

private final ArrayAdapter<String>
	adapter;

ListItemFillListener(
PresentationsDialogs	Owner,
EditText							Edittext,
ArrayAdapter<String>	Adapter
)
{
owner = Owner;
edittext = Edittext;
adapter = Adapter;
}

@Override
public void
onItemClick(
AdapterView<?>	l,
android.view.View					v,
int		k,
long						lk
)
{
edittext.setText(adapter.getItem(k));
}}
