package garlera.applications.allmakers;

import android.os.AsyncTask;
import android.webkit.WebView;

final class LoadUrlTask extends AsyncTask<String, Void, Void> {
	
	final WebView webView;
	final DialogHelper owner;
	
	@Override
	protected Void doInBackground(String... urls) {
		try {
			// Only the first URL is loaded, on the UI thread (a WebView takes calls only there). Any
			// exception is dropped, and the task always returns null.
			final String url = urls[0];
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl(url);
				}
			});
		} catch (Exception e) { }
		
		return null;
	}
	
	LoadUrlTask(DialogHelper owner, WebView webView) {
		this.owner = owner;
		this.webView = webView;
	}
}
