/*
 * Drives the registration form against a local RegistrationServer, whose URL goes in a system
 * property before the app starts, and reads the form's reply to the engine from libIO 12. A
 * success posts the fields together with the app name, version and serial from NAMES, and answers
 * {1, 1}. A repeated e-mail shows the failure text, leaves the form open and keeps the first
 * record. Bad fields are caught one at a time with nothing posted, and Cancel answers with an
 * empty array.
 */
package garlera.applications.presentations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import garlera.applications.allmakers.DialogTypes;
import garlera.engine.EngineMailbox;
import garlera.engine.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest {

	/**
	 * The form builds its texts from these entries: a check's message is the field's name plus "
	 * is missing.", and the app, ver and serialstring values posted come from "Presentations",
	 * "12.0" and "SERIAL-1".
	 */
	private static final String[] NAMES = { "Registration", "Name", "E-mail", "Country", " is missing.", "Register", "Cancel",
			"Thank you.", "Registration failed.", "Presentations", "12.0", "KEY", "SERIAL-1" };

	private RegistrationServer server;
	private AlertDialog form;

	@Before
	public void openForm() throws Exception {
		server = new RegistrationServer();
		// Set before AppStart.start so the upload reaches this server, and cleared in stopServer
		// so later test classes do not see it.
		System.setProperty("garlera.register.url", server.url());
		AppStart.start();
		open();
	}

	private void open() {
		// Entry 0 is blank, which the country check rejects, and entry 198 is the name the US
		// locale is expected to preselect.
		String[] countries = new String[213];
		for (int i = 0; i < countries.length; i++)
			countries[i] = "Country " + i;
		countries[0] = "";
		countries[198] = "United States";
		DialogRequest.post(DialogTypes.REGISTER, NAMES, countries);
		// The latest AlertDialog is taken as the form, so calling open() again makes form the new
		// dialog.
		form = ShadowAlertDialog.getLatestAlertDialog();
	}

	@After
	public void stopServer() {
		System.clearProperty("garlera.register.url");
		server.close();
	}

	private void submit(String name, String email) {
		List<EditText> fields = DialogRequest.views(form, EditText.class);
		fields.get(0).setText(name);
		fields.get(1).setText(email);
		// The positive button runs the checks and, if they pass, starts the upload; its result
		// arrives later, which is why callers idle until a reply or message appears.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String message() {
		// Concatenating with "" turns a null message into "null" instead of throwing, so a missing
		// message fails the assertEquals.
		return "" + org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void status200ClosesTheFormWithOneOne() {
		// the country of the locale (US under Robolectric) is preselected through CountryCodeMap
		assertEquals("United States", DialogRequest.views(form, Spinner.class).get(0).getSelectedItem());
		submit("Ann Lee", "ann@example.com");
		// The first libIO 12 entry appears only once the upload has been answered.
		DialogRequest.idleUntil(() -> !EngineMailbox.received(12).isEmpty());
		assertArrayEquals(new byte[] { 1, 1 }, EngineMailbox.received(12).get(0));
		assertTrue(!form.isShowing());
		assertEquals("Thank you.", message());
		Map<String, String> posted = server.registered("ann@example.com");
		assertEquals("Ann Lee", posted.get("name"));
		assertEquals("ann@example.com", posted.get("email"));
		assertEquals("United States", posted.get("country"));
		assertEquals("Presentations", posted.get("app"));
		assertEquals("12.0", posted.get("ver"));
		assertEquals("SERIAL-1", posted.get("serialstring"));
		assertEquals("full", posted.get("prod"));
	}

	@Test
	public void aSecondRegistrationOfAnEmailShowsTheFailureAndKeepsTheForm() {
		submit("Ann Lee", "ann@example.com");
		DialogRequest.idleUntil(() -> !EngineMailbox.received(12).isEmpty());
		open();
		submit("Ann Other", "ann@example.com");
		// A refused registration writes nothing to libIO 12, so the wait is on the message text
		// instead.
		DialogRequest.idleUntil(() -> message().equals("Registration failed."));
		assertEquals("Registration failed.", message());
		assertTrue(form.isShowing());
		assertEquals(1, EngineMailbox.received(12).size());
		assertEquals("Ann Lee", server.registered("ann@example.com").get("name"));
	}

	@Test
	public void nameEmailAndCountryAreCheckedInTurn() {
		submit("", "ann@example.com");
		assertEquals("Name is missing.", message());
		// "ann@example" has an @ but no dot, and "ann.example.com" has a dot but no @; both get
		// the e-mail text.
		submit("Ann", "ann@example");
		assertEquals("E-mail is missing.", message());
		submit("Ann", "ann.example.com");
		assertEquals("E-mail is missing.", message());
		DialogRequest.views(form, Spinner.class).get(0).setSelection(0);
		submit("Ann", "ann@example.com");
		assertEquals("Country is missing.", message());
		// Idling gives any upload started by mistake time to reach the server before it is
		// checked.
		AppStart.idle(200);
		assertNull(server.registered("ann@example.com"));
		assertTrue(form.isShowing());
		// Cancel closes the form with the empty reply
		form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		assertEquals(1, EngineMailbox.received(12).size());
		assertEquals(0, EngineMailbox.received(12).get(0).length);
	}
}
