package garlera.applications.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowEnvironment;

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
	static final String[] FILTERS = { "All files (*.*)", "Presentations (*.prd)", "Text (*.txt)", "Web page (*.htm;*.html)" };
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
		assertEquals(Arrays.asList("1", path("docs/talk.prd"), "Internal (SD)/docs/talk.prd", "", "", ""), reply());
	}

	@Test
	public void saveAFile() {
		open(SAVE, 1, "", new String[0]);
		input().setText("report");
		click(ViewIds.okButton);
		assertEquals(Arrays.asList("1", path("report.prd"), path("report.prd"), "", "", ""), reply());
		// picking a file fills the name; OK returns it
		open(SAVE, 2, "", new String[0]);
		tap("docs");
		tap("notes.txt");
		assertEquals("notes.txt", input().getText().toString());
		click(ViewIds.okButton);
		assertEquals(Arrays.asList("2", path("docs/notes.txt"), path("docs/notes.txt"), "", "", ""), reply());
		assertEquals(2, EngineMailbox.received(76).size());
		assertEquals(View.GONE, app.findViewById(ViewIds.dialogFrame).getVisibility());
	}

	@Test
	public void browseFoldersAndVolumes() throws IOException {
		open(OPEN, 1, "", new String[0]);
		tap("..");
		List<String> roots = rows();
		assertEquals("Internal (SD)", roots.get(0));
		assertTrue(roots.toString(), roots.contains("Recent") && roots.contains("Dropbox"));
		tap("Internal (SD)");
		tap("docs");
		assertEquals(Arrays.asList("..", "old", "talk.prd"), rows());// hidden and filtered out files stay away
		tap("..");
		tap("..");
		// a volume is mounted, then removed
		File card = Files.createTempDirectory("card").toFile();
		media(Intent.ACTION_MEDIA_MOUNTED, card);
		assertTrue(rows().toString(), rows().contains("External 1"));
		tap("External 1");
		assertEquals(Arrays.asList(".."), rows());
		tap("..");
		media(Intent.ACTION_MEDIA_UNMOUNTED, card);
		assertTrue(rows().toString(), !rows().contains("External 1"));
	}

	@Test
	public void newFolder() {
		open(OPEN, 1, "", new String[0]);
		tap("docs");
		click(ViewIds.newFolderButton);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("New folder", field(ask).getText().toString());
		confirm();
		assertTrue(new File(storage, "docs/New folder").isDirectory());
		assertEquals(Arrays.asList("..", "New folder", "old", "talk.prd"), rows());
		// the next proposal is numbered; a name in use is warned about
		click(ViewIds.newFolderButton);
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("New folder(2)", field(ask).getText().toString());
		field(ask).setText("talk.prd");
		confirm();
		assertEquals("Folder exists", message());
		assertTrue(new File(storage, "docs/talk.prd").isFile());
	}

	@Test
	public void deleteAnItem() throws IOException {
		write("docs/old/keep.prd");
		open(OPEN, 1, "", new String[0]);
		tap("docs");
		menu("talk.prd", "Delete file");
		assertEquals("Delete talk.prd?", message());
		confirm();
		assertTrue(!new File(storage, "docs/talk.prd").exists());
		assertEquals(Arrays.asList("..", "old"), rows());
		// a folder that is not empty cannot be deleted
		menu("old", "Delete file");
		confirm();
		assertEquals("old failed", message());
		assertTrue(new File(storage, "docs/old").isDirectory());
	}

	@Test
	public void longClickMenus() {
		open(OPEN, 1, "", new String[0]);
		tap("docs");
		assertEquals(Arrays.asList("Go up"), labels(".."));
		assertEquals(Arrays.asList("Open", "Delete file"), labels("old"));
		assertEquals(Arrays.asList("Open file", "Delete file"), labels("talk.prd"));
		menu("old", "Open");
		assertEquals(Arrays.asList(".."), rows());
		menu("..", "Go up");
		menu("..", "Go up");
		menu("..", "Go up");
		assertEquals(Arrays.asList("Open"), labels("Internal (SD)"));
		assertEquals(Arrays.asList("Log in"), labels("Dropbox"));
		assertEquals(Arrays.asList("Open", "Delete file"), labels("Recent"));
		menu("Internal (SD)", "Open");
		menu("docs", "Open");
		menu("talk.prd", "Open file");
		assertEquals(path("docs/talk.prd"), reply().get(1));
	}

	@Test
	public void sortAndFilter() throws IOException {
		write("docs/b.prd");
		write("docs/A.prd");
		write("docs/Zeta.txt");
		open(OPEN, 1, "", new String[0]);
		tap("docs");
		assertEquals(Arrays.asList("..", "old", "A.prd", "b.prd", "talk.prd"), rows());
		filter(2);
		assertEquals(Arrays.asList("..", "old", "notes.txt", "Zeta.txt"), rows());
		filter(0);
		assertEquals(Arrays.asList("..", "old", "A.prd", "b.prd", "notes.txt", "talk.prd", "Zeta.txt"), rows());
		// in save mode the typed name follows the filter
		open(SAVE, 1, "draft.prd", new String[0]);
		filter(2);
		assertEquals("draft.txt", input().getText().toString());
		click(ViewIds.okButton);
		assertEquals(Arrays.asList("2", path("draft.txt"), path("draft.txt"), "", "", ""), reply());
	}

	@Test
	public void saveNameTakesTheFilterExtension() {
		new File(storage, "v1.2").mkdirs();
		open(SAVE, 1, "", new String[0]);
		tap("v1.2");
		input().setText("report");
		click(ViewIds.okButton);
		assertEquals(path("v1.2/report.prd"), reply().get(1));
		open(SAVE, 3, "", new String[0]);
		input().setText("page");
		click(ViewIds.okButton);
		assertEquals(path("page.htm"), reply().get(1));
		// all files: a name without an extension is refused
		open(SAVE, 0, "", new String[0]);
		input().setText("plain");
		click(ViewIds.okButton);
		assertEquals("No file chosen", message());
		assertEquals(2, EngineMailbox.received(12).size());
	}

	@Test
	public void recentFiles() throws IOException {
		String[] history = { "HistoryFile1=*1*" + path("docs/notes.txt") + "*Text", "HistoryFile2=*2*" + path("docs/talk.prd") + "*Presentations",
				"HistoryFile3=*3*" + path("gone.prd") + "*Presentations", "HistoryFile4=", "HistoryFile5=*5*Dropbox/cloud.prd*Dropbox" };
		File ini = new File(app.getFilesDir(), "config/pr12config.ini");
		ini.getParentFile().mkdirs();
		Files.write(ini.toPath(), ("[Main]\r\n" + String.join("\r\n", history) + "\r\nZoom=100\r\n").getBytes());
		// the filter hides notes.txt, a missing local file is left out, the order stays
		open(OPEN, 1, "", history);
		tap("..");
		tap("Recent");
		assertEquals(Arrays.asList("..", "talk.prd", "cloud.prd"), rows());
		tap("talk.prd");
		assertEquals(Arrays.asList("1", path("docs/talk.prd"), "Presentations", "", "", ""), reply());
		// remove one entry, then clear them all
		open(OPEN, 0, "", history);
		tap("..");
		tap("Recent");
		filter(0);
		assertEquals(Arrays.asList("..", "notes.txt", "talk.prd", "cloud.prd"), rows());
		menu("notes.txt", "Delete file");
		confirm();
		assertEquals(Arrays.asList("..", "talk.prd", "cloud.prd"), rows());
		click(ViewIds.newFolderButton);// no folders here: nothing happens
		confirm();
		tap("..");
		menu("Recent", "Delete file");
		assertEquals("Clear the list of recent files?", message());
		confirm();
		assertEquals("[Main]\r\nHistoryFile1=\r\nHistoryFile2=\r\nHistoryFile3=\r\nHistoryFile4=\r\nHistoryFile5=\r\nZoom=100\r\n",
				new String(Files.readAllBytes(ini.toPath())));
		tap("Recent");
		assertEquals(Arrays.asList(".."), rows());
	}

	@Test
	public void noStorage() {
		open(OPEN, 1, "", new String[0]);
		tap("docs");
		click(ViewIds.deleteButton);// back to the roots
		assertEquals("Internal (SD)", rows().get(0));
		ShadowEnvironment.setExternalStorageDirectory(new File(storage, "missing").toPath());
		open(OPEN, 1, "", new String[0]);
		tap("Internal (SD)");
		assertEquals("No storage", message());
		assertEquals("Internal (SD)", rows().get(0));
		assertEquals(0, EngineMailbox.received(12).size());
	}

	@Test
	public void backKey() throws ReflectiveOperationException {
		open(OPEN, 1, "", new String[0]);
		Field field = MainGarleRaClass.class.getDeclaredField("mFileManager");
		field.setAccessible(true);
		FileChooser chooser = (FileChooser) field.get(app);
		chooser.showPasswordForm(chooser.getRootFor("Dropbox"));// reached only from Evernote's LOGIN, which nothing starts
		View form = app.findViewById(ViewIds.passwordForm);
		assertEquals(View.VISIBLE, form.getVisibility());
		back();
		assertEquals(View.GONE, form.getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(ViewIds.dialogFrame).getVisibility());
		assertEquals(0, EngineMailbox.received(12).size());
		back();
		assertEquals(new ArrayList<String>(), reply());
		assertEquals(0, EngineMailbox.received(76).size());
		assertEquals(View.GONE, app.findViewById(ViewIds.dialogFrame).getVisibility());
	}

	@Test
	public void passwordDialogAndTransfers() {
		AppStart.post(52, request(9, 4, 0, "", "", "", new String[0], new String[0]));
		assertEquals(View.VISIBLE, app.findViewById(ViewIds.dialogFrame).getVisibility());
		assertTrue(app.findViewById(ViewIds.firstInput).isShown() && app.findViewById(ViewIds.passwordOk).isShown());
		// a Dropbox upload of a local file that is not there
		AppStart.post(52, request(6, 2, 0, "/up", path("none.prd"), "", FILTERS, new String[0]));
		assertEquals("cache file not found;", message());
	}

	@Test
	public void stringListBothWays() {
		StringList list = new StringList();
		list.add("");
		list.add("ä€\uD834\uDD1E");
		byte[] bytes = list.toBytes();
		assertEquals(Arrays.asList(2, 0, 4), Arrays.asList(MainGarleRaClass.getDword(bytes, 0), MainGarleRaClass.getDword(bytes, 4), MainGarleRaClass.getDword(bytes, 8)));
		assertEquals("ä€\uD834\uDD1E", new String(bytes, 12, 8, java.nio.charset.StandardCharsets.UTF_16LE));
		assertEquals(list.getStrings(), new StringList(bytes, (byte) 0).getStrings());
		byte[] message = new byte[8 + bytes.length];// as the engine sends it: command and dialog dwords first
		System.arraycopy(bytes, 0, message, 8, bytes.length);
		assertEquals(list.getStrings(), new StringList(message).getStrings());
		assertEquals(0, new StringList(null, (byte) 0).size());
	}

	// ----- helpers

	void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppStart.idle(100);
	}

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
		t[5] = "Recent";
		t[8] = "New folder";
		t[12] = "No storage";
		t[21] = "Folder exists";
		t[29] = "External";
		t[30] = "Internal (SD)";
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

	EditText input() {
		return (EditText) app.findViewById(ViewIds.fileNameInput);
	}

	void click(int id) {
		app.findViewById(id).performClick();
		AppStart.idle(100);
	}

	static EditText field(AlertDialog dialog) {
		View v = shadowOf(dialog).getView();
		return v instanceof EditText ? (EditText) v : (EditText) ((ViewGroup) v).getChildAt(0);
	}

	void filter(int index) {
		((Spinner) app.findViewById(ViewIds.filterSpinner)).setSelection(index, false);
		AppStart.idle(100);
	}

	void media(String action, File volume) {
		app.sendBroadcast(new Intent(action, Uri.fromFile(volume)));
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
		List<String> labels = new ArrayList<>();
		AlertDialog menu = longPress(name, labels);
		assertTrue(label + " in " + labels, labels.contains(label));
		shadowOf(menu).clickOnItem(labels.indexOf(label));
		AppStart.idle(100);
	}

	List<String> labels(String name) {
		List<String> labels = new ArrayList<>();
		longPress(name, labels).dismiss();
		return labels;
	}

	AlertDialog longPress(String name, List<String> labels) {
		ListView list = list();
		View v = row(name);
		int position = list.getPositionForView(v);
		list.getOnItemLongClickListener().onItemLongClick(list, v, position, position);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		for (CharSequence item : shadowOf(menu).getItems())
			labels.add(item.toString());
		return menu;
	}

	static String message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Presses the positive button of the latest dialog. */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
