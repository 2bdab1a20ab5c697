// Stand-in for the outside Evernote Android SDK (obfuscated names), which no registry serves.
// The SDK's sign-in screen. No web sign-in here: it signs in to the local note store
// (com.evernote.a.c.LocalNoteStore), stores the login through the app and finishes.
package com.evernote.client.oauth.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

import garlera.applications.allmakers.CloudService;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.StringList;

public class OAuthEvernoteWebviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String storeUrl = com.evernote.a.c.LocalNoteStore.root().toURI().toString();
		StringList login = new StringList();
		login.add("local:" + UUID.randomUUID());
		login.add(storeUrl);
		login.add(storeUrl);
		login.add("1");
		MainGarleRaClass.writeLoginInfo(CloudService.EVERNOTE, login);
		setResult(RESULT_OK);
		finish();
	}
}
