// Stand-in for the Dropbox web sign-in, which cannot be had: the sign-in screen DropboxSource.refresh
// starts. It stores an access token pair for the local-folder Dropbox SDK stand-in
// (com.dropbox.client2) and finishes; DropboxSource.finishLogin then opens the root when the app resumes.
package garlera.applications.filemanager.dropbox;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

import garlera.applications.allmakers.CloudService;
import garlera.applications.allmakers.MainGarleRaClass;

public class OAuthDropboxWebviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = UUID.randomUUID().toString();
		MainGarleRaClass.writeKeyToken(CloudService.DROPBOX, "local-" + token, "secret-" + token);
		setResult(RESULT_OK);
		finish();
	}
}
