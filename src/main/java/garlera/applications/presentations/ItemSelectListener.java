/*
 * Fills the width and height fields from the paper size picked in the list, swapping them when
 * portrait is not checked. It shares the owner's pendingchange flag with the key listeners that
 * select a list entry after a size is typed. While the flag is set, one selection is absorbed and
 * the flag is cleared, so typed values survive.
 */
package garlera.applications.presentations;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import garlera.applications.allmakers.PaperSize;

final class ItemSelectListener implements AdapterView.OnItemSelectedListener
{
final PresentationsDialogs
owner;

private final RadioButton
	portrait;
private final EditText
	editWidth, editHeight;

ItemSelectListener(
PresentationsDialogs	Owner,
RadioButton						Portrait,
EditText							EditWidth,
EditText							EditHeight
)
{
owner = Owner;
portrait = Portrait;
editWidth = EditWidth;
editHeight = EditHeight;
}

@Override
public void
onItemSelected(
AdapterView<?>	l,
View							v,
int								k,
long							lk
)
{
PaperSize	paper = PaperSize.fromIndex(k);
// A selection caused by typing a size must not overwrite the typed values
if (owner.pendingchange)
	{
	owner.pendingchange	=  false;
	}
else
	{
	// When fromIndex gives null for the position, both fields are left unchanged.
	if (paper != null)
	  {
		if (portrait.isChecked())
		{
	  editWidth.setText(paper.getWidth());
	  editHeight.setText(paper.getHeight());
		}
	  else
	  {
	  // For any state other than portrait, the paper height goes into the width field.
	  editWidth.setText(paper.getHeight());
	  editHeight.setText(paper.getWidth());
	  }  }
	}
}

@Override
public void
onNothingSelected(
AdapterView<?>	l
)
{
;
}}
