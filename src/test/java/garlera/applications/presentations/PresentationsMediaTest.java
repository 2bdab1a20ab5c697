package garlera.applications.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.engine.EngineMailbox;

/** Sounds in slides (commands 32768-32774) and their pause with the activity. */
@RunWith(RobolectricTestRunner.class)
public class PresentationsMediaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mediaCommandsEachAnswerAndFollowTheActivity() throws Exception {
		Presentations app = AppStart.start();
		AppStart.post(74, new byte[] { 2 });// the app runs fully: pausing now pauses the engine
		File sound = tmp.newFile("chime.wav");
		writeWav(sound, 8000, 8000);
		// Robolectric's MediaPlayer decodes nothing: it is told the sound's length (1 s)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

		int id = media(32768, create(2, sound.getPath()));// create and start
		assertNotEquals(0, id);
		assertEquals(3, media(32771, AppStart.dwords(id)));// playing
		assertEquals(0, media(32772, AppStart.dwords(id)));
		assertEquals(2, media(32771, AppStart.dwords(id)));// paused inside the sound
		assertEquals(0, media(32773, AppStart.dwords(id)));
		assertEquals(3, media(32771, AppStart.dwords(id)));

		// the activity's pause releases the player; its resume builds it again and plays on
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(app);
		assertEquals(0, media(32771, AppStart.dwords(id)));// no player behind the id now
		int later = media(32768, create(2, sound.getPath()));// created while paused: it plays on
		instrumentation.callActivityOnResume(app);
		assertEquals(3, media(32771, AppStart.dwords(id)));
		assertEquals(3, media(32771, AppStart.dwords(later)));
		// a sound freed while paused: the one moved into its slot keeps its own state
		assertEquals(0, media(32772, AppStart.dwords(id)));
		instrumentation.callActivityOnPause(app);
		assertEquals(0, media(32774, AppStart.dwords(id)));
		instrumentation.callActivityOnResume(app);
		assertEquals(3, media(32771, AppStart.dwords(later)));

		assertEquals(0, media(32770, AppStart.dwords(later)));// rewind
		assertEquals(0, media(32774, AppStart.dwords(later)));// free
		assertEquals(0, media(32771, AppStart.dwords(later)));// unknown id
		assertEquals(0, media(32768, create(0, tmp.getRoot() + "/missing.wav")));// create fails
	}

	/** Posts a media command, checks that it got exactly one answer (libIO 32768) and returns it. */
	private static int media(int command, byte[] payload) {
		int before = EngineMailbox.received(32768).size();
		AppStart.post(command, payload);
		List<byte[]> answers = EngineMailbox.received(32768);
		assertEquals(before + 1, answers.size());
		return MainGarleRaClass.getDword(answers.get(before), 0);
	}

	/** Create: flags (2 start, 4 loop), the path's length in bytes, the path in UTF-16LE. */
	private static byte[] create(int flags, String path) {
		byte[] name = path.getBytes(StandardCharsets.UTF_16LE);
		return ByteBuffer.allocate(8 + name.length).order(ByteOrder.LITTLE_ENDIAN).putInt(flags).putInt(name.length).put(name).array();
	}

	/** A mono 16-bit PCM WAV file of a 440 Hz tone. */
	private static void writeWav(File file, int rate, int samples) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
		for (int i = 0; i < samples; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
	}
}
