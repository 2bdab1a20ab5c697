/*
 * Downloads the entry chosen in a list dialog. The shared index array holds the selected position,
 * whose item text is looked up in AppUtils.sortedMap to get a URL. A ResourceDownloadTask then
 * runs with that URL and a target path under the owner's dictionaryDir.
 */
package garlera.applications.presentations;

import android.content.DialogInterface;
import android.net.Uri;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.ResourceDownloadTask;

final class FileChooseListener implements DialogInterface.OnClickListener
{
final PresentationsDialogs
owner;

private final int[]
	index;

private final CharSequence[]
	items;

FileChooseListener(
PresentationsDialogs	Owner,
int[]									Index,
CharSequence[]				Items
)
{
owner = Owner;
index = Index;
items = Items;
}

@Override
public void
onClick(
DialogInterface	d,
int							k
)
{
// A negative index means nothing has been picked yet, so the click is ignored.
if (index[0] < 0)
	{
	return;
	}
String	name = items[index[0]].toString();
String url = AppUtils.sortedMap.get(name);
// The file is saved under dictionaryDir, named after the last path segment of the URI.
name = Uri.parse(url).getLastPathSegment();
name = owner.dictionaryDir + name;
(new ResourceDownloadTask(owner.instance, MainGarleRaClass.thisClass, owner.dialogId, owner.dialogView)).execute(url, name);
}}
