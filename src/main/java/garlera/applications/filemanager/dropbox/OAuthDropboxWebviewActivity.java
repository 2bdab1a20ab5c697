package garlera.applications.filemanager.dropbox;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

import garlera.applications.allmakers.CloudService;
import garlera.applications.allmakers.MainGarleRaClass;

/**
 * Dropbox sign-in screen started by DropboxSource.refresh. The Dropbox SDK here is the local
 * folder stand-in (com.dropbox.client2), which has no web sign-in: it stores an access token pair
 * and finishes; DropboxSource.finishLogin then opens the root when the app resumes.
 */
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
