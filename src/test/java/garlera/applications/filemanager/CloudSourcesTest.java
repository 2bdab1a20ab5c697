package garlera.applications.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.evernote.client.oauth.android.OAuthEvernoteWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;
import garlera.applications.allmakers.ViewIds;
import garlera.applications.filemanager.dropbox.OAuthDropboxWebviewActivity;
import garlera.applications.filemanager.onedrive.OneDriveStorage;
import garlera.applications.presentations.AppStart;
import garlera.applications.presentations.Presentations;
import garlera.engine.EngineMailbox;
import garlera.engine.GoogleDriveServer;

/**
 * The cloud roots of the file chooser from the program's start: the chooser is opened the way the
 * engine's file request opens it (MainGarleRaClass.showFileDialog, and the direct-transfer methods),
 * rows are tapped as a user would, and the replies the engine stand-in recorded (libIO 12) and the
 * files in the stand-in storage are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesTest {
	private static final String[] FILTERS = { "All files (*.*)", "Presentations (*.prd)" };
	private static final byte[] SLIDES = "slides".getBytes(StandardCharsets.UTF_8);
	private Presentations app;
	private File dropbox, evernote, oneDrive;
	private GoogleDriveServer drive;
	private int seen;

	@Before
	public void setUp() throws Exception {
		File tmp = Files.createTempDirectory("cloud").toFile();
		dropbox = new File(tmp, "dropbox");
		evernote = new File(tmp, "evernote");
		oneDrive = new File(tmp, "onedrive");
		System.setProperty("dropbox.stub.root", dropbox.getPath());
		System.setProperty("evernote.stub.root", evernote.getPath());
		System.setProperty("onedrive.stub.root", oneDrive.getPath());
		MainGarleRaClass.mEvernoteAuthToken = "";
		MainGarleRaClass.mSkyDriveSession = null;
		MainGarleRaClass.mGoogleAccessToken = "";
		HistoryDataSource.authRequired = false;
		app = restart();
	}

	@After
	public void tearDown() {
		if (drive != null)
			drive.stop();
	}

	/** A new process: what it would not have in memory is dropped, then the program starts. */
	private Presentations restart() {
		seen = 0;
		MainGarleRaClass.mDropboxUkey = null;
		MainGarleRaClass.mDropboxSkey = null;
		ReflectionHelpers.setStaticField(DropboxSource.class, "dropboxApi", null);
		ReflectionHelpers.setStaticField(EvernoteSource.class, "evernoteSession", null);
		ReflectionHelpers.setStaticField(OneDriveStorage.class, "skyDriveClient", null);
		Presentations app = AppStart.start();
		// FileChooser's statics are made from the running activity, so only now
		ReflectionHelpers.setStaticField(FileChooser.class, "progressDialog", null);
		return app;
	}

	private static String[] titles() {
		String[] titles = new String[37];
		for (int i = 0; i < titles.length; i++)
			titles[i] = "text" + i;
		titles[3] = "Not accessible";
		titles[5] = "History";
		titles[8] = "New folder";
		titles[25] = "Not signed in";
		titles[26] = "Signed in";
		titles[29] = "SD card";
		titles[30] = "Internal";
		return titles;
	}

	private void open(FileMode mode, String... history) {
		app.showFileDialog(mode, FILTERS, history, titles(), "", "", "", 1);
		AppStart.idle(40);
	}

	private ListView list() {
		return (ListView) app.findViewById(ViewIds.fileList);
	}

	private List<String> rows() {
		List<String> names = new ArrayList<>();
		ListView list = list();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(row(i).getNameText().toString());
		return names;
	}

	private FileItemView row(int position) {
		return (FileItemView) list().getAdapter().getView(position, null, list());
	}

	private static void until(String what, BooleanSupplier condition) {
		// real time: the Drive client's first request loads many classes
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			if (condition.getAsBoolean())
				return;
			AppStart.idle(40);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Taps a row once it is listed. */
	private void tap(String name) {
		until(name + " listed", () -> rows().contains(name));
		int position = rows().indexOf(name);
		list().performItemClick(row(position), position, position);
		AppStart.idle(40);
	}

	/** Long-presses a row and picks the menu entry with that label text. */
	private void menu(String name, int label) {
		until(name + " listed", () -> rows().contains(name));
		int position = rows().indexOf(name);
		list().getOnItemLongClickListener().onItemLongClick(list(), row(position), position, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			labels.add(menu.getListView().getAdapter().getItem(i).toString());
		shadowOf(menu).clickOnItem(labels.indexOf(app.getString(label)));
		AppStart.idle(40);
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(40);
	}

	private void newFolder(String name) {
		until("the listing", () -> ReflectionHelpers.getField(ReflectionHelpers.getField(app, "mFileManager"), "files") != null);
		app.findViewById(ViewIds.newFolderButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		input.setText(name);
		confirm();
		until(name + " listed", () -> rows().contains(name));
	}

	/** Types the name into the folder's listing, once it arrived, and taps OK. */
	private void save(String folder, String name) {
		until(folder + " listed", () -> folder.equals(((TextView) app.findViewById(ViewIds.pathLabel)).getText().toString()));
		((EditText) app.findViewById(ViewIds.fileNameInput)).setText(name);
		app.findViewById(ViewIds.okButton).performClick();
		AppStart.idle(40);
	}

	/** Signs in through the sign-in screen the source started, then the app resumes. */
	private void finishSignIn(Class<? extends Activity> screen) {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(screen, started).create();
		ReflectionHelpers.callInstanceMethod(Activity.class, app, "onResume");
		AppStart.idle(40);
	}

	/**
	 * The engine's next file-dialog reply (libIO 12): [code, path, virtual path, 3 fields], or null
	 * for the cancel answer.
	 */
	private List<String> awaitReply() {
		until("the reply to the engine", () -> EngineMailbox.received(12).size() > seen);
		List<byte[]> replies = EngineMailbox.received(12);
		seen = replies.size();
		if (replies.get(seen - 1).length == 0)
			return null;
		StringList list = new StringList(replies.get(seen - 1), (byte) 0);
		List<String> strings = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
			strings.add(list.getString(i));
		return strings;
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	private static File write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@Test
	public void dropbox() throws Exception {
		write(new File(dropbox, "Docs/talk.prd"), SLIDES);
		open(FileMode.FILE_OPEN);
		tap("Dropbox");
		finishSignIn(OAuthDropboxWebviewActivity.class);
		String token = MainGarleRaClass.mDropboxUkey;
		assertTrue(token.length() > 0);

		// the token survives a restart: the root opens without signing in
		app = restart();
		assertEquals(token, MainGarleRaClass.mDropboxUkey);
		open(FileMode.FILE_OPEN);
		tap("Dropbox");
		assertNull(shadowOf(app).getNextStartedActivity());
		tap("Docs");
		tap("talk.prd");
		List<String> opened = awaitReply();
		assertEquals("Dropbox/Docs/talk.prd", opened.get(2));
		assertArrayEquals(SLIDES, read(opened.get(1)));
		// the engine opens it again directly
		app.downloadFileDirect(FileMode.FILE_LOADDIRECT, FILTERS, null, titles(), "/Docs/talk.prd", opened.get(1), 0);
		List<String> again = awaitReply();
		assertEquals("Dropbox/Docs/talk.prd", again.get(2));
		assertArrayEquals(SLIDES, read(again.get(1)));

		// save: the chooser names a cache file, the engine writes it and uploads it directly
		open(FileMode.FILE_SAVE);
		tap("Dropbox");
		tap("Docs");
		save("Dropbox/Docs", "new.prd");
		List<String> saved = awaitReply();
		assertEquals("Dropbox/Docs/new.prd", saved.get(2));
		write(new File(saved.get(1)), SLIDES);
		app.uploadFileDirect(FileMode.FILE_SAVEDIRECT, FILTERS, null, titles(), "/Docs/", saved.get(1), 0);
		until("the upload", () -> new File(dropbox, "Docs/new.prd").exists());
		// the upload always answers as cancelled (UploadFileTask closes with null)
		assertNull(awaitReply());
		assertArrayEquals(SLIDES, read(new File(dropbox, "Docs/new.prd").getPath()));

		// delete and new folder
		open(FileMode.FILE_OPEN);
		tap("Dropbox");
		tap("Docs");
		menu("talk.prd", MessageCodes.f);
		confirm();
		until("talk.prd deleted", () -> !new File(dropbox, "Docs/talk.prd").exists());
		newFolder("Drafts");
		assertTrue(new File(dropbox, "Docs/Drafts").isDirectory());

		// log out from the item menu of the root
		tap("..");
		tap("..");
		menu("Dropbox", MessageCodes.i);
		confirm();
		assertEquals("", MainGarleRaClass.mDropboxUkey);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("Not signed in", row(rows().indexOf("Dropbox")).getItem().getDescription());
	}
	/** The stand-in note store's one note folder. */
	private File note() {
		for (File notebook : evernote.listFiles())
			for (File note : notebook.listFiles())
				if (new File(note, ".note").isFile())
					return note;
		return null;
	}

	private String noteContent() throws Exception {
		return new String(read(new File(note(), "content.enml").getPath()), StandardCharsets.UTF_8);
	}

	private int resources() {
		return note().list((dir, name) -> name.endsWith(".res")).length;
	}

	@Test
	public void evernote() throws Exception {
		open(FileMode.FILE_OPEN);
		tap("Evernote");
		finishSignIn(OAuthEvernoteWebviewActivity.class);
		// new notebook at the root, new note in the notebook
		newFolder("Talks");
		tap("Talks");
		newFolder("Monday");

		// save into the note: the chooser names a cache file, the engine uploads it directly
		open(FileMode.FILE_SAVE);
		tap("Evernote");
		tap("Talks");
		tap("Monday");
		save("Evernote/Talks/Monday", "talk.prd");
		List<String> saved = awaitReply();
		assertEquals("Evernote/Talks/Monday/talk.prd", saved.get(2));
		write(new File(saved.get(1)), SLIDES);
		app.uploadFileDirectEverNote(FileMode.FILE_SAVEDIRECT_EVERNOTE, FILTERS, null, titles(), "/Talks/Monday", saved.get(1), 0, "", "");
		List<String> uploaded = awaitReply();
		String noteGuid = note().getName();
		assertEquals(Arrays.asList("0", "xxx", "xxx", noteGuid, uploaded.get(4), md5(SLIDES)), uploaded);
		// the note's content carries the resource's media hash
		assertTrue(noteContent(), noteContent().contains("<div><en-media hash=\"" + md5(SLIDES) + "\""));
		assertTrue(noteContent().endsWith("</en-note>"));

		// save over it: the engine passes the resource guid, the hash in the content is replaced
		byte[] edited = "slides, edited".getBytes(StandardCharsets.UTF_8);
		write(new File(saved.get(1)), edited);
		app.uploadFileDirectEverNote(FileMode.FILE_SAVEDIRECT_EVERNOTE, FILTERS, null, titles(), "/Talks/Monday", saved.get(1), 0, "", uploaded.get(4));
		List<String> replaced = awaitReply();
		String resGuid = replaced.get(4);
		assertEquals(md5(edited), replaced.get(5));
		assertEquals(1, resources());
		assertTrue(noteContent().contains(md5(edited)));
		assertFalse(noteContent().contains(md5(SLIDES)));

		// open: notebooks, notes, resources
		open(FileMode.FILE_OPEN);
		tap("Evernote");
		tap("Talks");
		tap("Monday");
		tap("talk.prd");
		List<String> opened = awaitReply();
		assertEquals(Arrays.asList("1", opened.get(1), "Evernote/Talks/Monday/talk.prd", noteGuid, resGuid, md5(edited)), opened);
		assertArrayEquals(edited, read(opened.get(1)));
		// reopen directly by its path
		app.downloadFileDirectEverNote(FileMode.FILE_LOADDIRECT_EVERNOTE, FILTERS, null, titles(), "/Talks/Monday/talk.prd", resGuid, 0);
		List<String> reopened = awaitReply();
		assertEquals(Arrays.asList("0", reopened.get(1), "Evernote/Talks/Monday/talk.prd", noteGuid, resGuid, md5(edited)), reopened);
		assertArrayEquals(edited, read(reopened.get(1)));

		// delete the resource (its media tag leaves the content), then the note
		open(FileMode.FILE_OPEN);
		tap("Evernote");
		tap("Talks");
		tap("Monday");
		menu("talk.prd", MessageCodes.f);
		confirm();
		until("the resource deleted", () -> resources() == 0);
		assertFalse(noteContent().contains("en-media"));
		tap("..");
		menu("Monday", MessageCodes.f);
		confirm();
		until("the note deleted", () -> note() == null);
	}
	@Test
	public void oneDrive() throws Exception {
		write(new File(oneDrive, "Docs/talk.prd"), SLIDES);
		open(FileMode.FILE_OPEN);
		tap("OneDrive");
		tap("Docs");
		tap("talk.prd");
		// folder id and file id of the Live stand-in come back with the path
		List<String> opened = awaitReply();
		assertEquals(Arrays.asList("1", opened.get(1), "OneDrive/Docs/talk.prd", "folder.Docs", "file.Docs/talk.prd", ""), opened);
		assertArrayEquals(SLIDES, read(opened.get(1)));
		// the engine opens it again directly: the path is walked from the root
		app.downloadFileCloud(FileMode.FILE_LOADDIRECT, FILTERS, null, titles(), "OneDrive/Docs/talk.prd", "talk.prd", 0);
		List<String> again = awaitReply();
		assertEquals(Arrays.asList("0", again.get(1), "OneDrive/Docs/talk.prd", "folder.Docs", "file.Docs/talk.prd", ""), again);
		assertArrayEquals(SLIDES, read(again.get(1)));

		// save: the chooser names a cache file and the folder id, the engine uploads it there
		open(FileMode.FILE_SAVE);
		tap("OneDrive");
		tap("Docs");
		save("OneDrive/Docs", "new.prd");
		List<String> saved = awaitReply();
		assertEquals(Arrays.asList("OneDrive/Docs/new.prd", "folder.Docs"), saved.subList(2, 4));
		write(new File(saved.get(1)), SLIDES);
		app.uploadFileCloud(FileMode.FILE_SAVEDIRECT, FILTERS, null, titles(), "OneDrive/Docs", saved.get(1), 0, saved.get(3), saved.get(3));
		assertEquals(Arrays.asList("0", "xxx", "xxx", "folder.Docs", "file.Docs/new.prd", ""), awaitReply());
		assertArrayEquals(SLIDES, read(new File(oneDrive, "Docs/new.prd").getPath()));

		// delete and new folder
		open(FileMode.FILE_OPEN);
		tap("OneDrive");
		tap("Docs");
		menu("talk.prd", MessageCodes.f);
		confirm();
		until("talk.prd deleted", () -> !rows().contains("talk.prd") && rows().contains(".."));
		assertFalse(new File(oneDrive, "Docs/talk.prd").exists());
		newFolder("Drafts");
		assertTrue(new File(oneDrive, "Docs/Drafts").isDirectory());
	}

	@Test
	public void signInFromTheOptionsMenuAndLogOutFromTheItemMenu() throws Exception {
		write(new File(oneDrive, "Docs/talk.prd"), SLIDES);
		open(FileMode.FILE_OPEN);
		app.onOptionsItemSelected(new RoboMenuItem(9999).setTitle("OneDrive account"));
		until("the OneDrive root listed", () -> rows().contains("Docs"));
		assertNotNull(MainGarleRaClass.mSkyDriveSession);
		tap("..");
		assertEquals("Signed in", row(rows().indexOf("OneDrive")).getItem().getDescription());
		menu("OneDrive", MessageCodes.i);
		confirm();
		assertNull(MainGarleRaClass.mSkyDriveSession);
		assertEquals("Not signed in", row(rows().indexOf("OneDrive")).getItem().getDescription());
	}
	/** A Google account on the device whose Drive token the stand-in server accepts. */
	private void googleAccount() {
		Account account = new Account("user@example.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive", "drive-token");
	}

	@Test
	public void googleDrive() throws Exception {
		drive = GoogleDriveServer.start();
		String docs = drive.addFolder("root", "Docs");
		String talk = drive.addFile(docs, "talk.prd", SLIDES);
		googleAccount();
		open(FileMode.FILE_OPEN);
		tap("Google Drive");
		tap("Docs");
		tap("talk.prd");
		List<String> opened = awaitReply();
		assertEquals(Arrays.asList("1", opened.get(1), "Google Drive/Docs/talk.prd", docs, talk, ""), opened);
		assertArrayEquals(SLIDES, read(opened.get(1)));
		// the engine opens it again directly by its path
		app.downloadFileDirectGoogle(FileMode.FILE_LOADDIRECT, FILTERS, null, titles(), "Google Drive/Docs/talk.prd", "talk.prd", 0);
		List<String> again = awaitReply();
		assertEquals("Google Drive/Docs/talk.prd", again.get(2));
		assertArrayEquals(SLIDES, read(again.get(1)));
		// History entries of Google Drive download their file
		open(FileMode.FILE_OPEN, "HistoryFile1=*1*" + opened.get(1) + "*Google Drive/Docs/talk.prd");
		tap("History");
		tap("talk.prd");
		List<String> recent = awaitReply();
		assertEquals("Google Drive/Docs/talk.prd", recent.get(2));
		assertArrayEquals(SLIDES, read(recent.get(1)));

		// save: the chooser names a cache file and the folder id, the engine uploads it there
		open(FileMode.FILE_SAVE);
		tap("Google Drive");
		tap("Docs");
		save("Google Drive/Docs", "new.prd");
		List<String> saved = awaitReply();
		assertEquals(Arrays.asList("Google Drive/Docs/new.prd", docs), saved.subList(2, 4));
		write(new File(saved.get(1)), SLIDES);
		app.uploadFileDirectGoogle(FileMode.FILE_SAVEDIRECT, FILTERS, null, titles(), "Google Drive/Docs", saved.get(1), 0, saved.get(3), "");
		List<String> uploaded = awaitReply();
		assertEquals(Arrays.asList("0", "xxx", "xxx", docs, drive.find(docs, "new.prd"), ""), uploaded);
		assertArrayEquals(SLIDES, drive.content(uploaded.get(4)));
		// saving over it sends the file id: the content is replaced
		byte[] edited = "slides, edited".getBytes(StandardCharsets.UTF_8);
		write(new File(saved.get(1)), edited);
		app.uploadFileDirectGoogle(FileMode.FILE_SAVEDIRECT, FILTERS, null, titles(), "Google Drive/Docs", saved.get(1), 0, docs, uploaded.get(4));
		assertEquals(uploaded.get(4), awaitReply().get(4));
		assertArrayEquals(edited, drive.content(uploaded.get(4)));

		// delete and new folder
		open(FileMode.FILE_OPEN);
		tap("Google Drive");
		tap("Docs");
		menu("talk.prd", MessageCodes.f);
		confirm();
		until("talk.prd deleted", () -> drive.find(docs, "talk.prd") == null);
		newFolder("Drafts");
		assertNotNull(drive.find(docs, "Drafts"));
	}
	@Test
	public void aMissingCloudFileCancelsTheRequest() throws Exception {
		Robolectric.buildActivity(OAuthDropboxWebviewActivity.class).create();
		app.downloadFileDirect(FileMode.FILE_LOADDIRECT, FILTERS, null, titles(), "/Docs/gone.prd", "gone.prd", 0);
		assertNull(awaitReply());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("(404)"));

		drive = GoogleDriveServer.start();
		googleAccount();
		open(FileMode.FILE_OPEN);
		tap("Google Drive");
		until("the Drive root listed", () -> rows().contains(".."));
		app.downloadFileDirectGoogle(FileMode.FILE_LOADDIRECT, FILTERS, null, titles(), "Google Drive/Docs/gone.prd", "gone.prd", 0);
		assertNull(awaitReply());
	}
}
