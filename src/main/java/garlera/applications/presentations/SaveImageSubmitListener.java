/*
 * Validates the image size in the owner's width and height fields and closes the alert with three
 * strings: a selection mode, then width and height. Both numbers must lie within rangeMin to
 * rangeMax inclusive. Otherwise rangeMessage is shown and the dialog stays open.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.filemanager.StringList;

final class SaveImageSubmitListener implements View.OnClickListener
{
final PresentationsDialogs
owner;

private final AlertDialog
	alert;

SaveImageSubmitListener(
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
      int	mode;
	int	width, height;
	try
	{
      // Empty or non-numeric text, such as "" or "12px", in either field fails here, without
      // moving focus.
      width = Integer.parseInt("" + owner.editWidth.getText());
      height = Integer.parseInt("" + owner.editHeight.getText());
	}
	catch (NumberFormatException e)
	{
	AppUtils.showMessage(owner.rangeMessage);
	return;
	}
        if (width < owner.rangeMin || width > owner.rangeMax)
          {
          AppUtils.showMessage(owner.rangeMessage);
          owner.editWidth.requestFocus();
          return;
          }
        if (height < owner.rangeMin || height > owner.rangeMax)
          {
          AppUtils.showMessage(owner.rangeMessage);
          owner.editHeight.requestFocus();
          return;
          }
        mode = owner.selectionGroup.getCheckedRadioButtonId();
        // The mode is 1 for the selected button, 2 for the all button, and 0 for anything else,
        // including no button checked.
        mode = mode==R.id.radioSelected?1:mode==R.id.radioAll?2:0;
        StringList stringList = new StringList();
        stringList.add("" + mode);
        // The texts are stored as typed, so "+50" passes parseInt and is written with its sign.
        stringList.add("" + owner.editWidth.getText());
        stringList.add("" + owner.editHeight.getText());
        byte[] bytes = stringList.toBytes();
      DialogHelper.closeDialog(alert, bytes);
}}
