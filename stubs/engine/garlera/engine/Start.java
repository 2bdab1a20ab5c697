/*
 * The host's part of the program's start (README: mvn -B -ntp -q test -Dtest=Start). Robolectric
 * builds the Presentations activity with the engine stand-in (EngineMailbox), lets its main loop run
 * a moment, prints what the app sent to the engine (libIO codes and sizes) and writes a PNG of the
 * window to target/presentations.png. No more than that.
 */
package garlera.engine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.presentations.Presentations;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Presentations app = Robolectric.buildActivity(Presentations.class).setup().get();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		Map<Integer, TreeSet<Integer>> sent = new TreeMap<>();
		for (int[] call : EngineMailbox.calls())
			sent.computeIfAbsent(call[0], k -> new TreeSet<>()).add(call[1]);
		System.out.println("libLoop runs: " + EngineMailbox.loops());
		for (Map.Entry<Integer, TreeSet<Integer>> e : sent.entrySet())
			System.out.println("libIO " + e.getKey() + " sizes " + e.getValue());
		View window = app.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/presentations.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window " + window.getWidth() + "x" + window.getHeight() + " written to target/presentations.png");
	}
}
