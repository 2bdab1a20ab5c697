package garlera.applications.filemanager;

import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxException;

/**
 * Deletes each given Dropbox path in turn; failures are only printed and the loop continues.
 */
final class DropboxDeleteTask extends AsyncTask<String, Integer, Long> {
	private final DropboxSource owner;
	
	
	DropboxDeleteTask(DropboxSource owner) {
		this.owner = owner;
	}

	@Override
	protected final void onProgressUpdate(Integer... args) {
	
	}

	@Override
	protected final void onPostExecute(final Long result) {
		// Always reports success, because errors never reach the result.
		owner.host.onLoginResult(true, null);
	}

	@Override
	protected Long doInBackground(String... params) {
		int count = params.length;
		
		for (int i=0; i < count; i++) {
			try {
				DropboxSource.getApi().b(params[i]);
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			
			publishProgress((int) ((i / (float) count) * 100));

		    if (isCancelled()) break;
		}
		
		return (long) 0;
	}
}
