/*
 * Handles the reply to the request sent by OneDriveStorage.createFolder. A failure, or an error
 * object in the reply, is shown as a message. Otherwise the folder at OneDriveStorage.currentPath
 * is listed again with ITEM_UP, so the new folder appears in the shown list.
 */
package garlera.applications.filemanager.onedrive;

import com.b.a.bl;
import com.b.a.bn;
import com.b.a.bo;

import org.json.JSONObject;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.filemanager.FileChooser;

final class OneDriveRefreshCallback implements bo 
{
    final OneDriveStorage owner;

    OneDriveRefreshCallback(OneDriveStorage owner)
    {
	this.owner = owner;
    }

    @Override
public final void a(bn e, bl response) 
    {
	FileChooser.dismissProgressDialog();
	AppUtils.showMessage(e.getMessage());
    }	    

    @Override
public final void a(bl response) 
    {
	JSONObject resultJSON;
	JSONObject errorJSON;
	String message;
	String code;
	
	FileChooser.dismissProgressDialog();
	resultJSON =  response.a();
	if (resultJSON.has("error")) 
	{
	    errorJSON = resultJSON.optJSONObject("error");
	    message = errorJSON.optString("message");
	    code = errorJSON.optString("code");
	    AppUtils.showMessage(code + ":" + message);
	} 
	else
	{
	    FileChooser.dismissProgressDialog();
	    owner.loadFolder(OneDriveStorage.currentPath, FileChooser.ITEM_UP);		     
	}
    }
}
