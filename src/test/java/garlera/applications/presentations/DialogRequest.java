package garlera.applications.presentations;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import garlera.applications.allmakers.DialogHelper;
import garlera.applications.filemanager.StringList;

/**
 * The engine's command 52: the dialog id, then the dialog's data (for a dialog that DialogHelper
 * builds itself the block DataBlock reads: names, strings, values, flags; texts as UTF-16LE ending
 * in 0,0); and the shown dialog as a user sees and works it.
 */
public final class DialogRequest {

	private DialogRequest() {}

	public static AlertDialog post(int id, String[] names, String[] strings, int... values) {
		return open(id, block(names, strings, values));
	}

	/** The block DataBlock reads: names, strings, values, flags 0. */
	public static byte[] block(String[] names, String[] strings, int... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] list : new String[][] { names, strings }) {
			out.writeBytes(AppStart.dwords(list.length));
			for (String string : list)
				out.writeBytes(utf16z(string));
		}
		out.writeBytes(AppStart.dwords(values.length));
		out.writeBytes(AppStart.dwords(values));
		out.writeBytes(AppStart.dwords(0));
		return out.toByteArray();
	}

	/** A string list as the engine sends it (and StringList writes it): count, lengths in UTF-16 units, UTF-16LE texts. */
	public static byte[] strings(String... strings) {
		StringList list = new StringList();
		for (String string : strings)
			list.add(string);
		return list.toBytes();
	}

	/** Posts command 52 with the dialog id and its data; returns the dialog shown last. */
	public static AlertDialog open(int id, byte[] data) {
		AppStart.post(52, AppStart.join(AppStart.dwords(id), data));
		return latest();
	}

	public static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of the message box shown last. */
	public static String message() {
		return "" + shadowOf(latest()).getMessage();
	}

	/** Presses a button (DialogInterface.BUTTON_...) of a dialog as a user would. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		AppStart.idle(100);
	}

	/** A text as the app sends it back: UTF-16LE ending in 0,0. */
	public static byte[] utf16z(String text) {
		return (text + "\0").getBytes(StandardCharsets.UTF_16LE);
	}

	/** The views of a type in a shown dialog, in layout order. */
	public static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/** Lets the main loop run until the condition holds (work on other threads ends there), at most 30 s. */
	public static void idleUntil(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
			AppStart.idle(40);
	}
}
