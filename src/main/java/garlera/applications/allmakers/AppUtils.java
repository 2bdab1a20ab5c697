/*
 * Static helpers that reach the activity through MainGarleRaClass.thisClass for resources,
 * configuration, services and the cache directory, so that field must be set before any of them
 * runs except deleteRecursive and writeBytes. They format dates, show messages through
 * DialogHelper or a debug toast, query screen size, keyboard and network state, and delete or
 * create files. sortedMap is a shared map whose keys are ordered by the default locale's collation
 * rather than by char codes.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.MessageId;

public final class AppUtils {
	
	public static Map<String, String> sortedMap = new TreeMap<String, String>(Collator.getInstance(Locale.getDefault()));
	
	public static String getFormattedString(int strId, String string) {
		// Only the first %s in the resource text is replaced; because replaceFirst treats its
		// second argument as a regex replacement, a $ or backslash in string is read as a group
		// reference or escape.
		return MainGarleRaClass.thisClass.getString(strId).replaceFirst("%s", string);
	}
	
	public static String formatTimestamp(long time) {
		return formatDateTime(new Date(time));
	}
	
	public static String formatDateTime(Date date) {
		String output = "";
		
		// Builds text such as "Mon, <date> | <time>": the abbreviated weekday with a comma, then
		// the date and the time in the user's chosen formats, separated by a bar.
		output += DateFormat.format("E,", date);
		output += " " + DateFormat.getDateFormat(MainGarleRaClass.thisClass).format(date);
		output += " " + "|" + " ";
		output += DateFormat.getTimeFormat(MainGarleRaClass.thisClass).format(date);
		
		return output;
	}
	
	public static void showMessageById(int messageId) {
		
		final String message = MainGarleRaClass.thisClass.getResources().getString(messageId);
	
		if (message != null)
			showMessage(message);
	}

	public static void showMessage(String string) {
		DialogHelper.showMessage(48, "", string, true);
	}
	
	public static void showFileEntry(MessageId entry) {
		showMessage(FileChooser.getMessage(entry));
	}
	
	public static boolean isLargeScreen() {
		
		// True for both large and extra-large layouts; normal and small screens give false.
		final boolean large = ((MainGarleRaClass.thisClass.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		final boolean xlarge = ((MainGarleRaClass.thisClass.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		
		return large || xlarge;
	}

	/**
	 * Deletes the contents of the given directory, including subdirectories.
	 * Returns false if the directory could not be listed or an entry could not be deleted.
	 */
	public static boolean deleteRecursive(File root) {
		// A null root gives false. Once any entry fails to delete, result stays false, but the
		// loop still tries every remaining entry. A subdirectory is emptied first so that its own
		// delete can succeed. root itself is not removed.
		boolean result = root != null;
		
		if(result) {
			final File[] entries = root.listFiles();
			
			if(entries == null) {
				result = false;
			} else {
				for(File entry : entries) {
					if(entry.isDirectory()) {
						deleteRecursive(entry);
					}
					
					if(entry.delete() && result) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		
		return result;
	}
	
	public static boolean writeBytes(final byte[] data, final File dstFile) throws IOException {
		// Overwrites dstFile. close runs even if write throws, and the exception then propagates,
		// so true is the only value ever returned.
		FileOutputStream outStream = new FileOutputStream(dstFile);
		try {
			outStream.write(data);
		} finally {
			outStream.close();
		}
		
		return true;
	}
	
	public static String getResString(int stringIdentifier) {
		return MainGarleRaClass.thisClass.getResources().getString(stringIdentifier);
	}
	
	public static void showDebugToast(String message) {
		// The toast appears only when bit 0x8000 of MainGarleRaClass.debugType is set.
		final boolean showMessage = (MainGarleRaClass.debugType & 0x8000) != 0;
		if(showMessage) {
			final Toast messageToast = Toast.makeText(MainGarleRaClass.thisClass, message, Toast.LENGTH_LONG);
			messageToast.show();
		}
	}
	
	public static boolean hasHardKeyboard() {
		return MainGarleRaClass.thisClass.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	public static File createTempFile(String fileName) throws IOException {
		// Each call picks a directory cacheDir/0..9999; for example, random 0.42137 gives
		// cacheDir/4213. An existing writable directory is reused.
		final int number = (int)(Math.random() * 10000.0f);
		boolean okay = true;
		File directory = new File(MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath() + "/" + number);
		File result = null;
		if(!directory.canWrite()) {
			okay &= directory.mkdir();
		}
		
		if(okay) {
			result = new File(directory, fileName);
			// Null is returned if the directory could not be created or if fileName already exists
			// in it.
			if(!result.createNewFile()) {
				result = null;
			}
		}
		
		return result;
	}

	public static boolean isNetworkAvailable() {
		final ConnectivityManager conManager = (ConnectivityManager) MainGarleRaClass.thisClass
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		final NetworkInfo info = conManager.getActiveNetworkInfo();
		
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}
	
	public static Context getAppContext() {
		return MainGarleRaClass.thisClass;
	}

}
