/*
 * Closes the held dialog when the view is clicked, passing null as its result, so no data comes
 * back from it.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.allmakers.DialogHelper;

final class CloseDialogListener implements View.OnClickListener
{
final PresentationsDialogs
owner;

private final AlertDialog
	dialog;

CloseDialogListener(
PresentationsDialogs	Owner,
AlertDialog						Dialog
)
{
owner = Owner;
dialog = Dialog;
}

@Override
public void
onClick(
View	v
)
{
DialogHelper.closeDialog(dialog, null);
}}
