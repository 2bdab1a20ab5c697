package garlera.applications.presentations;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import garlera.applications.allmakers.DialogHelper;

/**
 * The engine's command 52 for a dialog that DialogHelper builds itself: the dialog id, then the
 * block DataBlock reads (names, strings, values, flags; texts as UTF-16LE ending in 0,0).
 */
public final class DialogRequest {

	private DialogRequest() {}

	public static void post(int id, String[] names, String[] strings, int... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(AppStart.dwords(id, names.length));
		for (String name : names)
			out.writeBytes(utf16z(name));
		out.writeBytes(AppStart.dwords(strings.length));
		for (String string : strings)
			out.writeBytes(utf16z(string));
		out.writeBytes(AppStart.dwords(values.length));
		out.writeBytes(AppStart.dwords(values));
		out.writeBytes(AppStart.dwords(0));
		AppStart.post(52, out.toByteArray());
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

	/** Lets the main loop run until the condition holds (work on other threads ends there), at most 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			AppStart.idle(50);
	}
}
