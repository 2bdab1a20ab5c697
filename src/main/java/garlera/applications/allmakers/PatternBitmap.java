/*
 * Draws an 8x8 two-colour pattern into an ARGB bitmap. The constructor allocates the buffers and
 * sets ready only on success. renderPattern redraws only when new pattern data arrives or any
 * colour channel changes. It reads eight row bytes starting at offset 4 and sets bit 1 to the
 * first colour and bit 0 to the second, with the high bit leftmost.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.MainGarleRaClass.*;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class PatternBitmap {
	
	private int color1Alpha, color1Red, color1Green, color1Blue;
	private int color2Alpha, color2Red, color2Green, color2Blue;
	private byte[] pattern;
	private int dataOffset;
	private int[] pixels;

	public boolean ready;
	public Bitmap bitmap;

	public PatternBitmap() {
		try {
			pattern = new byte[8 * 8];
			pixels = new int[8 * 8];
			bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			ready = false;
			bitmap = null;
			endit(0, 65281);
			return;
		}
		ready = true;
	}
	
	public final void renderPattern(int c1Alpha, int c1Red, int c1Green, int c1Blue, int c2Alpha, int c2Red, int c2Green, int c2Blue, byte[] bmpData) {
		// The colour fields start at 0, so a first call with all-zero colours and no data draws
		// nothing.
		if (ready && (bmpData != null || color1Alpha != c1Alpha || color1Red != c1Red || color1Green != c1Green || color1Blue != c1Blue || color2Alpha != c2Alpha || color2Red != c2Red || 
				color2Green != c2Green || color2Blue != c2Blue)) {
			color1Alpha = c1Alpha;
			color1Red = c1Red;
			color1Green = c1Green;
			color1Blue = c1Blue;
			color2Alpha = c2Alpha;
			color2Red = c2Red;
			color2Green = c2Green;
			color2Blue = c2Blue;
			if (bmpData != null)
				pattern = bmpData;
			int ofs = 0;
			dataOffset = 4;
			int col1 = Color.argb(color1Alpha, color1Red, color1Green, color1Blue);
			int col2 = Color.argb(color2Alpha, color2Red, color2Green, color2Blue);
			for (int y = 0; y < 8; y++) {
				// bmpData needs at least 12 bytes. A row byte 0xA0 puts col1 at x 0 and 2 and col2
				// elsewhere.
				byte b = pattern[dataOffset + y];
				int mask = 128;
				for (int x = 0; x < 8; x++, mask >>= 1) {
					if ((b & mask) != 0)
						pixels[ofs++] = col1;
					else
						pixels[ofs++] = col2;
				}
			}
			bitmap.setPixels(pixels, 0, 8, 0, 0, 8, 8);
		}
	}
	
}
