/*
 * Hides the layout when the on-screen show button becomes checked and makes it visible for every
 * other button in the group, using the newly checked id.
 */
package garlera.applications.presentations;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

final class LayoutVisibilityListener implements RadioGroup.OnCheckedChangeListener
{
final PresentationsDialogs
owner;

private final LinearLayout
	lay;

LayoutVisibilityListener(
PresentationsDialogs	Owner,
LinearLayout					Lay
)
{
owner = Owner;
lay = Lay;
}

@Override
public void
onCheckedChanged(
RadioGroup	g,
int					k
)
{
if (k == R.id.radioOnScreenShow)
  {
	lay.setVisibility(LinearLayout.GONE);
  }
else
  {
  lay.setVisibility(LinearLayout.VISIBLE);
  }
}}
