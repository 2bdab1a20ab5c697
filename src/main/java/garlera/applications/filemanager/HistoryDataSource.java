/*
 * Serves the stored history of opened files as a browsable source. listDirectory parses the
 * HistoryFile lines from the app's config file into entries of name, description, path and type.
 * open later reads those same entries, so it depends on the last listing. Deleting rewrites the
 * config file through purgeHistory, reloads the lines and reports back to the browser. Cloud
 * entries are opened through their matching source, with sign-in started when needed; other
 * entries go back to the browser as a local selection.
 */
package garlera.applications.filemanager;

import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DrawableIds;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.google.GoogleDriveFileSystem;
import garlera.applications.filemanager.onedrive.OneDriveStorage;

public final class HistoryDataSource implements FileSource {
	FileChooser browser;

	private String displayName;

	/**
	 * Shared with the caller by reference; loadHistory clears and refills it in place.
	 */
	private Vector<String> historyLines;
	private Vector<String> types = new Vector<String>();
	private Vector<String> paths = new Vector<String>();

	private Vector<String> pendingNames = new Vector<String>();
	private Vector<String> pendingTypes = new Vector<String>();

	/**
	 * Set when opening a history entry needed a sign-in first; being static, it is shared across
	 * instances.
	 */
	public static boolean authRequired = false;
	private Vector<String[]> entries= new Vector<String[]>();
	
	public HistoryDataSource(String displayName, Vector<String> historyLines, FileChooser browser)
	{
		this.displayName = displayName;
		this.historyLines = historyLines;
		this.browser = browser;

		// Each line needs three '*' markers: the path lies between the second and third, and the
		// type follows the third. The first line that lacks one stops the parse, so the lines
		// after it are skipped.
		for (String line : this.historyLines) {
			if (0 == line.length())
				continue;
			int startSid = line.indexOf("*");
			int endSid = line.indexOf("*", startSid+1);
			int startSname = line.indexOf("*", endSid+1);
			int endSname = line.indexOf("*", startSname+1);
			if (startSid == -1 || endSid == -1 || startSname == -1)
				break;
			String filename = line.substring(endSid+1, startSname);
			String type = line.substring(startSname+1, line.length());
			paths.add(filename);
			types.add(type);
		}
	}

	/**
	 * Rewrites the config file, emptying history lines that contain the description or the path,
	 * or all of them when description is DELETE_ALL. It returns true only when the file was
	 * written, and false on any exception.
	 */
	private static boolean purgeHistory(String description, String path) {
		File file = new File(MainGarleRaClass.thisClass.getFilesDir(), 
				MainGarleRaClass.thisClass.getConfigDirectory());
		String fn = file.getAbsolutePath();
		boolean result = false;
		try {
			InputStreamReader is = new InputStreamReader(new FileInputStream(file), "UTF-8");
			// The buffer is sized from the byte length, which bounds the char count for UTF-8; n
			// counts the chars actually read.
			char[] data = new char[(int) file.length()];
			int n = 0, r;
			while (n < data.length && (r = is.read(data, n, data.length - n)) > 0) n += r;
			is.close();
			String ds = new String(data, 0, n);
			// Lines are split and rejoined with CRLF, so the file is written back with CRLF
			// endings.
			String[] lines = ds.split("\r\n");
			ds = "";
			for (String line : lines) {
				// matching history entries keep only their key, which empties them
				if (line.startsWith("HistoryFile") && 
						(line.contains(description) || line.contains(path) || description.equals("DELETE_ALL"))) {
					int offset = line.indexOf("=")+1;
					if (offset == -1)
						return result;
					line = line.substring(0, offset);
				}
				ds = ds + line + "\r\n";
			}
			Log.d("history", ds);
			FileWriter fw = new FileWriter(fn);
			fw.write(ds);
			fw.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	} 

	/**
	 * Refills historyLines with the HistoryFile lines of the config file; a read error leaves the
	 * list partly or wholly empty.
	 */
	private void loadHistory() {
		historyLines.clear();
		File source = new File(MainGarleRaClass.thisClass.getFilesDir(), 
				MainGarleRaClass.thisClass.getConfigDirectory());

		try {
			InputStreamReader is = new InputStreamReader(new FileInputStream(
					source), "UTF-8");
			char[] data = new char[(int) source.length()];
			int n = 0, r;
			while (n < data.length && (r = is.read(data, n, data.length - n)) > 0) n += r;
			is.close();
			String ds = new String(data, 0, n);
			// Splitting on the platform separator can leave a trailing carriage return on each
			// line, which is cut off below.
			String[] lines = ds.split(System.getProperty("line.separator"));
			for (String line : lines) {
				if (line.startsWith("HistoryFile")) {
					Log.d("HistroyFragment", line);
					int pos = line.indexOf("\r");
					if (pos != -1)
						line = line.substring(0, pos);
					historyLines.add(line); 
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void delete(View clickedView, String path) {
		// The row's description and its tag, the full path, select which history lines are
		// emptied; the browser is told only when the rewrite succeeded.
		FileItem item = ((FileItemView) clickedView).getItem();
		if (purgeHistory(item.getDescription(), (String) item.getTag())) {
			loadHistory();
			browser.onDeleteResult(true, clickedView);
		}		
	}
	
	public void clearHistory() {
		if (this.purgeHistory("DELETE_ALL", "")) {
			loadHistory();
			browser.onDeleteResult(true, null);
		}		
	}

	@Override
	public void open(String path, int position, String filename) {
		try {
			// Entries as built by listDirectory: [0] name, [1] description, [2] full path, [3]
			// type. The tapped row's tag (its full path) picks the entry, since position counts
			// only the rows the filter shows. Cloud types are matched by substring in this order,
			// and the first match wins. A signed-out source sets authRequired and starts its
			// sign-in through refresh.
			String[] entry = entries.get(position);
			for (String[] e : entries)
				if (e[2].equals(browser.getCurrentItemPath()))
					entry = e;
			// The File is used only to take the file name from the stored path.
			File file = new File(entry[2]);		
			//open path
			if (entry[3].contains(DropboxSource.rootLabel)) {
				DropboxSource dropRoot = browser.getDropboxRoot();
				if (dropRoot.isLoggedIn())
					dropRoot.open(entry[3], 0, file.getName());
				else {
					authRequired = true;
					dropRoot.refresh();
				}
			} else if (entry[3].contains(EvernoteSource.rootLabel)) {
				EvernoteSource evernoteRoot = browser.getEvernoteRoot();
				if (evernoteRoot.isLoggedIn())
					evernoteRoot.open(entry[3], 0, file.getName());
				else {
					authRequired = true;
					evernoteRoot.refresh();
				}
			} else if (entry[3].contains("Google Drive")) {
				GoogleDriveFileSystem googleRoot = browser.getGoogleRoot();
				if (googleRoot.isLoggedIn()) {
					browser.downloadFromGoogle(entry[3], file.getName());
				} else {
					authRequired = true;
					googleRoot.refresh();
				}
			} else if (entry[3].contains("OneDrive")) {
				OneDriveStorage oneDriveRoot = browser.getOneDriveRoot();
				if (oneDriveRoot.isLoggedIn())
					oneDriveRoot.open(entry[3], FileChooser.ITEM_DIR, file.getName());
				else {
					authRequired = true;
					oneDriveRoot.refresh();
				}
			}
			else 
				browser.finishSelection(entry[2], file.getName() , entry[3]);
		} catch (ArrayIndexOutOfBoundsException ex) {
			AppUtils.showDebugToast("ArrayIndexOutOfBoundsException");
			browser.finishSelection("", filename, path);
		}
	}

	@Override
	public boolean isOpenable(String path) {
		return false;
	}
	
	@Override
	public int getIconResId() {
		return DrawableIds.historyIcon;
	}
	
	@Override
	public String[] getExtraFields() {
		return new String[] { "", "", "" };
	}

	@Override
	public boolean isRemote() {
		return false;
	}

	@Override
	public void listDirectory(String path) {
		entries.clear();
		for (String oneLine : historyLines) {
			String[] entry = null;
			if (!oneLine.contains("*"))
				continue;
			entry = new String[4];
			int startSid = oneLine.indexOf("*");
			int endSid = oneLine.indexOf("*", startSid+1);
			int startSname = oneLine.indexOf("*", endSid+1);
			int pos = -1;
			// with a third marker the path lies between the second and the third one
			if (startSname >= 0) {
				pos = startSid;
				startSid = endSid;
				endSid = startSname;
				startSname = pos;
			}
			String filename = oneLine.substring(startSid+1, endSid);
			String type = oneLine.substring(endSid+1, oneLine.length());
			File tmpFile = new File(filename); 
			entry[0] = tmpFile.getName();
			entry[2] = filename;
			entry[3] = type;

			// Cloud entries show their type as description and are kept without a file check;
			// local entries show size and date, and are dropped when the file is gone.
			if (type.contains(DropboxSource.rootLabel) || type.contains(EvernoteSource.rootLabel) 
					|| type.contains("Google Drive") || type.contains("OneDrive")) {
				entry[1] = type;
			} else {
				if (tmpFile.exists())
					entry[1] = FileChooser.formatSizeWithDate(
							tmpFile.length(), tmpFile.lastModified());
				else {
					entry = null;
				}
			}

			if (entry != null)
				entries.add(entry);
		}
		// The listing gets no folders, only the file entries.
		browser.onDirectoryLoaded(new DirectoryListing(new Vector<String[]>(), entries, this, path));		
		return;
	}

	@Override
	public boolean canAccessRoot() {
		return true;
	}

	@Override
	public boolean createFolder(String folder, String name) {
		return false;
	}

	@Override
	public void onSelect(File targetFolder, Object state) {
	}
	
	@Override
	public boolean isLocalSource() {return false;}
	@Override
	public String getDisplayRoot() {return displayName;}
	
	@Override
	public String getLoginLabel() {
		return ""; 
	}

	@Override
	public boolean isSelectable(String path) {
		return true;
	}

	@Override
	public void logout() {		
	}

	@Override
	public String toRealPath(String displayName) {
		return displayName;		
	}
	
	@Override
	public void refresh() {		
	}
	
	@Override
	public boolean isLoggedIn() {
		return true;
	}

	@Override
	public String getRootPath() {
		return null;
	}
}
