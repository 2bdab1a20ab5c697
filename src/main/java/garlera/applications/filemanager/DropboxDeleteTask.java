package garlera.applications.filemanager;

import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxException;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MessageCodes;

/**
 * Deletes each given Dropbox path in turn; a failure is printed and the loop continues.
 */
final class DropboxDeleteTask extends AsyncTask<String, Integer, Long> {
	private final DropboxSource owner;
	private String failedPath;
	
	
	DropboxDeleteTask(DropboxSource owner) {
		this.owner = owner;
	}

	@Override
	protected final void onProgressUpdate(Integer... args) {
	
	}

	@Override
	protected final void onPostExecute(final Long result) {
		// A failed path is shown as failed; otherwise the listing is refreshed.
		if (failedPath != null) AppUtils.showMessage(failedPath + " " + AppUtils.getResString(MessageCodes.actionFailed));
		else owner.host.onDeleteResult(true, null);
	}

	@Override
	protected Long doInBackground(String... params) {
		int count = params.length;
		
		for (int i=0; i < count; i++) {
			try {
				DropboxSource.getApi().b(params[i]);
			} catch (DropboxException e) {
				e.printStackTrace();
				failedPath = params[i];
			}
			
			publishProgress((int) ((i / (float) count) * 100));

		    if (isCancelled()) break;
		}
		
		return 0L;
	}
}
