/*
 * Keeps the width and height fields consistent with the newly checked orientation by swapping
 * their texts when they disagree with it.
 */
package garlera.applications.presentations;

import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioGroup;

import garlera.applications.allmakers.DataBlock;

final class OrientationSwapListener implements RadioGroup.OnCheckedChangeListener
{
final PresentationsDialogs
owner;

private final EditText
	editWidth;
private final EditText
	editHeight;

OrientationSwapListener(
PresentationsDialogs	Owner,
EditText							EditWidth,
EditText							EditHeight
)
{
owner = Owner;
editWidth = EditWidth;
editHeight = EditHeight;
}

@Override
public void
onCheckedChanged(
RadioGroup	r,
int					k
)
{
int	width = DataBlock.parseLength("" + editWidth.getText());
int	height = DataBlock.parseLength("" + editHeight.getText());
// If either field cannot be parsed, nothing is swapped.
if (height == Integer.MAX_VALUE || width == Integer.MAX_VALUE)	return;
// For example, 297 by 210 with portrait checked becomes 210 by 297. Equal sides are never swapped.
if ((width > height && k == R.id.radioPortrait) ||  (width < height && k == R.id.radioLandscape))
  {
	Editable  s = editHeight.getText();
  editHeight.setText(editWidth.getText());
  editWidth.setText(s);
  }
}}
