/*
 * Downloads one Dropbox file into a local file while a horizontal progress dialog shows the
 * percentage, then hands the local path to a DropboxSource. The constructor derives the file name
 * from the remote path and shows the dialog. doInBackground runs downloadFile on a worker thread,
 * which creates the target, fills it through the client and records errorMessage and errorCode.
 * DownloadProgressListener forwards counts to publishDownloadProgress, and onProgressUpdate turns
 * them into a percentage of totalSize. onPostExecute dismisses the dialog and either reports the
 * error or passes the file path on.
 */
package garlera.applications.filemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MainGarleRaClass;

public final class DownloadFileTask extends AsyncTask<Void, Long, Boolean>
{	
	private final ProgressDialog progressDialog; 
	private File downloadedFile = null;
	private String errorMessage = null;
	private int errorCode = 0;

	private com.dropbox.client2.a_2<?> apiClient;
	/**
	 * Set in downloadFile before the transfer starts, and used as the divisor for every progress
	 * update.
	 */
	private Long totalSize;
	private String remotePath;
	private String fileName;
	/**
	 * When null, downloadFile writes into a new numbered folder under the app cache directory
	 * instead.
	 */
	private String targetPath = null;
	private DropboxSource listener;
	
	public DownloadFileTask(Context context, DropboxSource listener, com.dropbox.client2.a_2<?> apiClient, String dropboxPath) 
	{
		String downloading = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
		
		this.listener = listener;
		this.apiClient = apiClient;
		this.remotePath = dropboxPath;
	
		// fileName keeps the leading slash. For "/docs/a.txt", lastIndexOf gives 5 and fileName is
		// "/a.txt", so it can be appended directly to a folder path, and the dialog shows it from
		// index 1 as "a.txt".
		int i = dropboxPath.lastIndexOf('/');

		if ( i < 0 )
			i = 0;

		fileName = dropboxPath.substring(i);
		targetPath = null; 			
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setMessage( downloading + fileName.substring(1));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	private Boolean downloadFile() 
	{
		Boolean success = false;
		FileOutputStream outputStream = null;
		
		String dropboxPath = remotePath;
				
		try 
		{									
			// Math.random() is below 1.0, so the folder number is 0 to 9999; 0.4217 gives the
			// folder "4217".
			int randomValue = (int)(10000.0*Math.random());
			File parentFolder;

			if (targetPath == null) 
				parentFolder = new File(MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath() + "/" + randomValue);
			else 		
				parentFolder = new File(targetPath);
			
			// An existing writable folder is reused, otherwise it must be created; mkdir creates
			// only the last level, so the cache directory itself must already exist.
			boolean ok = parentFolder.canWrite() || parentFolder.mkdir();
			boolean fileCreated = false;
			File targetFile = null;

			if (ok) 
			{
				targetFile = new File(parentFolder.getAbsolutePath() + fileName);
				// createNewFile returns false when the file already exists, so a name clash counts
				// as a failure instead of overwriting the old file.
				fileCreated = targetFile.createNewFile();
			}
			
			if (!ok || !fileCreated)
			{
				errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_TO_CREATEFOLDER);
				return false;
			}

			downloadedFile = targetFile;
			if (downloadedFile == null)
			{
				errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_TO_CREATEFOLDER);
				return false;
			}

			outputStream = new FileOutputStream(downloadedFile);

			// The size is fetched before the transfer, so onProgressUpdate already has its divisor
			// when the first progress call arrives from the next call.
			totalSize = this.apiClient.a(dropboxPath, 1, false).a;
			
			// The listener's callbacks reach publishDownloadProgress while this call writes into
			// outputStream.
			this.apiClient.a(dropboxPath, outputStream, new DownloadProgressListener(this));
				
			success = true;
		}  
		catch (com.dropbox.client2.a.k e)			
		{
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_LOGGED_OUT);
		}
		catch (com.dropbox.client2.a.f e)    
		{
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_USER_CANCELED);
		}
		catch (com.dropbox.client2.a.i e)    
		{
			// errorCode keeps e.b so onPostExecute can append it in parentheses; the value 0 means
			// no code is shown.
			errorCode = e.b;
				
			switch ( e.b )
			{
			case HttpURLConnection.HTTP_NOT_MODIFIED:
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN:
			case HttpURLConnection.HTTP_NOT_FOUND:
			case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
				break;
			default:
				break;
			}

			errorMessage = e.a.b;
			if (errorMessage == null)
				errorMessage = e.a.a;
		} 
		catch (com.dropbox.client2.a.c e)    
		{
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR);
		} 
		catch (com.dropbox.client2.a.e e)    
		{
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_ERROR);
		} 
		catch (com.dropbox.client2.a.a_2 e) 
		{
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_UNKNOWN_ERROR);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FAILED_CREATE_CACHE);
		} 
		finally
		{
			// The stream is closed here on success and after every caught exception, so the file
			// handle is never left open.
			if (outputStream != null)
				try { outputStream.close(); } catch (IOException e) {}
		}
		
		// Every caught exception returns false. Only a server error without a text leaves
		// errorMessage null, and then onPostExecute shows nothing.
		return success;			
	}

	// lets the progress listener reach the protected publishProgress
	void publishDownloadProgress(long bytes)
	{
		publishProgress(bytes);
	}

	@Override
	protected Boolean doInBackground(Void... params) 
	{
		return downloadFile();
	}

	
	@Override
	protected void onPostExecute(Boolean success) 
	{		
		String s;
		
		// The dialog is dismissed first, so it goes away on both success and failure.
		progressDialog.dismiss();
	
		if (!success) 
		{
			if ( errorMessage != null )
			{
				s = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
				// A code of 404 gives the generic text followed by "(404)", then a new line and
				// the error text.
				if ( errorCode != 0 )
					s += "(" +errorCode + ")";
				
				AppUtils.showMessage(s + '\n' + errorMessage);
				
				// After a reported error the file dialog is closed; on success the listener takes
				// over instead.
				MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
			}
		}
		else
		{
			// success is only true after downloadedFile was assigned, so getPath never runs on
			// null here.
			listener.selectDestination(downloadedFile.getPath());
		}			
	}

	@Override
	protected void onProgressUpdate(Long... progress) 
	{
		// Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5, truncated to 25; 1023
		// of 2048 gives 50.45, truncated to 50.
		int percent = (int)(100.0*progress[0]/(totalSize) + 0.5);
		progressDialog.setProgress(percent);
	}
}
