/*
 * Runs the file chooser end to end from the app's start. Each test builds a small tree under the
 * emulated external storage, posts command 52 with dialog 14 through Chooser, then taps rows,
 * long-press menus and buttons. It checks the listed rows, the messages shown, the files on disk
 * and the libIO 12 reply. The open helper always passes the storage root as the folder, so the
 * list starts there, with ".." first. Replies build up during a test, and Chooser.reply reads the
 * latest one. Their first entry is the filter index, so 1 is "Presentations (*.prd)", 2 is Text
 * and 0 is all files.
 */
package garlera.applications.presentations;

import static garlera.applications.presentations.Chooser.*;
import static garlera.applications.presentations.DialogRequest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.ViewIds;
import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.FileMode;
import garlera.applications.filemanager.StringList;
import garlera.applications.filemanager.dropbox.OAuthDropboxWebviewActivity;
import garlera.engine.EngineMailbox;

/** The file chooser, from the program's start: command 52 / dialog 14, then the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	/**
	 * Short names for the two modes most tests open with.
	 */
	static final FileMode OPEN = FileMode.FILE_OPEN, SAVE = FileMode.FILE_SAVE;
	/**
	 * The activity that AppStart.start returns, used for its views, for key events and for
	 * broadcasts.
	 */
	Presentations app;
	/**
	 * Robolectric's external storage root, which the chooser lists as "Internal (SD)".
	 */
	File storage;

	@Before
	public void startWithAFolderTree() throws IOException {
		app = AppStart.start();
		storage = Environment.getExternalStorageDirectory();
		write("docs/talk.prd");
		write("docs/notes.txt");
		// The leading dot makes this a hidden file, which the listing must leave out even though
		// it matches the filter.
		write("docs/.secret.prd");
		// An empty folder, so the tests can open it and delete it.
		new File(storage, "docs/old").mkdirs();
	}

	@Test
	public void openAFile() {
		open(OPEN, 1, "");
		// The .prd filter is active, but folders are listed anyway, after "..".
		assertEquals(Arrays.asList("..", "docs"), rows());
		tap("docs");
		tap("talk.prd");
		// For an open, the third entry is the display path under the volume name, not the absolute
		// path.
		assertEquals(Arrays.asList("1", path("docs/talk.prd"), "Internal (SD)/docs/talk.prd", "", "", ""), reply());
	}

	@Test
	public void saveAFile() {
		open(SAVE, 1, "");
		input().setText("report");
		click(ViewIds.okButton);
		// With filter 1, the typed "report" gets ".prd" added, and a save sends the absolute path
		// twice.
		assertEquals(Arrays.asList("1", path("report.prd"), path("report.prd"), "", "", ""), reply());
		// picking a file fills the name; OK returns it
		open(SAVE, 2, "");
		tap("docs");
		tap("notes.txt");
		assertEquals("notes.txt", input().getText().toString());
		click(ViewIds.okButton);
		assertEquals(Arrays.asList("2", path("docs/notes.txt"), path("docs/notes.txt"), "", "", ""), reply());
		// Each of the two confirmed saves sends one libIO 76 message. backKey shows that a cancel
		// sends none.
		assertEquals(2, EngineMailbox.received(76).size());
		assertEquals(View.GONE, app.findViewById(ViewIds.dialogFrame).getVisibility());
	}

	@Test
	public void browseFoldersAndVolumes() throws IOException {
		open(OPEN, 1, "");
		tap("..");
		List<String> roots = rows();
		assertEquals("Internal (SD)", roots.get(0));
		// The roots come from the chooser texts: title 30 for internal storage, title 5 for recent
		// files, and Dropbox.
		assertTrue(roots.toString(), roots.contains("Recent") && roots.contains("Dropbox"));
		tap("Internal (SD)");
		tap("docs");
		// This row list leaves out .secret.prd because it is hidden and notes.txt because it does
		// not match *.prd.
		assertEquals(Arrays.asList("..", "old", "talk.prd"), rows());// hidden and filtered out files stay away
		tap("..");
		tap("..");
		// a volume is mounted, then removed
		File card = Files.createTempDirectory("card").toFile();
		// Mounting a volume adds a root named after title 29 with a number, here "External 1".
		// Unmounting removes it.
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
		open(OPEN, 1, "");
		tap("docs");
		click(ViewIds.newFolderButton);
		EditText name = DialogRequest.views(DialogRequest.latest(), EditText.class).get(0);
		// The first proposal is title 8, and confirming it as it is creates the folder on disk.
		assertEquals("New folder", name.getText().toString());
		confirm();
		assertTrue(new File(storage, "docs/New folder").isDirectory());
		assertEquals(Arrays.asList("..", "New folder", "old", "talk.prd"), rows());
		// the next proposal is numbered; a name in use is warned about
		click(ViewIds.newFolderButton);
		name = DialogRequest.views(DialogRequest.latest(), EditText.class).get(0);
		// The taken name gets "(2)" appended.
		assertEquals("New folder(2)", name.getText().toString());
		name.setText("talk.prd");
		confirm();
		// A name already used by a file is refused with title 21, and the file is left as it was.
		assertEquals("Folder exists", message());
		assertTrue(new File(storage, "docs/talk.prd").isFile());
	}

	@Test
	public void deleteAnItem() throws IOException {
		// A file inside docs/old makes that folder non-empty, so deleting it later has to fail.
		write("docs/old/keep.prd");
		open(OPEN, 1, "");
		tap("docs");
		menu("talk.prd", "Delete file");
		assertEquals("Delete talk.prd?", message());
		confirm();
		assertTrue(!new File(storage, "docs/talk.prd").exists());
		assertEquals(Arrays.asList("..", "old"), rows());
		// a folder that is not empty cannot be deleted
		menu("old", "Delete file");
		confirm();
		// A failed delete names the item followed by " failed" and leaves the folder on disk.
		assertEquals("old failed", message());
		assertTrue(new File(storage, "docs/old").isDirectory());
	}

	@Test
	public void longClickMenus() {
		open(OPEN, 1, "");
		tap("docs");
		// The menu depends on the row: ".." has only Go up, folders have Open and Delete file, and
		// files have Open file and Delete file.
		assertEquals(Arrays.asList("Go up"), labels(".."));
		assertEquals(Arrays.asList("Open", "Delete file"), labels("old"));
		assertEquals(Arrays.asList("Open file", "Delete file"), labels("talk.prd"));
		menu("old", "Open");
		assertEquals(Arrays.asList(".."), rows());
		menu("..", "Go up");
		menu("..", "Go up");
		// Three steps up from docs/old reach the roots: first docs, then the storage root, then
		// the root list.
		menu("..", "Go up");
		assertEquals(Arrays.asList("Open"), labels("Internal (SD)"));
		// The Dropbox root offers Log in, while Recent offers Delete file, which clears the
		// history.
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
		open(OPEN, 1, "");
		tap("docs");
		// Folders come first, then the files sorted without regard to case, so A.prd comes before
		// b.prd.
		assertEquals(Arrays.asList("..", "old", "A.prd", "b.prd", "talk.prd"), rows());
		filter(2);
		assertEquals(Arrays.asList("..", "old", "notes.txt", "Zeta.txt"), rows());
		filter(0);
		assertEquals(Arrays.asList("..", "old", "A.prd", "b.prd", "notes.txt", "talk.prd", "Zeta.txt"), rows());
		// in save mode the typed name follows the filter
		open(SAVE, 1, "draft.prd");
		filter(2);
		// In save mode, changing the filter swaps the typed name's extension for the filter's, so
		// .prd becomes .txt.
		assertEquals("draft.txt", input().getText().toString());
		filter(3);// the filter's first pattern; all files keep the typed one
		// Filter 3 lists "*.htm;*.html" and the first pattern wins. Going back to all files keeps
		// .htm, as the reply below shows.
		assertEquals("draft.htm", input().getText().toString());
		filter(0);
		click(ViewIds.okButton);
		assertEquals(Arrays.asList("0", path("draft.htm"), path("draft.htm"), "", "", ""), reply());
	}

	@Test
	public void saveNameTakesTheFilterExtension() {
		new File(storage, "v1.2").mkdirs();
		open(SAVE, 1, "");
		// The folder name contains a dot, which must not count as the typed name's extension.
		tap("v1.2");
		input().setText("report");
		click(ViewIds.okButton);
		assertEquals(path("v1.2/report.prd"), reply().get(1));
		// all files: a name without an extension is refused
		open(SAVE, 0, "");
		input().setText("plain");
		click(ViewIds.okButton);
		// With all files there is no extension to add, so a name without one is refused and the
		// reply count stays at 1.
		assertEquals("No file chosen", message());
		assertEquals(1, EngineMailbox.received(12).size());
	}

	@Test
	public void recentFiles() throws IOException {
		// Each line has the form "HistoryFileN=*N*path*description". Entry 3 points to a missing
		// file, entry 4 is empty and entry 5 is a Dropbox path.
		String[] history = { "HistoryFile1=*1*" + path("docs/notes.txt") + "*Text é", "HistoryFile2=*2*" + path("docs/talk.prd") + "*Presentations",
				"HistoryFile3=*3*" + path("gone.prd") + "*Presentations", "HistoryFile4=", "HistoryFile5=*5*Dropbox/cloud.prd*Dropbox" };
		File ini = new File(app.getFilesDir(), "config/pr12config.ini");
		ini.getParentFile().mkdirs();
		// The config file is written with CRLF line ends so that clearing the list can be checked
		// byte for byte against it below.
		Files.write(ini.toPath(), ("[Main]\r\n" + String.join("\r\n", history) + "\r\nZoom=100\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// the filter hides notes.txt, a missing local file is left out, the order stays
		open(OPEN, 1, "", history);
		tap("..");
		tap("Recent");
		// notes.txt is hidden by filter 1, gone.prd is missing locally so it is left out, and the
		// Dropbox entry is kept. The history order stays.
		assertEquals(Arrays.asList("..", "talk.prd", "cloud.prd"), rows());
		tap("talk.prd");
		// A recent file sends its history description as the third entry, not a display path.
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
		// Recent has no folders, so the new-folder button does nothing.
		click(ViewIds.newFolderButton);// no folders here: nothing happens
		confirm();
		tap("..");
		menu("Recent", "Delete file");
		assertEquals("Clear the list of recent files?", message());
		confirm();
		// Clearing empties each HistoryFile value in the file but keeps the keys and the other
		// settings, such as Zoom.
		assertEquals("[Main]\r\nHistoryFile1=\r\nHistoryFile2=\r\nHistoryFile3=\r\nHistoryFile4=\r\nHistoryFile5=\r\nZoom=100\r\n",
				new String(Files.readAllBytes(ini.toPath())));
		tap("Recent");
		assertEquals(Arrays.asList(".."), rows());
	}

	@Test
	public void noStorage() {
		open(OPEN, 1, "");
		tap("docs");
		click(ViewIds.deleteButton);// back to the roots
		assertEquals("Internal (SD)", rows().get(0));
		// The storage root is moved to a folder that does not exist, so opening "Internal (SD)"
		// shows title 12 and stays at the roots.
		ShadowEnvironment.setExternalStorageDirectory(new File(storage, "missing").toPath());
		open(OPEN, 1, "");
		tap("Internal (SD)");
		assertEquals("No storage", message());
		assertEquals("Internal (SD)", rows().get(0));
		// No reply is sent, so the chooser stays open after the message.
		assertEquals(0, EngineMailbox.received(12).size());
	}

	@Test
	public void backKey() throws ReflectiveOperationException {
		open(OPEN, 1, "");
		// mFileManager is private, so reflection is used to reach the chooser and show its
		// password form.
		Field field = MainGarleRaClass.class.getDeclaredField("mFileManager");
		field.setAccessible(true);
		FileChooser chooser = (FileChooser) field.get(app);
		chooser.showPasswordForm(chooser.getRootFor("Dropbox"));// reached only from Evernote's LOGIN, which nothing starts
		View form = app.findViewById(ViewIds.passwordForm);
		assertEquals(View.VISIBLE, form.getVisibility());
		back();
		assertEquals(View.GONE, form.getVisibility());
		// The first Back only closes the password form. The chooser frame stays up, and nothing is
		// replied.
		assertEquals(View.VISIBLE, app.findViewById(ViewIds.dialogFrame).getVisibility());
		assertEquals(0, EngineMailbox.received(12).size());
		back();
		// The second Back cancels the chooser with an empty reply, sends no libIO 76 message and
		// hides the frame.
		assertEquals(new ArrayList<String>(), reply());
		assertEquals(0, EngineMailbox.received(76).size());
		assertEquals(View.GONE, app.findViewById(ViewIds.dialogFrame).getVisibility());
	}

	@Test
	public void passwordDialogAndTransfers() {
		// Action 9 opens the password dialog alone, with no chooser posted before it.
		Chooser.post(9, FileMode.FILE_NONE, 0, "", "", "", "");
		assertEquals(View.VISIBLE, app.findViewById(ViewIds.dialogFrame).getVisibility());
		assertTrue(app.findViewById(ViewIds.firstInput).isShown() && app.findViewById(ViewIds.passwordOk).isShown());
		// OK starts the Dropbox sign-in with no chooser opened before; the app resumes, Back cancels
		click(ViewIds.passwordOk);
		assertEquals(OAuthDropboxWebviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// onResume is called through reflection to bring the app back after the sign-in activity
		// has started.
		ReflectionHelpers.callInstanceMethod(Activity.class, app, "onResume");
		back();
		assertEquals(new ArrayList<String>(), reply());
		assertEquals(View.GONE, app.findViewById(ViewIds.dialogFrame).getVisibility());
		// a Dropbox upload of a local file that is not there
		Chooser.post(6, FileMode.FILE_SAVEDIRECT, 0, "/up", path("none.prd"), "", "");
		// Action 6 uploads the file named in the name field, so a missing local path ends with
		// this message and no transfer.
		assertEquals("cache file not found;", message());
		// after a direct download (signed in, the file in Dropbox), Back on the password dialog cancels it
		Robolectric.buildActivity(OAuthDropboxWebviewActivity.class).create();
		// Creating the sign-in activity and pointing dropbox.stub.root at storage lets the
		// download find docs/talk.prd.
		System.setProperty("dropbox.stub.root", storage.getPath());
		Chooser.post(2, FileMode.FILE_LOADDIRECT, 0, "/docs/talk.prd", "talk.prd", "", "");
		// The download reply comes from another thread, so the test waits until it arrives as the
		// second libIO 12 message.
		DialogRequest.idleUntil(() -> EngineMailbox.received(12).size() == 2);
		assertEquals("Dropbox/docs/talk.prd", reply().get(2));
		Chooser.post(9, FileMode.FILE_NONE, 0, "", "", "", "");
		assertTrue(app.findViewById(ViewIds.passwordOk).isShown());
		back();
		// Back on the password dialog after the transfer sends a third, empty reply.
		assertEquals(3, EngineMailbox.received(12).size());
		assertEquals(new ArrayList<String>(), reply());
		assertEquals(View.GONE, app.findViewById(ViewIds.dialogFrame).getVisibility());
	}

	@Test
	public void stringListBothWays() {
		StringList list = new StringList();
		list.add("");
		list.add("ä€\uD834\uDD1E");
		byte[] bytes = list.toBytes();
		// The dwords are the count 2, then the lengths in UTF-16 units: 0 for the empty string and
		// 4 for ä, € and the surrogate pair, which takes two units.
		assertEquals(Arrays.asList(2, 0, 4), Arrays.asList(MainGarleRaClass.getDword(bytes, 0), MainGarleRaClass.getDword(bytes, 4), MainGarleRaClass.getDword(bytes, 8)));
		// The texts start after the three dwords at byte 12. Four units make 8 bytes.
		assertEquals("ä€\uD834\uDD1E", new String(bytes, 12, 8, java.nio.charset.StandardCharsets.UTF_16LE));
		assertEquals(list.getStrings(), new StringList(bytes, (byte) 0).getStrings());
		byte[] message = new byte[8 + bytes.length];// as the engine sends it: command and dialog dwords first
		System.arraycopy(bytes, 0, message, 8, bytes.length);
		// This constructor skips the 8 leading bytes of an engine message, the command and dialog
		// dwords.
		assertEquals(list.getStrings(), new StringList(message).getStrings());
		// A null buffer reads as an empty list.
		assertEquals(0, new StringList(null, (byte) 0).size());
	}

	// ----- helpers

	void back() {
		// Both the down and up events are sent, so the activity sees a complete Back press.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppStart.idle(100);
	}

	File write(String name) throws IOException {
		File f = new File(storage, name);
		f.getParentFile().mkdirs();
		// Each file holds its own relative name as content, so no file is empty.
		Files.write(f.toPath(), name.getBytes());
		return f;
	}

	String path(String name) {
		return new File(storage, name).getAbsolutePath();
	}

	void open(FileMode mode, int filter, String name, String... history) {
		Chooser.open(mode, filter, storage.getAbsolutePath(), name, history);
	}

	void filter(int index) {
		((Spinner) app.findViewById(ViewIds.filterSpinner)).setSelection(index, false);
		AppStart.idle(100);
	}

	void media(String action, File volume) {
		// A media intent whose file URI is the volume folder, as mount and unmount broadcasts
		// carry it.
		app.sendBroadcast(new Intent(action, Uri.fromFile(volume)));
		AppStart.idle(100);
	}
}
