/*
 * Lists one Dropbox folder on a background thread and hands the rows to the DropboxSource that
 * started it. onPreExecute shows a progress dialog; doInBackground runs fetchListing, which fills
 * folder and file vectors and returns true or false; onPostExecute, on the UI thread, dismisses
 * the dialog and either passes both vectors to showEntries or shows any recorded error and calls
 * cancelLogin. Each row holds name, detail text and null. errorCode and errorMessage are set only
 * in fetchListing and read in onPostExecute.
 */
package garlera.applications.filemanager;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;

public final class DropboxListTask extends AsyncTask {
    public static final Integer SUCCESS = 0;
    public static final Integer FAILURE = 1;
    private com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> api;
    private int errorCode = 0;
    private String errorMessage = null;
    private Vector<String[]> files;
    private Vector<String[]> folders;
    private DropboxSource listener;
    private String path;

    public DropboxListTask(DropboxSource dropboxSource, com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> dropboxApi, String path) {
        this.api = dropboxApi;
        this.listener = dropboxSource;
        this.path = path;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchListing();
    }

    @Override
    protected final void onPreExecute() {
        FileChooser.showProgress(MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
    }

    @Override
    protected final void onPostExecute(Object result) {
        FileChooser.dismissProgressDialog();
        // The cast holds because fetchListing returns a Boolean on every path that completes.
        if (((Boolean) result).booleanValue()) {
            this.listener.showEntries(this.folders, this.files);
            AppUtils.showDebugToast("dir");
            return;
        }
        // With no recorded message no text is shown, yet cancelLogin still runs.
        if (this.errorMessage != null) {
            String message = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_AN_ERROR_OCCURED);
            String codeText = "";
            // Code 0 adds no text; an HTTP failure with code 404, for example, appends "(404)".
            if (this.errorCode != 0) {
                codeText = "(" + this.errorCode + ")";
            }
            AppUtils.showMessage(message + codeText + "\n" + this.errorMessage);
        }
        this.listener.cancelLogin();
    }

    private Boolean fetchListing() {
        // Fresh vectors on each run mean onPostExecute never sees null and no rows carry over from
        // an earlier listing.
        this.folders = new Vector<>();
        this.files = new Vector<>();
        try {
            List<com.dropbox.client2.e> list = this.api.a(this.path, 0, true).o;
            if (list != null) {
                for (com.dropbox.client2.e entry : list) {
                    String[] row = new String[3];
                    row[0] = entry.a();
                    // When entry.d is true the row goes to folders with the formatted timestamp as
                    // detail; otherwise it goes to files.
                    if (entry.d) {
                        row[1] = AppUtils.formatTimestamp(Date.parse(entry.e));
                        row[2] = null;
                        this.folders.add(row);
                    } else {
                        row[1] = entry.j;
                        String timestamp = AppUtils.formatTimestamp(Date.parse(entry.e));
                        // row[1] becomes "j | timestamp" only when both parts are non-empty;
                        // otherwise it keeps entry.j as is, even null.
                        if (!(row[1] == null || row[1].length() == 0 || timestamp.length() == 0)) {
                            row[1] = row[1] + " | " + timestamp;
                        }
                        row[2] = null;
                        this.files.add(row);
                    }
                }
            }
            return true;
        } catch (com.dropbox.client2.a.k e) {
            this.errorMessage = "This app wasn't authenticated properly.";
        } catch (com.dropbox.client2.a.i e) {
            this.errorCode = e.b;
            // On HTTP 401 one more call is made on the api before the message is taken from the
            // exception.
            if (e.b == HttpURLConnection.HTTP_UNAUTHORIZED) {
                this.api.a().a();
            } else if (e.b != HttpURLConnection.HTTP_FORBIDDEN && e.b != HttpURLConnection.HTTP_NOT_FOUND) {
                int code = e.b;
            }
            // Takes e.a.b as the message and falls back to e.a.a when it is null.
            this.errorMessage = e.a.b != null ? e.a.b : e.a.a;
        } catch (com.dropbox.client2.a.c e) {
            this.errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR);
        } catch (com.dropbox.client2.a.e e) {
            this.errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_DROPBOX_ERROR);
        } catch (com.dropbox.client2.a.a_2 e) {
            this.errorMessage = FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_UNKNOWN_ERROR);
        }
        return false;
    }
}
