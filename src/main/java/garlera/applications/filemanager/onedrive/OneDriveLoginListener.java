/*
 * Receives the result of the login started by OneDriveStorage.refresh. Both replies close the
 * progress dialog. With a CONNECTED status, the session is kept in
 * MainGarleRaClass.mSkyDriveSession and saved to preferences, and the chooser's list is refreshed;
 * any other status is shown in a message.
 */
package garlera.applications.filemanager.onedrive;

import com.b.a.ar;
import com.b.a.bg;
import com.b.a.br;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.CommandHandler;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.HistoryDataSource;
import garlera.applications.filemanager.StringList;

final class OneDriveLoginListener implements ar  
{
    final OneDriveStorage  owner;

    OneDriveLoginListener(OneDriveStorage owner)
    {
	this.owner = owner;
    }

    @Override
public final void a()
    {
	FileChooser.dismissProgressDialog();
    }

    @Override
public final void a(br status, bg session)
    {
	FileChooser.dismissProgressDialog();
	if (status == br.CONNECTED) 
	{
	    MainGarleRaClass.mSkyDriveSession = session;
	    // The list is saved under "skyDrive" as six entries: five session values in a fixed order,
	    // with a null second value stored as an empty string, then the save time in milliseconds.
	    // logout saves only the time under the same key.
	    StringList prefs = new StringList();
	    prefs.add(session.a());
	    if (session.b() == null)
	    {
		prefs.add("");
	    }
	    else
	    {
		prefs.add(session.b());
	    }
	    prefs.add("" + session.c().getTime());
	    prefs.add(session.d());
	    prefs.add(session.f());
	    prefs.add(String.valueOf(System.currentTimeMillis()));
	    CommandHandler.savePrefBytes(null, "skyDrive", prefs.toBytes());
	    
	    // OneDrive is opened only when HistoryDataSource.authRequired is false. The list is
	    // refreshed either way.
	    if (!HistoryDataSource.authRequired)
	    {
		owner.dialog.openOneDrive();
	    }
	    owner.dialog.refreshList();
	} 
	else 
	{
	    AppUtils.showMessage("Login did not connect. Status is " + status + ".");
	}
    }
}
