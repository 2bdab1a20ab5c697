/*
 * Handles the reply to the delete request sent by OneDriveStorage.delete. Both replies close the
 * progress dialog. The two-argument reply shows the error message, and the one-argument reply
 * reports success to the owner's dialog along with the deleted item's view.
 */
package garlera.applications.filemanager.onedrive;

import android.view.View;

import com.b.a.bl;
import com.b.a.bn;
import com.b.a.bo;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.filemanager.FileChooser;

final class OneDriveDeleteCallback implements bo 
{
    final OneDriveStorage owner;
    final View view;

    OneDriveDeleteCallback(OneDriveStorage owner, View view)
    {
	this.owner = owner;
	this.view = view;
    }

    @Override
public final void a(bn exception, bl response)
    {
	FileChooser.dismissProgressDialog();
	AppUtils.showMessage("Error deleting file: " + exception.getMessage());
    }

    @Override
public final void a(bl response)
    {
	FileChooser.dismissProgressDialog();
	// Success is reported through onDeleteResult with the deleted item's view.
	owner.dialog.onDeleteResult(true, view);
    }
}
