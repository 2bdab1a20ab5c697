/*
 * Closes the given alert dialog on click with null as the result data, so the dialog hands back no
 * values.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.allmakers.DialogHelper;

final class CancelDialogListener implements View.OnClickListener
{
final PresentationsDialogs
owner;

private final AlertDialog
	alert;

CancelDialogListener(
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
View v
)
{
DialogHelper.closeDialog(alert, null);
}}
