/*
 * Robolectric tests that start the app, post a form dialog through DialogRequest, fill in and
 * press the dialog, then check the bytes the engine receives on mailbox 12. Expected replies are
 * built by texts(): an optional platform dword, then each field as a zero-terminated UTF-16
 * string, in field order. The tests also cover the e-mail check, the notice checkbox, the trial
 * dialog's store, close and quit paths, and native dialogs that answer without showing anything.
 */
package garlera.applications.presentations;

import static garlera.applications.presentations.DialogRequest.latest;
import static garlera.applications.presentations.DialogRequest.message;
import static garlera.applications.presentations.DialogRequest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.allmakers.DialogTypes;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.engine.EngineMailbox;

@RunWith(RobolectricTestRunner.class)
public class FormDialogsTest {

	/**
	 * Labels in the order passed to DialogRequest.post: title, platform label, five field labels,
	 * the two button texts, then the question for an empty e-mail and the error for a malformed
	 * one.
	 */
	private static final String[] SEND_DATA = { "Contact", "Platform", "Name", "E-mail", "Company", "City", "Message", "Send", "Cancel",
			"Send without an e-mail address?", "Please enter a valid e-mail address." };

	/** Fills the latest dialog's text fields in order and presses its positive button. */
	private static AlertDialog fillAndPress(String... texts) {
		return fillAndPress(latest(), texts);
	}

	/**
	 * The size check also checks the form's layout: called with no texts, as in the notice and
	 * trial tests, it asserts the dialog has no text field at all before pressing.
	 */
	private static AlertDialog fillAndPress(AlertDialog dialog, String... texts) {
		List<EditText> fields = DialogRequest.views(dialog, EditText.class);
		assertEquals(texts.length, fields.size());
		for (int i = 0; i < texts.length; i++)
			fields.get(i).setText(texts[i]);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		return dialog;
	}

	/**
	 * A negative platform leaves out the leading dword, so texts(-1, "a") is only "a" in UTF-16
	 * with its terminator, while texts(2, ...) starts with the bytes of dwords(2).
	 */
	private static byte[] texts(int platform, String... texts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (platform >= 0)
			out.writeBytes(AppStart.dwords(platform));
		for (String text : texts)
			out.writeBytes(DialogRequest.utf16z(text));
		return out.toByteArray();
	}

	@Test
	public void sendDataFormSendsPlatformAndFiveFields() {
		AppStart.start();
		// Three platform choices; selecting index 2 ("Windows") should make the reply start with
		// the dword 2, not with the name.
		DialogRequest.post(DialogTypes.SEND_DATA, SEND_DATA, new String[] { "Android", "iOS", "Windows" });
		DialogRequest.views(latest(), Spinner.class).get(0).setSelection(2);
		AlertDialog form = fillAndPress("Ann", "ann@example.com", "Acme", "Berlin", "Hello");
		assertFalse(form.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertArrayEquals(texts(2, "Ann", "ann@example.com", "Acme", "Berlin", "Hello"), EngineMailbox.received(12).get(0));
	}

	@Test
	public void sendDataChecksTheEmailAndAsksWhenItIsEmpty() {
		AppStart.start();
		DialogRequest.post(DialogTypes.SEND_DATA, SEND_DATA, new String[] { "Android" });
		// "ann@.com" and "ann" are both rejected with the error message while the same form object
		// stays usable, so the later presses go through it again rather than through a new dialog.
		AlertDialog form = fillAndPress("Ann", "ann@.com", "", "", "");
		assertEquals("Please enter a valid e-mail address.", message());
		latest().dismiss();
		fillAndPress(form, "Ann", "ann", "", "", "");
		assertEquals("Please enter a valid e-mail address.", message());
		latest().dismiss();
		// empty: a question; "yes" goes back to the form, "no" sends it as it is
		fillAndPress(form, "Ann", "", "", "", "");
		AlertDialog question = latest();
		assertEquals("Send without an e-mail address?", message());
		// The positive answer to the question returns to the still-shown form and sends nothing;
		// pressing the form again asks again, and the negative answer then sends. With only one
		// platform option, the platform dword is 0.
		press(question, DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isShowing());
		assertTrue(EngineMailbox.received(12).isEmpty());
		press(form, DialogInterface.BUTTON_POSITIVE);
		press(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(form.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertArrayEquals(texts(0, "Ann", "", "", "", ""), EngineMailbox.received(12).get(0));
	}

	@Test
	public void fiveFieldFormSendsTheFields() {
		AppStart.start();
		// Labels: title, five field labels, OK, Cancel; this form sends no platform prefix, so the
		// expected reply uses -1.
		DialogRequest.post(DialogTypes.FIVE_FIELDS, new String[] { "Info", "A", "B", "C", "D", "E", "OK", "Cancel" }, new String[0]);
		AlertDialog form = fillAndPress("1", "two", "", "four", "5");
		assertFalse(form.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertArrayEquals(texts(-1, "1", "two", "", "four", "5"), EngineMailbox.received(12).get(0));
	}

	@Test
	public void credentialsSendFirstNameLastNameAndCompany() {
		AppStart.start();
		DialogRequest.post(DialogTypes.CREDENTIALS, new String[] { "User", "First name", "Last name", "Company", "OK", "Cancel" }, new String[0]);
		AlertDialog form = fillAndPress("Ann", "Lee", "Acme");
		assertFalse(form.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertArrayEquals(texts(-1, "Ann", "Lee", "Acme"), EngineMailbox.received(12).get(0));
	}

	@Test
	public void noticeAnswersOneZeroOnlyWhenNotToBeShownAgain() {
		String[] notice = { "Note", "Slides are saved on exit.", "Don't show again", "OK" };
		AppStart.start();
		DialogRequest.post(DialogTypes.NOTICE, notice, new String[0]);
		AlertDialog dialog = latest();
		// Ticking "Don't show again" makes the reply the two bytes 1, 0; the second notice is left
		// unticked and answers with an empty reply.
		DialogRequest.views(dialog, CheckBox.class).get(0).performClick();
		fillAndPress();
		DialogRequest.post(DialogTypes.NOTICE, notice, new String[0]);
		fillAndPress();
		List<byte[]> replies = EngineMailbox.received(12);
		assertEquals(2, replies.size());
		assertArrayEquals(new byte[] { 1, 0 }, replies.get(0));
		assertEquals(0, replies.get(1).length);
	}

	@Test
	public void trialOpensTheStoreNowOrLaterQuitsOrCloses() {
		String[] trial = { "Trial", "This is a trial version.", "Buy", "https://store.example/app", "Close", "Quit" };
		Presentations app = AppStart.start();
		// store link kept for later: opened once the engine reports the app ready (command 74, 3)
		DialogRequest.post(DialogTypes.TRIAL, trial, new String[0]);
		fillAndPress();
		// Pressing Buy with default values only sets the flag; no activity starts until command 74
		// arrives with the value 3.
		assertTrue(MainGarleRaClass.bTrialOpenPlayStore);
		assertNull(shadowOf(app).getNextStartedActivity());
		AppStart.post(74, new byte[] { 3, 0, 0, 0 });
		assertEquals("https://store.example/app", shadowOf(app).getNextStartedActivity().getData().toString());
		// close: the empty reply; the app keeps running
		DialogRequest.post(DialogTypes.TRIAL, trial, new String[0]);
		press(latest(), DialogInterface.BUTTON_NEUTRAL);
		// Two replies so far: one from Buy, one from Close.
		assertEquals(2, EngineMailbox.received(12).size());
		assertFalse(app.isFinishing());
		// quit
		DialogRequest.post(DialogTypes.TRIAL, trial, new String[0]);
		AlertDialog quit = latest();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(app.isFinishing());
		// (the ending app would take the dialog with it)
		shadowOf(app).resetIsFinishing();
		quit.dismiss();
		// store link now (values {1}): opens it and ends the app
		DialogRequest.post(DialogTypes.TRIAL, trial, new String[0], 1);
		fillAndPress();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://store.example/app", store.getData().toString());
		assertTrue(app.isFinishing());
		// Every trial path answers mailbox 12 with an empty reply, and nothing goes out on mailbox
		// 40.
		for (byte[] reply : EngineMailbox.received(12))
			assertEquals(0, reply.length);
		assertTrue(EngineMailbox.received(40).isEmpty());
	}

	@Test
	public void nativeDialogs1And23AnswerEmpty() {
		AppStart.start();
		// Command 52 with dialog type 1 or 23 replies empty at once and shows no dialog, so
		// latest() stays null.
		AppStart.post(52, AppStart.dwords(1));
		AppStart.post(52, AppStart.dwords(23));
		List<byte[]> replies = EngineMailbox.received(12);
		assertEquals(2, replies.size());
		assertEquals(0, replies.get(0).length + replies.get(1).length);
		assertNull(latest());
	}
}
