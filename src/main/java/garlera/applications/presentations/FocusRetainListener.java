/*
 * Whenever the view this listens to loses focus, focus is moved straight back to the stored
 * button.
 */
package garlera.applications.presentations;

import android.view.View;
import android.widget.Button;

final class FocusRetainListener implements View.OnFocusChangeListener
{
final PresentationsDialogs
owner;

private final Button
	but;

FocusRetainListener(
PresentationsDialogs	Owner,
Button								But
)
{
owner = Owner;
but = But;
}

@Override
public void
onFocusChange(
View		v,
boolean	b
)
{
if (! b)
	{
  but.requestFocus();
  }
}}
