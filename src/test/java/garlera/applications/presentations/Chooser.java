package garlera.applications.presentations;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.ViewIds;
import garlera.applications.filemanager.FileItem;
import garlera.applications.filemanager.FileMode;
import garlera.applications.filemanager.StringList;
import garlera.engine.EngineMailbox;

/**
 * The file chooser as the engine asks for it (command 52, dialog 14; its layout is in DialogHelper's
 * class comment) and as a user works it: its rows, their taps and menus, and the reply (libIO 12).
 */
public final class Chooser {

	public static final String[] FILTERS = { "All files (*.*)", "Presentations (*.prd)", "Text (*.txt)", "Web page (*.htm;*.html)" };

	private Chooser() {}

	/** The chooser's 37 texts: [0] title, [1..36] MessageId texts. */
	static String[] titles() {
		String[] t = new String[37];
		for (int i = 0; i < 37; i++)
			t[i] = "T" + i;
		t[3] = "Not accessible";
		t[5] = "Recent";
		t[8] = "New folder";
		t[12] = "No storage";
		t[21] = "Folder exists";
		t[25] = "Not signed in";
		t[26] = "Signed in";
		t[29] = "External";
		t[30] = "Internal (SD)";
		return t;
	}

	/**
	 * Posts the engine's file request: the action (0 chooser, 1-8 cloud transfers, 9 password dialog),
	 * the mode, filter index, folder (a transfer's remote path), name (a transfer's local file), what
	 * uploads pass on, the history lines; FILTERS and titles().
	 */
	public static void post(int action, FileMode mode, int filter, String folder, String name, String extra1, String extra2, String... history) {
		StringList list = new StringList();
		for (String s : new String[] { "" + action, "" + mode.ordinal(), "" + filter, folder, name, "", extra1, extra2 })
			list.add(s);
		for (String[] strings : new String[][] { FILTERS, history, titles() }) {
			list.add("" + strings.length);
			for (String s : strings)
				list.add(s);
		}
		AppStart.post(52, AppStart.join(AppStart.dwords(14), list.toBytes()));
	}

	/** Opens the chooser in the folder ("" for the roots). */
	public static void open(FileMode mode, int filter, String folder, String name, String... history) {
		post(0, mode, filter, folder, name, "", "", history);
		AppStart.idle(100);
	}

	public static ListView list() {
		return (ListView) MainGarleRaClass.thisClass.findViewById(ViewIds.fileList);
	}

	public static List<String> rows() {
		List<String> names = new ArrayList<>();
		ListView list = list();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(((FileItem) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** The description a row shows under its name. */
	public static String description(String name) {
		return ((FileItem) list().getAdapter().getItem(rows().indexOf(name))).getDescription();
	}

	/** The row's view, once the row is listed (a cloud listing comes from another thread). */
	static View row(String name) {
		DialogRequest.idleUntil(() -> rows().contains(name));
		ListView list = list();
		int position = rows().indexOf(name);
		assertTrue(name + " in " + rows(), position >= 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void tap(String name) {
		ListView list = list();
		View v = row(name);
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, position);
		AppStart.idle(100);
	}

	/** Long-presses a row and picks a label of its menu. */
	public static void menu(String name, String label) {
		List<String> labels = new ArrayList<>();
		AlertDialog menu = longPress(name, labels);
		assertTrue(label + " in " + labels, labels.contains(label));
		shadowOf(menu).clickOnItem(labels.indexOf(label));
		AppStart.idle(100);
	}

	public static List<String> labels(String name) {
		List<String> labels = new ArrayList<>();
		longPress(name, labels).dismiss();
		return labels;
	}

	private static AlertDialog longPress(String name, List<String> labels) {
		ListView list = list();
		View v = row(name);
		int position = list.getPositionForView(v);
		list.getOnItemLongClickListener().onItemLongClick(list, v, position, position);
		AlertDialog menu = DialogRequest.latest();
		for (CharSequence item : shadowOf(menu).getItems())
			labels.add(item.toString());
		return menu;
	}

	/** Presses the positive button of the latest dialog. */
	public static void confirm() {
		DialogRequest.press(DialogRequest.latest(), AlertDialog.BUTTON_POSITIVE);
	}

	public static EditText input() {
		return (EditText) MainGarleRaClass.thisClass.findViewById(ViewIds.fileNameInput);
	}

	public static void click(int id) {
		MainGarleRaClass.thisClass.findViewById(id).performClick();
		AppStart.idle(100);
	}

	/** Taps the new-folder button, types the name into the dialog it asks and confirms. */
	public static void newFolder(String name) {
		click(ViewIds.newFolderButton);
		DialogRequest.views(DialogRequest.latest(), EditText.class).get(0).setText(name);
		confirm();
	}

	/** The last dialog reply (libIO 12) as strings; empty for a cancel. */
	public static List<String> reply() {
		assertTrue("a reply", EngineMailbox.received(12).size() > 0);
		byte[] last = AppStart.last(12);
		return last.length == 0 ? new ArrayList<>() : new ArrayList<>(new StringList(last, (byte) 0).getStrings());
	}
}
