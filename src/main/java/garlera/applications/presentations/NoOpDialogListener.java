/*
 * Dialog click handler with an empty body, for places that need a listener but no action on the
 * click.
 */
package garlera.applications.presentations;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
final PresentationsDialogs
owner;

NoOpDialogListener(
PresentationsDialogs	Owner
)
{
owner = Owner;
}

@Override
public void
onClick(
DialogInterface	dialog,
int							which
)
{
;
}}
