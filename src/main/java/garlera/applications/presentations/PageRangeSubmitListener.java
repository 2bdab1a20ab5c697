package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.filemanager.StringList;

final class PageRangeSubmitListener implements View.OnClickListener
{
final PresentationsDialogs
owner;

private final AlertDialog
	alert;

PageRangeSubmitListener(
PresentationsDialogs	Owner,
AlertDialog						Alert
)
{
owner = Owner;
alert = Alert;
}

@Override
public void
onClick(
View	ov
)
{
      int	h;
	int	k1, k2;
	// Both fields must parse as integers; otherwise the message shows and focus is not moved.
	try
	{
      k1 = Integer.parseInt("" + owner.edt1.getText());
      k2 = Integer.parseInt("" + owner.edt2.getText());
	}
	catch (NumberFormatException e)
	{
	AppUtils.showMessage(owner.msg1);
	return;
	}
        // Each value must lie in rangeMin..rangeMax inclusive, and the failing field takes focus.
        if (k1 < owner.rangeMin || k1 > owner.rangeMax)
          {
          AppUtils.showMessage(owner.msg1);
          owner.edt1.requestFocus();
          return;
          }
        if (k2 < owner.rangeMin || k2 > owner.rangeMax)
          {
          AppUtils.showMessage(owner.msg1);
          owner.edt2.requestFocus();
          return;
          }
        h = owner.selectionGroup.getCheckedRadioButtonId();
        // The mode code is 1 for selected, 2 for all, and 0 for any other button or none.
        h = h==R.id.radioSelected?1:h==R.id.radioAll?2:0;
        StringList stringList = new StringList();
        stringList.add("" + h);
        // The original text is sent, not the parsed integers, so "007" stays "007".
        stringList.add("" + owner.edt1.getText());
        stringList.add("" + owner.edt2.getText());
        byte[] bytes = stringList.toBytes();
      DialogHelper.closeDialog(alert, bytes);
}}
