/*
 * Forwards each count passed to a() to the owning DownloadFileTask's publishDownloadProgress.
 */
package garlera.applications.filemanager;

final class DownloadProgressListener extends com.dropbox.client2.i
{
	final DownloadFileTask owner;
	
	DownloadProgressListener(DownloadFileTask downloadFileTask) 
	{
		owner = downloadFileTask;
	}

	@Override
	public void a(long bytes) 
	{
		owner.publishDownloadProgress(bytes);
	}

}
