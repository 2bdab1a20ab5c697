/*
 * Forwards each count passed to a() to the owning UploadFileTask's publishUploadProgress.
 */
package garlera.applications.filemanager;

final class UploadProgressListener extends com.dropbox.client2.i
{
	final UploadFileTask owner;
		
	UploadProgressListener(UploadFileTask uploadFileTask) 
	{
		owner = uploadFileTask;
	}
	
	@Override
	public void a(long sizeInBytes)
	{
		owner.publishUploadProgress(sizeInBytes);
	}
}
