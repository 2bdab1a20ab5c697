/*
 * Uploads a local file to a Dropbox folder while a horizontal progress dialog shows the
 * percentage, then closes the file dialog whatever the outcome. The constructor records the file
 * size and shows the dialog. doInBackground runs uploadFile, which opens the file, starts the
 * transfer through the client with an UploadProgressListener, and maps each failure to
 * errorMessage and errorCode. Progress callbacks come back through publishUploadProgress and are
 * scaled against totalSize in onProgressUpdate.
 */
package garlera.applications.filemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MainGarleRaClass;

public final class UploadFileTask extends AsyncTask<Void, Long, Boolean>
{	
	private final ProgressDialog progressDialog; 
	private long totalSize;
	private com.dropbox.client2.a_2<?> apiClient;
	private com.dropbox.client2.h session;
	private int errorCode;
	private String errorMessage;
	private String remotePath;
	private File localFile;
	
	public UploadFileTask(Context context, com.dropbox.client2.a_2<?> apiClient, String remotePath, File file) 
	{
		String uploading = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
		
		// The size is taken once, at construction, and serves as the divisor in onProgressUpdate.
		totalSize = file.length();
		
		this.apiClient = apiClient;
		this.remotePath = remotePath;
		localFile = file;

		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setMessage( uploading + file.getName());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	private Boolean uploadFile() 
	{
		Boolean success = false;
		FileInputStream fisLocalFile = null;
		
		try 
		{
			fisLocalFile =  new FileInputStream(localFile);
        
			// The parts are joined without a separator, so remotePath needs a trailing slash:
			// "/docs/" and "a.txt" give "/docs/a.txt".
			String dropboxPath = remotePath + localFile.getName();

			session = apiClient.a(dropboxPath, fisLocalFile, localFile.length(), new UploadProgressListener(this));
	    	// success is set only when the client returns a non-null session and the session's a()
	    	// call completes without throwing.
	    	if (session != null)
	    	{
	    		session.a();		    		
	    		success = true;
	    	}
		}  
		catch (com.dropbox.client2.a.k e)			
		{
			errorMessage = "This app wasn't authenticated properly.";
		}
		catch (com.dropbox.client2.a.b e)     
		{
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_UPLOAD_TOO_BIG);
		}
		catch (com.dropbox.client2.a.f e)    
		{
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_USER_CANCELED);
		}
		catch (com.dropbox.client2.a.i e)    
		{
			errorCode = e.b;
				
			// For HTTP 401 the task also calls apiClient.a().a() before reading the message text;
			// other codes are only recorded.
			if ( e.b == HttpURLConnection.HTTP_UNAUTHORIZED ) 
			{
				// unauthorized
				apiClient.a().a();
			} else 
			{
				switch ( e.b )
				{
				case HttpURLConnection.HTTP_NOT_MODIFIED:
					break;
					
				case HttpURLConnection.HTTP_FORBIDDEN:
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					break;
				default:
					break;
				}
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
			errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_FILE_NOT_ACCESSIBLE);
		} 
		finally
		{
			// The input stream is closed here on success and after every caught exception.
			if (fisLocalFile != null)
				try { fisLocalFile.close(); } catch (IOException e) {}
		}
		
		return success;			
	}

	// lets the progress listener reach the protected publishProgress
	void publishUploadProgress(long bytes)
	{
		publishProgress(bytes);
	}

	@Override
	protected Boolean doInBackground(Void... params) 
	{
		return uploadFile();
	}

	
	@Override
	protected void onPostExecute(Boolean success) 
	{		
		String s;
		
		progressDialog.dismiss();
	
		if (!success) 
		{
			s = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
			if ( errorCode != 0 )
				s += "(" +errorCode + ")";
			
			AppUtils.showMessage(s + '\n' + errorMessage);
		}
		
		// The file dialog is closed after both success and failure; on failure the message box is
		// shown first.
		MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
	}

	
	@Override
	protected void onProgressUpdate(Long... progress) 
	{		
		// Rounds to the nearest percent: 300 of 1200 bytes gives 25.0 + 0.5, truncated to 25.
		int percent = (int)(100.0*progress[0]/totalSize + 0.5);
		progressDialog.setProgress(percent);
	}
}
