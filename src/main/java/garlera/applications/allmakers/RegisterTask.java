/*
 * Sends the user's registration details as one form POST on a background thread and reports the
 * outcome on the UI thread. sendRegistration fills the shared response field, and onPostExecute
 * reads it afterwards, so success means the server answered with status 200, not merely that a
 * request went through. On success the message is shown and the dialog is closed with data {1, 1}.
 * Otherwise only the failure message appears and the dialog stays open.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

// Network access must not happen on the main thread,
// so the registration data is sent by an AsyncTask.
public final class RegisterTask extends AsyncTask {
	
	AlertDialog dialog;
	String name;
	String email;
	String country;
	String app;
	String version;
	String authCode;
	String serialString;
	
	String successMessage;
	String failureMessage;
	HttpResponse response;
	
	// Runs in the background thread of the AsyncTask
	private Boolean sendRegistration() {
		final HttpClient client = new DefaultHttpClient();
		// All fields are sent as form fields of one POST, to the registration server, or to the one the
		// system property garlera.register.url names.
		final HttpPost sendPost = new HttpPost(System.getProperty("garlera.register.url", "https://www.registration.example/cgi-local/register_playstore.py"));
		
		// Reset first, so a failed request leaves null, which onPostExecute treats as failure.
		response = null;
		
		Boolean result = false;
		try {
			final List<NameValuePair> params = new ArrayList<NameValuePair>(3);
			
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("country", country));
			params.add(new BasicNameValuePair("app", app));
			params.add(new BasicNameValuePair("ver", version));
			params.add(new BasicNameValuePair("serialstring", serialString));
			// prod is "trial" when the package name contains "trial", else "full".
			params.add(new BasicNameValuePair("prod", MainGarleRaClass.thisClass.getPackageName().contains("trial") ? "trial" : "full"));
			
			// Encoding as UTF-8 keeps non-ASCII names and countries intact in the form body.
			final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
			sendPost.setEntity(formEntity);
			
			response = client.execute(sendPost);
			// True only means a response arrived. Protocol and I/O errors are swallowed and leave
			// false.
			result = true;
		} catch (ClientProtocolException e) {
		} catch (IOException io) { }
		
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendRegistration();
	}
	
	// Runs on the UI thread after sendRegistration has finished
	@Override
	protected void onPostExecute(Object result) {
		
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			AppUtils.showMessage(successMessage);
			final byte[] data = { 1, 1 };
			DialogHelper.closeDialog(dialog, data);
		} else
			AppUtils.showMessage(failureMessage);
	}
	
	public RegisterTask(String name, String email, String country, String app, String version,
					String authCode, AlertDialog dialog, String successMessage, String failureMessage, String serialString) {
		this.name = name;
		this.email = email;
		this.country = country;
		this.app = app;
		this.version = version;
		this.authCode = authCode;
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;
		this.dialog = dialog;
		this.serialString = serialString;
	}
}
