/*
 * Handles the reply to the upload started by OneDriveStorage.onSelect. Both failure paths, a
 * failed request or an error object in the reply, show a message and close the file dialog with
 * null and zero arguments. On success the dialog is closed with the folder path given at
 * construction and the id read from the reply.
 */
package garlera.applications.filemanager.onedrive;

import com.b.a.bl;
import com.b.a.bn;
import com.b.a.bs;

import org.json.JSONObject;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.FileChooser;

final class OneDriveSaveCallback implements bs 
{
    final OneDriveStorage owner;
    final String folderPath;

    OneDriveSaveCallback(OneDriveStorage owner, String path)
    {
	this.owner = owner;
	this.folderPath = path;
    }

    @Override
public final void a(int totalBytes, int bytesRemaining, bl op) 
    {
	// Percentage sent; for example, 1000 total with 250 remaining gives 75.
	float p = ((float)(totalBytes - bytesRemaining) / (float)totalBytes * 100);
	int progress = (int)p;
    }

    @Override
public final void a(bn exception, bl op) 
    {
	FileChooser.dismissProgressDialog();
	AppUtils.showMessage(exception.getMessage());
	MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
    }

    @Override
public final void a(bl response) {
	JSONObject resultJSON = response.a();
				
	if (resultJSON.has("error")) 
	{
	    JSONObject errorJSON = resultJSON.optJSONObject("error");
	    String message = errorJSON.optString("message");
	    String code = errorJSON.optString("code");
			
	    AppUtils.showMessage(code + ": " + message);
	    FileChooser.dismissProgressDialog();
	    MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
	} 
	else
	{            
	    // optString yields an empty string when the reply has no id.
	    String id = resultJSON.optString("id");
	    FileChooser.dismissProgressDialog();
	    MainGarleRaClass.thisClass.closeFileDialog("xxx", 0, "xxx", folderPath, id, "");
	}		
    }
}
