/*
 * Turns a folder-listing reply into a table of folders and a table of files, and then takes the
 * next navigation step chosen by the index given to it by OneDriveStorage.loadFolder. A successful
 * reply replaces the owner's folderItems and fileItems; each row holds the name, a display string
 * and the item id. The next step is one of four: show the listing, open a file found by name, list
 * a folder found by name, or resolve the next path segment through openResolvedPath, which calls
 * loadFolder again.
 */
package garlera.applications.filemanager.onedrive;

import com.b.a.bl;
import com.b.a.bn;
import com.b.a.bo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.filemanager.FileChooser;

final class OneDriveListCallback implements bo 
{
    final OneDriveStorage owner;
    final int index;

    OneDriveListCallback(OneDriveStorage owner, int index)
    {
	this.owner = owner;
	this.index = index;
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
	JSONObject errorJSON;
	String message;
	String code;
	
	FileChooser.dismissProgressDialog();
	JSONObject resultJSON = response.a();
	// An error object in the reply is shown as its code and message, and the owner's item lists
	// and busy flag keep their current values.
	if (resultJSON.has("error")) 
	{
	    errorJSON = resultJSON.optJSONObject("error");
	    message = errorJSON.optString("message");
	    code = errorJSON.optString("code");
	    AppUtils.showMessage(code + ": " + message);
	}
	else
	{			
	    owner.folderItems = new OneDriveItemList(owner);
	    owner.fileItems = new OneDriveItemList(owner);
	    JSONArray array = resultJSON.optJSONArray("data");
	    
	    for (int i = 0; 	i < array.length(); i++) 
	    {
		OneDriveItem item = OneDriveItem.fromJson(array.optJSONObject(i));
		if (item != null) 
		{
		    String[] row = new String[3];
		    row[0] = item.getName();
					
		    if (item instanceof OneDriveFolder) 
		    {
			// Drops the last five characters so the text matches the pattern below; a 24-character
			// timestamp becomes 19 characters. If parsing fails, the trimmed text stays in the
			// row.
			row[1] = item.getTimestamp().substring(0, item.getTimestamp().length() - 5);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try 
			{
			    row[1] = AppUtils.formatDateTime(dateFormat.parse(row[1]));
			} 
			catch (ParseException ex) 
			{
			    ex.printStackTrace();
			}
			row[2] = item.getId();
		
			owner.folderItems.add(row);
		    } 
		    else if (item instanceof OneDriveFile) 
		    {
			long byteSize = ((OneDriveFile) item).getSize();
			row[1] = item.getTimestamp();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try 
			{
			    // On success the column shows size and date together; if parsing fails, the raw
			    // timestamp stays in the row.
			    row[1] = FileChooser.formatSizeWithDate(byteSize, dateFormat.parse(row[1]).getTime());
			} 
			catch (ParseException ex) 
			{
			    ex.printStackTrace();
			}
			row[2] = item.getId();
	    
			owner.fileItems.add(row);					
		    }
		}
	    }

	    if (index == FileChooser.ITEM_UP)
	    {
		owner.busy = false;
		owner.showItems(owner.folderItems, owner.fileItems);
	    }
	    else if (index == FileChooser.ITEM_DIR)
	    {
		// selected item was a file
		owner.selectedItemId = owner.fileItems.findId(owner.pathSegments.get(owner.pathSegments.size() - 1));
		owner.busy = false;
		owner.openFile(owner.selectedItemId);
	    }
	    else if (index == FileChooser.ITEM_FILE)
	    {
		// selected item was a folder
		owner.selectedItemId = owner.folderItems.findId(owner.pathSegments.get(owner.pathSegments.size() - 1));
		owner.busy = false;
		owner.navigationHistory.push(owner.pathSegments.get(owner.pathSegments.size() - 1), owner.selectedItemId);				
		owner.loadFolder(owner.selectedItemId, FileChooser.ITEM_UP);
	    } 
	    else 
	    {
		// A numeric index names the path segment that was just listed. Its folder id is looked up,
		// pushed on the history, and the walk goes on at the next segment. busy stays set until
		// the walk ends.
		String key = owner.folderItems.findId(owner.pathSegments.get(index));
		owner.navigationHistory.push(owner.pathSegments.get(index), key);
		owner.openResolvedPath(key, index + 1);
	    }
	}
    }
}
