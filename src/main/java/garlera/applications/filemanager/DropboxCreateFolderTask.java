package garlera.applications.filemanager;

import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxException;

import garlera.applications.allmakers.AppUtils;

/**
 * Creates each given Dropbox path in turn. A failure is printed, the remaining paths still run,
 * and then the failure is shown.
 */
final class DropboxCreateFolderTask extends AsyncTask<String, Integer, Long> {
	private final DropboxSource owner;
	private boolean failed;
	
	
	DropboxCreateFolderTask(DropboxSource owner) {
		this.owner = owner;
	}

	@Override
	protected final void onProgressUpdate(Integer... args) {
	
	}

	@Override
	protected final void onPostExecute(final Long result) {
		if (failed) AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE));
	}

	@Override
	protected Long doInBackground(String... params) {
		int count = params.length;
		
		for (int i=0; i < count; i++) {
			try {
				DropboxSource.getApi().a(params[i]);
			} catch (DropboxException e) {
				e.printStackTrace();
				failed = true;
			}
			
			// Progress is reported before each step completes, so two paths report 0 and then 50.
			publishProgress((int) ((i / (float) count) * 100));

		    if (isCancelled()) break;
		}
		
		return 0L;
	}
}
