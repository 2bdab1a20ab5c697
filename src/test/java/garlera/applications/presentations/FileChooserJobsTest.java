package garlera.applications.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.ViewIds;
import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.HistoryDataSource;
import garlera.applications.filemanager.FileListAdapter;
import garlera.applications.filemanager.FileItem;
import garlera.applications.filemanager.StringList;
import garlera.engine.EngineMailbox;

/** The file chooser's jobs, from the program's start: command 52 / dialog 14, then the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserJobsTest {

	static final int OPEN = 1, SAVE = 0;
	static final String[] FILTERS = { "All files (*.*)", "Presentations (*.prd)", "Text (*.txt)" };
	Presentations app;
	File storage;

	@Before
	public void startWithAFolderTree() throws IOException {
		app = AppStart.start();
		resetChooserStatics();
		storage = Environment.getExternalStorageDirectory();
		write("docs/talk.prd");
		write("docs/notes.txt");
		write("docs/.secret.prd");
		new File(storage, "docs/old").mkdirs();
	}

	@Test
	public void openAFile() {
		open(OPEN, 1, "", new String[0]);
		assertEquals(Arrays.asList("..", "docs"), rows());
		tap("docs");
		tap("talk.prd");
		assertEquals(Arrays.asList("1", path("docs/talk.prd"), "Internal/docs/talk.prd", "", "", ""), reply());
	}

	// ----- helpers

	/** FileChooser's filter adapter is static and made from the first activity (Robolectric keeps statics). */
	static void resetChooserStatics() {
		try {
			Field adapter = FileChooser.class.getDeclaredField("spinnerAdapter");
			adapter.setAccessible(true);
			adapter.set(null, new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item));
			Field progress = FileChooser.class.getDeclaredField("progressDialog");
			progress.setAccessible(true);
			progress.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		HistoryDataSource.authRequired = false;
	}

	File write(String name) throws IOException {
		File f = new File(storage, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), name.getBytes());
		return f;
	}

	String path(String name) {
		return new File(storage, name).getAbsolutePath();
	}

	static String[] titles() {
		String[] t = new String[37];
		for (int i = 0; i < 37; i++)
			t[i] = "T" + i;
		t[0] = "Open";
		t[3] = "Not accessible";
		t[4] = "USB";
		t[5] = "Recent";
		t[8] = "New folder";
		t[12] = "No storage";
		t[21] = "Folder exists";
		t[29] = "External";
		t[30] = "Internal";
		return t;
	}

	/** The file request as the engine sends it (see DialogHelper's class comment). */
	static byte[] request(int action, int mode, int filter, String folder, String name, String startFile, String[] filters, String[] history) {
		StringList list = new StringList();
		for (String s : new String[] { "" + action, "" + mode, "" + filter, folder, name, startFile, "", "" })
			list.add(s);
		for (String[] strings : new String[][] { filters, history, titles() }) {
			list.add("" + strings.length);
			for (String s : strings)
				list.add(s);
		}
		byte[] body = list.toBytes();
		byte[] data = new byte[4 + body.length];
		System.arraycopy(AppStart.dwords(14), 0, data, 0, 4);
		System.arraycopy(body, 0, data, 4, body.length);
		return data;
	}

	void open(int mode, int filter, String name, String[] history) {
		AppStart.post(52, request(0, mode, filter, storage.getAbsolutePath(), name, "", FILTERS, history));
		AppStart.idle(100);
	}

	ListView list() {
		return (ListView) app.findViewById(ViewIds.fileList);
	}

	List<String> rows() {
		List<String> names = new ArrayList<>();
		FileListAdapter adapter = (FileListAdapter) list().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			names.add(((FileItem) adapter.getItem(i)).getName());
		return names;
	}

	View row(String name) {
		ListView list = list();
		int position = ((FileListAdapter) list.getAdapter()).indexOfName(name);
		assertTrue(name + " in " + rows(), position >= 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	void tap(String name) {
		ListView list = list();
		View v = row(name);
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, position);
		AppStart.idle(100);
	}

	/** Long-presses a row and picks a label of its menu. */
	void menu(String name, String label) {
		ListView list = list();
		View v = row(name);
		int position = list.getPositionForView(v);
		list.getOnItemLongClickListener().onItemLongClick(list, v, position, position);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> labels = new ArrayList<>();
		for (CharSequence item : shadowOf(menu).getItems())
			labels.add(item.toString());
		assertTrue(label + " in " + labels, labels.contains(label));
		shadowOf(menu).clickOnItem(labels.indexOf(label));
		AppStart.idle(100);
	}

	/** The last dialog reply (libIO 12) as strings; empty for a cancel. */
	static List<String> reply() {
		List<byte[]> replies = EngineMailbox.received(12);
		assertTrue("a reply", replies.size() > 0);
		byte[] last = replies.get(replies.size() - 1);
		return last.length == 0 ? new ArrayList<>() : new ArrayList<>(new StringList(last, (byte) 0).getStrings());
	}
}
