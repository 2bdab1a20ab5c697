package garlera.applications.filemanager;

import static garlera.applications.presentations.Chooser.*;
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
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import com.evernote.client.oauth.android.OAuthEvernoteWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.MessageCodes;
import garlera.applications.allmakers.ViewIds;
import garlera.applications.filemanager.dropbox.OAuthDropboxWebviewActivity;
import garlera.applications.filemanager.onedrive.OneDriveStorage;
import garlera.applications.presentations.AppStart;
import garlera.applications.presentations.Chooser;
import garlera.applications.presentations.DialogRequest;
import garlera.applications.presentations.Presentations;
import garlera.engine.EngineMailbox;
import garlera.engine.GoogleDriveServer;

/**
 * The cloud roots of the file chooser from the program's start: the engine's file request (command
 * 52, dialog 14) opens the chooser or starts a direct transfer, rows are tapped as a user would, and
 * the replies the engine stand-in recorded (libIO 12) and the files in the stand-in storage are read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesTest {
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
		return AppStart.start();
	}

	/** Opens the chooser at the roots, as the engine's file request does. */
	private static void open(FileMode mode, String... history) {
		Chooser.open(mode, 1, "", "", history);
	}

	/** Waits for the folder's listing, then taps the new-folder button and names the folder. */
	private void newFolder(String name) {
		DialogRequest.idleUntil(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(app, "mFileManager"), "files") != null);
		Chooser.newFolder(name);
		DialogRequest.idleUntil(() -> rows().contains(name));
	}

	/** Types the name into the folder's listing, once it arrived, and taps OK. */
	private static void save(String folder, String name) {
		DialogRequest.idleUntil(() -> folder.equals(((TextView) MainGarleRaClass.thisClass.findViewById(ViewIds.pathLabel)).getText().toString()));
		input().setText(name);
		click(ViewIds.okButton);
	}

	/** Signs in through the sign-in screen the source started, then the app resumes. */
	private void finishSignIn(Class<? extends Activity> screen) {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(screen, started).create();
		ReflectionHelpers.callInstanceMethod(Activity.class, app, "onResume");
		AppStart.idle(40);
	}

	/** The engine's next file-dialog reply (libIO 12): [code, path, virtual path, 3 fields], empty for a cancel. */
	private List<String> awaitReply() {
		DialogRequest.idleUntil(() -> EngineMailbox.received(12).size() > seen);
		assertTrue("a new reply", EngineMailbox.received(12).size() > seen);
		seen = EngineMailbox.received(12).size();
		return reply();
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
		Chooser.post(2, FileMode.FILE_LOADDIRECT, 0, "/Docs/talk.prd", opened.get(1), "", "");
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
		Chooser.post(6, FileMode.FILE_SAVEDIRECT, 0, "/Docs/", saved.get(1), "", "");
		DialogRequest.idleUntil(() -> new File(dropbox, "Docs/new.prd").exists());
		// the upload always answers as cancelled (UploadFileTask closes with null)
		assertEquals(List.of(), awaitReply());
		assertArrayEquals(SLIDES, read(new File(dropbox, "Docs/new.prd").getPath()));

		// delete and new folder
		open(FileMode.FILE_OPEN);
		tap("Dropbox");
		tap("Docs");
		menu("talk.prd", app.getString(MessageCodes.delete));
		confirm();
		DialogRequest.idleUntil(() -> !new File(dropbox, "Docs/talk.prd").exists());
		newFolder("Drafts");
		assertTrue(new File(dropbox, "Docs/Drafts").isDirectory());

		// log out from the item menu of the root
		tap("..");
		tap("..");
		menu("Dropbox", app.getString(MessageCodes.logOut));
		confirm();
		assertEquals("", MainGarleRaClass.mDropboxUkey);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("Not signed in", description("Dropbox"));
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
		Chooser.post(7, FileMode.FILE_SAVEDIRECT_EVERNOTE, 0, "/Talks/Monday", saved.get(1), "", "");
		List<String> uploaded = awaitReply();
		String noteGuid = note().getName();
		assertEquals(Arrays.asList("0", "xxx", "xxx", noteGuid, uploaded.get(4), md5(SLIDES)), uploaded);
		// the note's content carries the resource's media hash
		assertTrue(noteContent(), noteContent().contains("<div><en-media hash=\"" + md5(SLIDES) + "\""));
		assertTrue(noteContent().endsWith("</en-note>"));

		// save over it: the engine passes the resource guid, the hash in the content is replaced
		byte[] edited = "slides, edited".getBytes(StandardCharsets.UTF_8);
		write(new File(saved.get(1)), edited);
		Chooser.post(7, FileMode.FILE_SAVEDIRECT_EVERNOTE, 0, "/Talks/Monday", saved.get(1), "", uploaded.get(4));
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
		Chooser.post(3, FileMode.FILE_LOADDIRECT_EVERNOTE, 0, "/Talks/Monday/talk.prd", resGuid, "", "");
		List<String> reopened = awaitReply();
		assertEquals(Arrays.asList("0", reopened.get(1), "Evernote/Talks/Monday/talk.prd", noteGuid, resGuid, md5(edited)), reopened);
		assertArrayEquals(edited, read(reopened.get(1)));
		// a second resource, its media tag without a div of its own, as other programs write it
		byte[] other = "other".getBytes(StandardCharsets.UTF_8);
		Chooser.post(7, FileMode.FILE_SAVEDIRECT_EVERNOTE, 0, "/Talks/Monday", write(new File(saved.get(1) + "-other/other.prd"), other).getPath(), "", "");
		awaitReply();
		write(new File(note(), "content.enml"), noteContent().replace("<div><en-media hash=\"" + md5(other), "<en-media hash=\"" + md5(other))
				.replace("/></div></en-note>", "/>B</en-note>").getBytes(StandardCharsets.UTF_8));

		// delete the resources (their media tags leave the content), then the note
		open(FileMode.FILE_OPEN);
		tap("Evernote");
		tap("Talks");
		tap("Monday");
		menu("talk.prd", app.getString(MessageCodes.delete));
		confirm();
		DialogRequest.idleUntil(() -> resources() == 1);
		menu("other.prd", app.getString(MessageCodes.delete));
		confirm();
		DialogRequest.idleUntil(() -> resources() == 0);
		assertFalse(noteContent().contains("en-media"));
		assertTrue(noteContent(), noteContent().endsWith("</p>B</en-note>"));
		tap("..");
		// renamed elsewhere meanwhile, the note is not found: the delete fails
		File meta = new File(note(), ".note");
		byte[] title = read(meta.getPath());
		write(meta, new String(title, StandardCharsets.UTF_8).replace("title=Monday", "title=Tuesday").getBytes(StandardCharsets.UTF_8));
		menu("Monday", app.getString(MessageCodes.delete));
		confirm();
		DialogRequest.idleUntil(() -> DialogRequest.message().equals("Monday failed"));
		assertEquals("Monday failed", DialogRequest.message());
		write(meta, title);
		menu("Monday", app.getString(MessageCodes.delete));
		confirm();
		DialogRequest.idleUntil(() -> note() == null);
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
		Chooser.post(1, FileMode.FILE_LOADDIRECT, 0, "OneDrive/Docs/talk.prd", "talk.prd", "", "");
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
		Chooser.post(5, FileMode.FILE_SAVEDIRECT, 0, "OneDrive/Docs", saved.get(1), saved.get(3), saved.get(3));
		assertEquals(Arrays.asList("0", "xxx", "xxx", "folder.Docs", "file.Docs/new.prd", ""), awaitReply());
		assertArrayEquals(SLIDES, read(new File(oneDrive, "Docs/new.prd").getPath()));

		// delete and new folder
		open(FileMode.FILE_OPEN);
		tap("OneDrive");
		tap("Docs");
		menu("talk.prd", app.getString(MessageCodes.delete));
		confirm();
		DialogRequest.idleUntil(() -> !rows().contains("talk.prd") && rows().contains(".."));
		assertFalse(new File(oneDrive, "Docs/talk.prd").exists());
		newFolder("Drafts");
		assertTrue(new File(oneDrive, "Docs/Drafts").isDirectory());
	}

	@Test
	public void signInFromTheOptionsMenuAndLogOutFromTheItemMenu() throws Exception {
		write(new File(oneDrive, "Docs/talk.prd"), SLIDES);
		open(FileMode.FILE_OPEN);
		app.onOptionsItemSelected(new RoboMenuItem(9999).setTitle("OneDrive account"));
		DialogRequest.idleUntil(() -> rows().contains("Docs"));
		assertNotNull(MainGarleRaClass.mSkyDriveSession);
		tap("..");
		assertEquals("Signed in", description("OneDrive"));
		menu("OneDrive", app.getString(MessageCodes.logOut));
		confirm();
		assertNull(MainGarleRaClass.mSkyDriveSession);
		assertEquals("Not signed in", description("OneDrive"));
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
		// the engine opens it again directly by its id: its folder's id and its path come back
		Chooser.post(4, FileMode.FILE_LOADDIRECT, 0, talk, "talk.prd", "", "");
		List<String> again = awaitReply();
		assertEquals(Arrays.asList("0", again.get(1), "Google Drive/Docs/talk.prd", docs, talk, ""), again);
		assertArrayEquals(SLIDES, read(again.get(1)));
		// History entries of Google Drive download their file
		open(FileMode.FILE_OPEN, "HistoryFile1=*1*" + opened.get(1) + "*Google Drive/Docs/talk.prd");
		tap("Recent");
		tap("talk.prd");
		List<String> recent = awaitReply();
		assertEquals(Arrays.asList("Google Drive/Docs/talk.prd", docs), recent.subList(2, 4));
		assertArrayEquals(SLIDES, read(recent.get(1)));

		// save: the chooser names a cache file and the folder id, the engine uploads it there
		open(FileMode.FILE_SAVE);
		tap("Google Drive");
		tap("Docs");
		save("Google Drive/Docs", "new.prd");
		List<String> saved = awaitReply();
		assertEquals(Arrays.asList("Google Drive/Docs/new.prd", docs), saved.subList(2, 4));
		write(new File(saved.get(1)), SLIDES);
		Chooser.post(8, FileMode.FILE_SAVEDIRECT, 0, "Google Drive/Docs", saved.get(1), saved.get(3), "");
		List<String> uploaded = awaitReply();
		assertEquals(Arrays.asList("0", "xxx", "xxx", docs, drive.find(docs, "new.prd"), ""), uploaded);
		assertArrayEquals(SLIDES, drive.content(uploaded.get(4)));
		// saving over it sends the file id: the content is replaced
		byte[] edited = "slides, edited".getBytes(StandardCharsets.UTF_8);
		write(new File(saved.get(1)), edited);
		Chooser.post(8, FileMode.FILE_SAVEDIRECT, 0, "Google Drive/Docs", saved.get(1), docs, uploaded.get(4));
		assertEquals(uploaded.get(4), awaitReply().get(4));
		assertArrayEquals(edited, drive.content(uploaded.get(4)));

		// delete and new folder
		open(FileMode.FILE_OPEN);
		tap("Google Drive");
		tap("Docs");
		menu("talk.prd", app.getString(MessageCodes.delete));
		confirm();
		DialogRequest.idleUntil(() -> drive.find(docs, "talk.prd") == null);
		newFolder("Drafts");
		assertNotNull(drive.find(docs, "Drafts"));
	}
	@Test
	public void aMissingCloudFileCancelsTheRequest() throws Exception {
		Robolectric.buildActivity(OAuthDropboxWebviewActivity.class).create();
		Chooser.post(2, FileMode.FILE_LOADDIRECT, 0, "/Docs/gone.prd", "gone.prd", "", "");
		assertEquals(List.of(), awaitReply());
		assertTrue(DialogRequest.message().contains("(404)"));

		// OneDrive: a file, then a folder, that is not there
		write(new File(oneDrive, "Docs/talk.prd"), SLIDES);
		open(FileMode.FILE_OPEN);
		tap("OneDrive");
		Chooser.post(1, FileMode.FILE_LOADDIRECT, 0, "OneDrive/Docs/gone.prd", "gone.prd", "", "");
		assertEquals(List.of(), awaitReply());
		Chooser.post(1, FileMode.FILE_LOADDIRECT, 0, "OneDrive/Gone/talk.prd", "talk.prd", "", "");
		assertEquals(List.of(), awaitReply());
		assertEquals("failed opening file", DialogRequest.message());

		drive = GoogleDriveServer.start();
		googleAccount();
		open(FileMode.FILE_OPEN);
		tap("Google Drive");
		DialogRequest.idleUntil(() -> rows().contains(".."));
		Chooser.post(4, FileMode.FILE_LOADDIRECT, 0, "Google Drive/Docs/gone.prd", "gone.prd", "", "");
		assertEquals(List.of(), awaitReply());
	}
}
