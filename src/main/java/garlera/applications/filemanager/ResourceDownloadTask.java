/*
 * Downloads a URL into a local file on a worker thread and reports progress and outcome to a
 * TabSetupBase for one list item. doInBackground takes the URL as its first argument and the
 * target path as its second, writes into a ".part" file beside the target, and replaces the target
 * only once the stream has ended. Percentages go to the listener's onViewAction, and the final
 * success flag and error text go to onItemUpdate, both with the position and view given to the
 * constructor.
 */
package garlera.applications.filemanager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garlera.applications.allmakers.TabSetupBase;

public final class ResourceDownloadTask extends AsyncTask<String, Integer, String>
{

	private TabSetupBase listener = null;
    private boolean downloadDone; 
    private boolean success = false;
    /**
     * Stays empty unless the download throws, so a failed rename reports success false with empty
     * text.
     */
    private String errorMessage = ""; 
    private Context context;
    private int position;
    private View view;
    
	public ResourceDownloadTask ( TabSetupBase listener, Context context, int position, View view )
	{
		this.listener = listener;
		this.context = context;
		this.position = position;
		this.view = view;
	}	
	
    @Override
    protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            FileOutputStream output = null;
            File part = null;
            Log.d("Download resource", "Start downloading " + sUrl[0] ); 
            try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    File parentFolder = new File( sUrl[1]);
                    // getParentFile returns null for a bare name without a folder, so the target
                    // path must contain a directory part.
                    Log.d("Saving location", parentFolder.getParentFile().getAbsolutePath());
                    File file = new File(sUrl[1]);
                    // The download goes to a side file, which replaces the target once complete.
                    part = new File(sUrl[1] + ".part");
                    output = new FileOutputStream(part);
                    // download the file
                    input = connection.getInputStream();
                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();
                    byte data[] = new byte[1024];
                    // total is a long so total * 100 stays exact beyond about 21 MB, where an int
                    // product would overflow; 512 of 2048 bytes publishes 25.
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) > 0) {
                            output.write(data, 0, count);
                            total += count;
                            // publishing the progress....
                            if (fileLength > 0)
                                    publishProgress((int) (total * 100 / fileLength) );
                    }
                    // Closing before the rename makes sure every byte is in the .part file; the
                    // second close in finally then has no effect.
                    output.close();
                    // The older copy is deleted only now, after the new data is complete, so a
                    // download that fails earlier leaves it untouched.
                    if( file.exists() )
                    {
                       file.delete();
                    }
                    // The outcome rests on the rename alone; if it returns false, the finally
                    // block removes the .part file.
                    success = part.renameTo(file); 
            } catch (Exception e) {
            		Log.e("Download resource", e.getMessage() );
            		success = false; 
            		errorMessage = e.getMessage(); 
                    // The result string is null on every path; the outcome travels through success
                    // and errorMessage instead.
                    return null;
            } finally {
                    try {
                        if (input != null)
                                input.close();
                    } catch (Exception ignored)  {}

                    try {
                        if (output != null)
                                output.close();
                    } catch (Exception ignored){}
                    // Removes the side file after any failure, so no partial download stays on
                    // disk.
                    if (part != null && !success)
                            part.delete();
                    if (connection != null)
                            connection.disconnect();
            }
            return null; 
    }

    
    @Override
    protected void onPreExecute() {
    		super.onPreExecute(); 
    }

    
    @Override
    protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread after publishProgress, passing the integer percentage as the
            // third argument.
            listener.onViewAction(position, view, progress[0]); 
    }

    
    @Override
    protected void onPostExecute(String result) {
    		downloadDone=true;
    		
            if ( listener != null )
            		listener.onItemUpdate(position, view, success, errorMessage); 
    }
    
}
