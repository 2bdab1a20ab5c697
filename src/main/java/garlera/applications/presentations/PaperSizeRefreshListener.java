package garlera.applications.presentations;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import garlera.applications.allmakers.PaperSize;

/**
 * After each key, the spinner jumps to the entry matching the typed width and height.
 */
final class PaperSizeRefreshListener implements View.OnKeyListener
{
private final EditText
	editWidth;
private final EditText
	editHeight;
private final Spinner
	lst;

final PresentationsDialogs
owner;

PaperSizeRefreshListener(
PresentationsDialogs	Owner,
EditText							EditWidth,
EditText							EditHeight,
Spinner								Lst
)
{
owner = Owner;
editWidth = EditWidth;
editHeight = EditHeight;
lst = Lst;
}

@Override
public boolean
onKey(
View			v,
int				k,
KeyEvent	ke
)
{
PaperSize	s = new PaperSize("paper", ""+editWidth.getText(), ""+editHeight.getText());
k = PaperSize.indexOf(s);
// Set first so the selection this causes does not overwrite the typed fields; only a changed
// selection calls the selection listener.
owner.pendingchange = k != lst.getSelectedItemPosition();
lst.setSelection(k);
return false;
}}
