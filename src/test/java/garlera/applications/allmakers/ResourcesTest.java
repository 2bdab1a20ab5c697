/*
 * Checks how the app loads sprite sheets, resources and raw bytes from its assets at the engine's
 * request, and the startup handshake that reports directories, locale and status to the engine.
 * Each test packs asset files into a zip with addAssets, posts engine commands and runs them with
 * flush. It then reads the replies EngineMailbox recorded, pixels of the frame, or static fields
 * of MainGarleRaClass. Assets carry an extra .mp3 suffix that requests and listings leave off, so
 * a request for sheet finds sheet.mp3.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.EngineMessages.*;
import static garlera.applications.presentations.AppStart.join;
import static garlera.applications.presentations.AppStart.utf16;
import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlera.applications.presentations.AppStart;
import garlera.engine.EngineMailbox;

/** Sprite sheets, assets and resources; the environment handshake. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void spriteSheetsAssetsAndResourceFiles() throws Exception {
		begin();
		// The 40x20 sheet holds two 20x20 cells side by side; pixel (21,1) lies one pixel into
		// cell 1, so drawing cell 1 at (10,10) puts it at (11,11).
		Bitmap cells = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		cells.eraseColor(Color.WHITE);
		cells.setPixel(21, 1, Color.BLACK);
		Bitmap resource = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		resource.eraseColor(Color.BLUE);
		resource.setPixel(0, 0, Color.MAGENTA); // the transparent key
		// cell 0 holds only a dark red pixel, cell 1 only a half transparent red one
		Bitmap dark = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		dark.setPixel(1, 1, Color.rgb(100, 0, 0));
		dark.setPixel(21, 1, Color.argb(128, 255, 0, 0));
		byte[] cellsPng = png(cells), resourcePng = png(resource), darkPng = png(dark);
		// header: pairs 1+0, image 0 and no image 1; pair table; one chunk (id 0, the resource); trailing block
		byte[] sheet = join(AppStart.dwords(0, 0, 1, 0, cellsPng.length, 0, 0, 0), cellsPng,
				AppStart.dwords(0x04030201, 1, 0, resourcePng.length), resourcePng, AppStart.dwords(4, 0x0a0b0c0d));
		// Same header layout, but with no chunk and a trailing block of three zero dwords.
		byte[] outlined = join(AppStart.dwords(0, 0, 1, 0, darkPng.length, 0, 0, 0), darkPng, AppStart.dwords(0, 0, 0));
		// face.ttf.mp3 is reported as a font and not among the other assets, as the reply 12
		// checks below show.
		addAssets("sheet.mp3", sheet, "data.mp3", "hello".getBytes(), "face.ttf.mp3", new byte[1], "outlined.mp3", outlined);
		// The fourth dword is 1 to load the sheet and 0 to load resource 0; the fifth is the
		// outline flag, set only in the later post of outlined.
		EngineMailbox.post(15, join(AppStart.dwords(0, 0, 0, 1, 0), "sheet".getBytes()));
		EngineMailbox.post(15, join(AppStart.dwords(0, 0, 0, 0, 0), "sheet".getBytes())); // resource 0
		send(14, 0, 1, 10, 10, 1); // sprite cell 1 as it is
		send(14, 0, 1, 40, 10, 0, 0); // cell 1 as page 0 in the pen colours
		// Resource 0 is drawn at (70,10); its magenta corner is the key and is left out, so
		// (70,10) reads black while (71,10) is blue.
		send(16, 0, 70, 10, 4, 4, 0, 0, 4, 4);
		// Commands 27 with 0 and then 1 give the two reply 12 entries read below: the other assets
		// as a #-separated UTF-16LE list, then the fonts after a leading count byte.
		send(27, 0);
		send(27, 1);
		flush();
		assertArrayEquals(AppStart.dwords(1, 0x04030201), EngineMailbox.received(11).get(0));
		assertArrayEquals(AppStart.dwords(2, 0x0a0b0c0d), EngineMailbox.received(17).get(0));
		assertEquals(0xffffffff, px(10, 10));
		assertEquals(0xff000000, px(11, 11));
		assertEquals(0xff000000, px(40, 10)); // bright pixels of a page are left out
		int pen = Color.rgb(MainGarleRaClass.kGrayTextPenClr_R, MainGarleRaClass.kGrayTextPenClr_G, MainGarleRaClass.kGrayTextPenClr_B);
		// The black pixel of cell 1, drawn as a page at (40,10), takes the gray text pen colour;
		// near allows a small difference in each channel.
		assertTrue(near(px(41, 11), Color.red(pen), Color.green(pen), Color.blue(pen)));
		assertEquals(0xff000000, px(70, 10));
		assertEquals(0xff0000ff, px(71, 10));
		java.util.List<byte[]> passed = EngineMailbox.received(12);
		String others = new String(passed.get(0), "UTF-16LE");
		assertTrue(others.contains("#data#") && others.contains("#sheet#") && !others.contains("face"));
		byte[] fonts = passed.get(1);
		assertEquals(1, fonts[0]);
		assertEquals("face.ttf#", new String(fonts, 2, fonts.length - 2, "UTF-16LE"));
		// the outline flag lifts the dark cell to full red and inverts the other one
		EngineMailbox.post(15, join(AppStart.dwords(0, 0, 0, 1, 1), "outlined".getBytes()));
		flush();
		Bitmap lifted = MainGarleRaClass.frameView.bitmapPool.bitmaps[0];
		// Dark red (100,0,0) becomes (255,155,155): each channel rises by 155, which brings red to
		// full.
		assertEquals(Color.rgb(255, 155, 155), lifted.getPixel(1, 1));
		assertTrue(Color.red(lifted.getPixel(21, 1)) < 10 && Color.blue(lifted.getPixel(21, 1)) > 245);
		MainGarleRaClass.ReleaseMemory(); // frees the sheet and both page bitmaps of each cell
		assertNull(MainGarleRaClass.frameView.bitmapPool.bitmaps[0]);
		assertNull(MainGarleRaClass.frameView.pageBitmaps[0]);
	}

	@Test
	public void assetBytesAndResourceHandles() throws Exception {
		begin();
		addAssets("data.mp3", "hello".getBytes());
		// The two dwords are an offset and a length: (1,3) on hello gives ell, and (0,0) gives the
		// whole asset.
		EngineMailbox.post(24, join(AppStart.dwords(1, 3), "data".getBytes()));
		EngineMailbox.post(24, join(AppStart.dwords(0, 0), "data".getBytes()));
		EngineMailbox.post(25, join(AppStart.dwords(7), "data".getBytes()));
		flush();
		assertArrayEquals("ell".getBytes(), EngineMailbox.received(12).get(0));
		assertArrayEquals("hello".getBytes(), EngineMailbox.received(12).get(1));
		int[] handle = EngineMailbox.handles().get(0);
		// The handle holds 1, the id 7 from command 25, a value the test leaves open, and the
		// asset's length of 5.
		assertArrayEquals(new int[] { 1, 7, handle[2], 5 }, handle);
	}

	@Test
	public void environmentHandshake() throws Exception {
		begin();
		// 40000 bytes are checked below as the sum of the second field of every call 2, so the
		// copy may be split over several calls.
		addAssets("fonts.dat.mp3", new byte[40000]);
		EngineMailbox.answer(1, 1, null); // the engine opens the file the resource is unpacked into
		// The name goes in as UTF-16 and comes back in reply 1 as single-byte text.
		EngineMailbox.post(26, join(AppStart.dwords(3, 0, 0), utf16("fonts.dat")));
		send(42);
		send(43, 1);
		send(48);
		EngineMailbox.post(78, join(AppStart.dwords(1, 8), utf16("/ext")));
		flush();
		// The files directory is reported with a trailing slash in reply 58, and reply 13 adds
		// config/ to it.
		String files = MainGarleRaClass.thisClass.getFilesDir().getAbsolutePath() + "/";
		assertEquals(files, new String(EngineMailbox.received(58).get(0), "UTF-16LE"));
		assertEquals(files + "config/", new String(EngineMailbox.received(13).get(0), "UTF-16LE"));
		assertArrayEquals("fonts.dat".getBytes(), EngineMailbox.received(1).get(0));
		int copied = EngineMailbox.calls().stream().filter(c -> c[0] == 2).mapToInt(c -> c[1]).sum();
		assertEquals(40000, copied);
		assertEquals(1, EngineMailbox.received(3).size());
		// 0x700 * 2 is 3584.
		assertEquals(0x700 * 2, MainGarleRaClass.getDword(EngineMailbox.received(52).get(0), 0));
		// The locale string is AJM followed by the default language, an underscore and the
		// country.
		assertEquals("AJM" + java.util.Locale.getDefault().getLanguage() + "_" + java.util.Locale.getDefault().getCountry(),
				new String(EngineMailbox.received(29).get(0), "UTF-16LE"));
		assertArrayEquals(new byte[] { (byte) MainGarleRaClass.esStatus }, EngineMailbox.received(27).get(0));
		assertEquals(9, EngineMailbox.received(28).get(0)[0]);
		assertFalse(new String(EngineMailbox.received(65).get(0), "UTF-16LE").isEmpty());
		assertEquals(1, EngineMailbox.received(30).size());
		assertArrayEquals(new String[] { "/ext" }, MainGarleRaClass.extPaths);
	}

	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality argument, so the decoded pixels match the ones
		// set.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Adds stored (uncompressed) assets to the app's asset manager, as an apk would carry them. */
	private static void addAssets(Object... namesAndBytes) throws IOException, ReflectiveOperationException {
		File zip = File.createTempFile("assets", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The arguments alternate: a name at each even index, its bytes at the next.
			for (int i = 0; i < namesAndBytes.length; i += 2) {
				byte[] content = (byte[]) namesAndBytes[i + 1];
				ZipEntry entry = new ZipEntry("assets/" + namesAndBytes[i]);
				// A STORED entry needs its size and CRC set before putNextEntry, or
				// ZipOutputStream rejects it.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(content.length);
				CRC32 crc = new CRC32();
				crc.update(content);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(content);
				out.closeEntry();
			}
		}
		// addAssetPath is not public API, so it is reached by reflection; entries must sit under
		// assets/ to be found.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(MainGarleRaClass.thisClass.getAssets(), zip.getAbsolutePath());
	}
}
