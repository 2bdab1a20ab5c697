/*
 * Empties the whole list adapter on click, removing every entry at once; nothing is stored and no
 * dialog is closed.
 */
package garlera.applications.presentations;

import android.view.View;
import android.widget.ArrayAdapter;

final class ClearListListener implements View.OnClickListener
{
final PresentationsDialogs
owner;

private final ArrayAdapter<String>
	adapter;

ClearListListener(
PresentationsDialogs	Owner,
ArrayAdapter<String>	Adapter
)
{
owner = Owner;
adapter = Adapter;
}

@Override
public void
onClick(
View v
)
{
adapter.clear();
}}
