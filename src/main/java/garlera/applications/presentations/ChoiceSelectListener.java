/*
 * Records the position picked in a dialog's choice list in the first slot of the shared int array,
 * where any holder of that array can read it.
 */
package garlera.applications.presentations;

import android.content.DialogInterface;

final class ChoiceSelectListener implements DialogInterface.OnClickListener
{
final PresentationsDialogs
owner;

private final int[]
	index;

ChoiceSelectListener(
PresentationsDialogs	Owner,
int[]									Index
)
{
owner = Owner;
index = Index;
}

@Override
public void
onClick(
DialogInterface	d,
int							k
)
{
index[0] = k;
}}
