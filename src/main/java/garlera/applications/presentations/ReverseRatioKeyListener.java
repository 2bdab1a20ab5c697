package garlera.applications.presentations;

import android.view.KeyEvent;
import android.view.View;

final class ReverseRatioKeyListener implements View.OnKeyListener
{
  final PresentationsDialogs
owner;

  ReverseRatioKeyListener(
PresentationsDialogs
Owner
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
  String	h = ""+owner.editHeight.getText();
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
    // This is the inverse of RatioKeyListener. Truncation makes round trips drift, e.g. 66 with a
    // 3:4 aspect gives 49.
    k = k * owner.aspectWidth / owner.aspectHeight;
    owner.editWidth.setText(""+k);
    }
  return false;
}}
