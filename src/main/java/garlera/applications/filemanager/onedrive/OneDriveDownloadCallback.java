package garlera.applications.filemanager.onedrive;

import com.b.a.bi;
import com.b.a.bk;
import com.b.a.bn;

import java.io.File;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.filemanager.FileChooser;

/**
 * Reply to downloadFile. Progress is ignored, and failures only show the message.
 */
final class OneDriveDownloadCallback implements bk 
{
    final OneDriveStorage owner;
    final File file;
    final String remotePath;

    OneDriveDownloadCallback(OneDriveStorage owner, File file, String remotePath)
    {
	this.owner = owner;
	this.file = file;
	this.remotePath = remotePath;
    }

    @Override
public final void a(int totalBytes, int bytesRemaining, bi operation) 
    {
    }

    @Override
public final void a(bn exception, bi operation) 
    {
	FileChooser.dismissProgressDialog();
	AppUtils.showMessage(exception.getMessage());
    }

    @Override
public final void a(bi op) 
    {
	FileChooser.dismissProgressDialog();
	// The local temp file's path becomes localPath in onDownloaded, and remotePath becomes the
	// downloaded file's id.
	owner.onDownloaded(this.file.getPath(), remotePath);
    }    
}
