package garlera.applications.presentations;

import android.view.KeyEvent;
import android.view.View;

/**
 * On every key event, editHeight is set to editWidth scaled by aspectHeight/aspectWidth.
 */
final class RatioKeyListener implements View.OnKeyListener
{
  final PresentationsDialogs
owner;

  RatioKeyListener(
PresentationsDialogs Owner
)
{
  owner = Owner;
}

@Override
public boolean
onKey(
View			v,
int			k,
KeyEvent	ke
)
{
  owner.pendingchange = true;
  String h = ""+owner.editWidth.getText();
  if (h.length() != 0)
    {
    try
      {
      k = Integer.parseInt(h);
      }
    catch (NumberFormatException e)
      {
      // a lone sign or a number beyond int range leaves the other field as it is
      return false;
      }
    // Integer maths truncates, e.g. 50 * 4 / 3 gives 66.
    k = k * owner.aspectHeight / owner.aspectWidth;
    owner.editHeight.setText(""+k);
    }
  // Returning false lets the field handle the key as usual.
  return false;
}}
