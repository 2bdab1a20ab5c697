package garlera.applications.filemanager;

import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxException;

/**
 * Creates each given Dropbox path in turn. A failure is only printed and the remaining paths still
 * run.
 */
final class DropboxCreateFolderTask extends AsyncTask<String, Integer, Long> {
	private final DropboxSource owner;
	
	
	DropboxCreateFolderTask(DropboxSource owner) {
		this.owner = owner;
	}

	@Override
	protected final void onProgressUpdate(Integer... args) {
	
	}

	@Override
	protected final void onPostExecute(final Long result) {
	
	}

	@Override
	protected Long doInBackground(String... params) {
		int count = params.length;
		
		for (int i=0; i < count; i++) {
			try {
				DropboxSource.getApi().a(params[i]);
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			
			// Progress is reported before each step completes, so two paths report 0 and then 50.
			publishProgress((int) ((i / (float) count) * 100));

		    if (isCancelled()) break;
		}
		
		return (long) 0;
	}
}
