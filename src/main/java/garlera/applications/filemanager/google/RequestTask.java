/*
 * Runs one Drive operation off the main thread between showing and dismissing the transfer
 * progress dialog. doInBackground dispatches on the operation, and the helpers record results in
 * fields: ids, names, the folder id, the derived folder path and the listing rows. onPostExecute
 * reads those fields on the main thread and calls back into the GoogleDriveFileSystem. Any
 * IOException is caught and its message kept, and the task then reports through onFailure instead
 * of the per-operation callback.
 */
package garlera.applications.filemanager.google;

import android.os.AsyncTask;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.MessageId;

/**
 * Runs one Drive request in the background with the progress dialog shown, then hands the result
 * to the GoogleDriveFileSystem on the main thread.
 * The target is an item id or a "Google Drive/..." path; localPath is the local file (download
 * target, upload source); extra is the entry name for CREATE_FOLDER, the parent folder (id or
 * path, "" for the root) for UPLOAD, and the virtual path of the item for DOWNLOAD.
 */
public final class RequestTask extends AsyncTask<Integer, Void, Boolean> {
	private final GoogleDriveFileSystem drive;
	private final Operation operation;
	private final String target;
	private final String localPath;
	private final String extra;
	/**
	 * Written only in doInBackground and read only in onPostExecute; each operation fills just the
	 * fields its callback needs.
	 */
	private String errorMessage;
	private String resultId;
	private String resultName;
	private String folderId;
	private String folderPath;
	private Vector<String[]> folders;
	private Vector<String[]> files;

	public RequestTask(GoogleDriveFileSystem drive, Operation operation, String target, String localPath, String extra) {
		this.drive = drive;
		this.operation = operation;
		this.target = target;
		this.localPath = localPath;
		this.extra = extra;
	}

	@Override
	protected void onPreExecute() {
		FileChooser.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	}

	@Override
	protected Boolean doInBackground(Integer... unused) {
		try {
			Drive service = drive.getService();
			switch (operation) {
			case LIST:
				list(service);
				break;
			case DOWNLOAD:
			case DOWNLOAD_NOID:
				download(service);
				break;
			case UPLOAD:
				upload(service);
				break;
			case DELETE:
				// resolveItem turns the target, an id or a path, into the id that delete needs.
				service.files().delete(drive.resolveItem(service, target)).execute();
				break;
			case CREATE_FOLDER:
				File folder = new File().setName(extra).setMimeType(GoogleDriveFileSystem.FOLDER_MIME)
						.setParents(Collections.singletonList(drive.resolveFolder(service, target)));
				// Only the new id is asked for, and CREATE_FOLDER has no success callback.
				resultId = service.files().create(folder).setFields("id").execute().getId();
				break;
			}
			return true;
		} catch (GoogleJsonResponseException e) {
			errorMessage = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
		} catch (IOException e) {
			errorMessage = e.getMessage();
		}
		// Reached only through a catch, so a false result always has errorMessage set.
		return false;
	}

	private void list(Drive service) throws IOException {
		folderId = drive.resolveFolder(service, target);
		folders = new Vector<String[]>();
		files = new Vector<String[]>();
		String pageToken = null;
		do {
			// Lists only non-trashed children of the folder, with just the fields the rows use,
			// repeating while a next page token comes back; three pages mean three requests.
			FileList page = service.files().list()
					.setQ("'" + GoogleDriveFileSystem.quote(folderId) + "' in parents and trashed = false")
					.setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size)")
					.setPageToken(pageToken).execute();
			for (File item : page.getFiles()) {
				// The modified time may be missing, so a folder then gets an empty description and
				// formatSizeLabel receives null.
				Long modified = item.getModifiedTime() != null ? item.getModifiedTime().getValue() : null;
				// Row layout: [0] name, [1] description, [2] id.
				if (GoogleDriveFileSystem.FOLDER_MIME.equals(item.getMimeType())) {
					folders.add(new String[] {item.getName(), modified != null ? AppUtils.formatTimestamp(modified) : "", item.getId()});
				} else {
					files.add(new String[] {item.getName(), FileChooser.formatSizeLabel(item.getSize(), modified), item.getId()});
				}
			}
			pageToken = page.getNextPageToken();
		} while (pageToken != null);
	}

	private void download(Drive service) throws IOException {
		resultId = drive.resolveItem(service, target);
		// The first request fetches only name and parents; the content is fetched by a second get
		// on the same id.
		File item = service.files().get(resultId).setFields("name, parents").execute();
		resultName = item.getName();
		// Only the first parent is kept as the folder of the download.
		folderId = item.getParents().get(0);
		if (operation == Operation.DOWNLOAD_NOID) {
			// The engine's request may be an id, which names no path: the folder's is walked up.
			folderPath = drive.folderPath(service, folderId);
		}
		// The local file is opened before the transfer starts, and the stream is closed in finally
		// even when the download fails.
		OutputStream out = new FileOutputStream(localPath);
		try {
			service.files().get(resultId).executeMediaAndDownloadTo(out);
		} finally {
			out.close();
		}
	}

	private void upload(Drive service) throws IOException {
		java.io.File local = new java.io.File(localPath);
		FileContent content = new FileContent("application/octet-stream", local);
		// The parent folder is resolved for both branches, so onUploaded always gets a folder id.
		folderId = drive.resolveFolder(service, extra);
		File stored;
		// A null or empty target means a new file named after the local one; otherwise the
		// existing item is overwritten.
		if (target != null && target.length() > 0) {
			// An existing file: its content is replaced.
			Drive.Files.Update update = service.files().update(drive.resolveItem(service, target), new File(), content).setFields("id, name");
			// Direct upload sends the content in one request instead of a resumable session.
			update.getMediaHttpUploader().setDirectUploadEnabled(true);
			stored = update.execute();
		} else {
			File metadata = new File().setName(local.getName()).setParents(Collections.singletonList(folderId));
			Drive.Files.Create create = service.files().create(metadata, content).setFields("id, name");
			create.getMediaHttpUploader().setDirectUploadEnabled(true);
			stored = create.execute();
		}
		resultId = stored.getId();
		resultName = stored.getName();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		FileChooser.dismissProgressDialog();
		if (!success) {
			drive.onFailure(operation, errorMessage);
			return;
		}
		switch (operation) {
		case LIST:
			drive.showEntries(target, folderId, folders, files);
			break;
		case DOWNLOAD:
		case DOWNLOAD_NOID:
			// For DOWNLOAD_NOID the virtual path is built from the walked folder path, so a folder
			// path "Google Drive/Docs" and name "a.txt" give "Google Drive/Docs/a.txt".
			drive.onDownloaded(resultId, resultName, folderId, localPath, operation == Operation.DOWNLOAD ? extra : folderPath + "/" + resultName);
			break;
		case UPLOAD:
			drive.onUploaded(folderId, resultId);
			break;
		case DELETE:
			drive.onDeleted();
			break;
		// A created folder triggers no callback.
		case CREATE_FOLDER:
			break;
		}
	}
}
