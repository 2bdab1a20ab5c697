/*
 * Builds Android Bitmaps for line ids from raw byte buffers in RGBA, opaque RGB, gray and 1-bit
 * layouts, and keeps them in the inherited parallel arrays (bitmaps, files, sizes, configs,
 * olderLinks, newerLinks) indexed by slot. Each attach method only touches an existing entry when
 * isData is 0; otherwise it decodes pixels from a fixed header offset into a new entry made by
 * addBitmap. touchBitmap moves an entry to the newest end and reloads a released Bitmap from its
 * file through transferBitmap. detachBitmap frees one entry and moves the last slot into the gap,
 * so used entries always fill slots 0 to count-1.
 */
package garlera.applications.allmakers;

import android.graphics.Bitmap;
import android.graphics.Color;

// Cache of Bitmaps addressed by a line id. Entries are kept in a doubly linked
// recency list (newest first); memory for a new or restored Bitmap has to be
// reserved before it is created.
public final class LineBitmapCache extends BitmapSwapCache {

	// line id of each cache entry
	protected int[] lineIds;

	// number of used entries
	protected int count;

	public LineBitmapCache() {
		super((byte) 0);
		capacity =2 * 4096; //DefaultSize
		allocate();

		// lineIds is sized to the same capacity as the inherited arrays, so a slot index is valid
		// in all of them.
		lineIds =new int[capacity];
		count=0;
	}

	// creates a new entry with an empty Bitmap and makes it the newest one
	private boolean addBitmap(int lineId, int w, int h, Bitmap.Config config, Bitmap.Config storedConfig, int reserveSize, int memorySize)
	{
		boolean success = true;
		try {
			// A full cache grows by 8192 slots, for example from 8192 to 16384.
			if (count == capacity)
				changeCapacity(8192);

			// Both this cache and frameBuffers must free reserveSize bytes. Because &&
			// short-circuits, frameBuffers is not asked when this cache cannot free enough.
			if (ensureFreeMemory(false, false, reserveSize)
					&& FrameGarleRaClass.frameBuffers
							.ensureFreeMemory(true, false, reserveSize)) {
				lineIds[count] = lineId;
				sizes[count] = memorySize;
				// totalBytes grows by memorySize, the size of the stored Bitmap, not by the larger
				// reserveSize.
				totalBytes += memorySize;
				configs[count] = storedConfig;
				bitmaps[count] = Bitmap.createBitmap(w, h, config);
				files[count] = null;
				// A new entry joins at the newest end. A -1 in newerLinks marks the newest entry,
				// and a -1 in olderLinks marks the oldest.
				olderLinks[count] = newestIndex;
				newerLinks[count] = -1;
				if (newestIndex != -1)
					newerLinks[newestIndex] = count;
				newestIndex = count;
				if (oldestIndex == -1)
					oldestIndex = newestIndex;
				count++;
			} else
				success = false;
		} catch (OutOfMemoryError oome) {
			MainGarleRaClass.endit(0, 65283);
			success = false;
		}

		return success;
	}

	private void changeCapacity(int delta) {

		capacity += delta;
		resize(count, capacity);
		int[] is = new int[capacity];
		// copy the used entries into the resized array
		System.arraycopy(lineIds, 0, is, 0, count);
		lineIds = is;

	}

	// moves the entry with the given line id to the front of the recency list
	// and restores its Bitmap from the saved data if it was released
	private boolean touchBitmap(int lineId)
	{
		boolean found = false;
		int index = newestIndex;
		// The search walks from the newest entry along olderLinks for at most count steps. Setting
		// n to count ends the loop once the entry is found.
		for (int n = 0; n < count; n++) {
			if (lineIds[index] == lineId) {
				found = true;
				// An entry that is already newest needs no relinking.
				if (newerLinks[index] != -1) {
					// Here the entry is oldest but not newest, so its newer neighbour becomes the
					// oldest entry.
					if (index == oldestIndex) {
						oldestIndex = newerLinks[index];
						olderLinks[oldestIndex] = -1;
					} else {
						olderLinks[newerLinks[index]] = olderLinks[index];
						newerLinks[olderLinks[index]] = newerLinks[index];
					}
					olderLinks[index] = newestIndex;
					newerLinks[index] = -1;
					if (newestIndex != -1)
						newerLinks[newestIndex] = index;
					newestIndex = index;
				}
				n = count;
			} else
				index = olderLinks[index];
		}

		if (!found)
			return false;
		// After relinking, the found entry is always at newestIndex.
		Bitmap bitmap = bitmaps[newestIndex];
		try {
			if (bitmap == null) {
				// A slot with neither a Bitmap nor a saved file has nothing to restore from, so
				// the call fails.
				if (null == files[newestIndex]) {
					MainGarleRaClass.endit(0, 24);
					return false;
				}
				if (!ensureFreeMemory(false, false, sizes[newestIndex])
						|| !(FrameGarleRaClass.frameBuffers
								.ensureFreeMemory(true, false, sizes[newestIndex])))
					return false;
				bitmaps[newestIndex] = transferBitmap(null, configs[newestIndex], files[newestIndex], false);
				if (bitmaps[newestIndex] == null) {
					MainGarleRaClass.endit(0, 26);
					return false;
				}
				// totalBytes only counts live Bitmaps, so it grows again only after a successful
				// restore.
				totalBytes += sizes[newestIndex];
			}
			return true;
		} catch (OutOfMemoryError oome) {
			MainGarleRaClass.endit(0, 65312);
			return false;
		}
	}

	public final boolean attachColorBitmap(int bitmapId,
            int isData, int isSoft, int width, int height, byte[] data) {
		boolean success = true;
		if (isData == 0) 
			success = touchBitmap(bitmapId);
		else {
			try {
				int wxh=width * height;
				if (isSoft == 2) {// ARGB, 4 bytes per pixel
					// reserveSize covers the input buffer, the Bitmap and one row of ints. For
					// width 10 and height 2: wxh is 20, reserve is data.length+80+40, and the
					// stored size is 80.
					if (!addBitmap(bitmapId, width, height,
							 Bitmap.Config.ARGB_8888,
							 Bitmap.Config.ARGB_8888, data.length + wxh* 4 + width* 4,
							 wxh* 4))
						success = false;
					else {
						int[] pixels=new int[width];
						// Pixel bytes start at offset 48. Each group of four bytes gives red,
						// green, blue and alpha, in that order.
						int l = 48;
						for (int y = 0; y < height; y++)
						{
							for (int x=0;x<width;x++) {
								pixels[x]=Color.argb(data[l + 3], data[l] & 255, data[l + 1] & 255, data[l + 2] & 255);
								l += 4;
							}
							// Writing one row per setPixels call keeps the int buffer at a single
							// row of width entries.
							bitmaps[newestIndex].setPixels(pixels, 0, width, 0, y, width, 1);
						}
					}
				} else if (isSoft == 1) { //grayscale
                        // Gray scale decoding, first byte of every 3 bytes
					if (!addBitmap(bitmapId, width, height,
                                 Bitmap.Config.ARGB_8888,
							 Bitmap.Config.ALPHA_8, data.length + wxh* 5 + width* 4,
                                 wxh* 1))
                            return false;
					else {
						// The reserve of five bytes per pixel covers the temporary ARGB Bitmap (4)
						// plus the ALPHA_8 copy (1). Only the copy's 1 byte per pixel is counted
						// as stored size.
						int[] pixels=new int[width];
						int l= 48;
						for (int y = 0; y < height; y++) {
							for (int x=0;x<width;x++) {
								int col=data[l] & 255;
								// The gray value also becomes alpha, so the ALPHA_8 copy keeps the
								// intensity.
								pixels[x]=Color.argb(col, col, col, col);
								l += 3;
							}
							bitmaps[newestIndex].setPixels(pixels, 0, width, 0, y, width, 1);
						}
						//convert to ALPHA_8
						Bitmap btmp=bitmaps[newestIndex];
						// The ARGB Bitmap is only a temporary. It is recycled once the ALPHA_8
						// copy exists, and a null copy is reported as a failure.
						bitmaps[newestIndex]=btmp.copy(Bitmap.Config.ALPHA_8, false);
						btmp.recycle();
						if (bitmaps[newestIndex] == null) {
							MainGarleRaClass.endit(0, 28);
                                	success = false;
						}
					}
				} else {// opaque RGB, 3 bytes per pixel
					// The same config is used for creation and storage. Its size is counted as
					// three bytes per pixel.
					if (!addBitmap(bitmapId, width, height,
							MainGarleRaClass.NONALPHABITMAPDEPTH,
							MainGarleRaClass.NONALPHABITMAPDEPTH,
							  data.length + wxh* 3 + width* 4,
                                 wxh* 3))
						success = false;
					else {
						int[] pixels=new int[width];
						int l = 48;
						for (int y = 0; y < height; y++) {
							for (int x=0;x<width;x++) {
								pixels[x]=Color.argb(255, data[l] & 255, data[l + 1] & 255, data[l + 2] & 255);
								l += 3;
							}
							bitmaps[newestIndex].setPixels(pixels, 0, width, 0, y, width, 1);
						}
					}
				}
			} catch (OutOfMemoryError oome) {
				MainGarleRaClass.endit(0, 65305);
				success = false;
			}
		}
		return success;
	}

	// 1 bit per pixel, rows padded to whole bytes
	public final boolean attachMonochromeBitmap(int line, int isData, int w, int h, byte[] arrB) {
		boolean success = true;
		if (isData == 0) 
			success = touchBitmap(line);
		else {
			try {
				int wxh=w * h;
				if (addBitmap(line, w, h, 
						 Bitmap.Config.ARGB_8888, 
						 Bitmap.Config.ALPHA_8, arrB.length + wxh* 5 + w * 4,
						 wxh* 1))
					{
						// Bits start at offset 32 and are read most significant first. mask steps
						// from 128 down to 1 within each byte.
						int pos = 32;
						byte bits=arrB[pos];
						int[] pixels=new int[w];
						int mask = 128;
						for (int y = 0; y < h; y++) {
							for (int x=0;x<w;x++) {
								if ((bits & mask) != 0)
									pixels[x]=Color.argb(255, 255, 255, 255);
								else 
									pixels[x]=Color.argb(0, 0, 0, 0);
								if (mask ==1) {
									mask = 128;
									// The bounds check stops a read past the end of arrB after the
									// last byte is used.
									if (++pos < arrB.length)
										bits = arrB[pos];
								} else
									mask >>= 1;
							}
							// This skips a row's partly used byte. For w=10, ten bits leave mask
							// at 32, so the next row starts at a new byte. For w=8, mask is
							// already back at 128 and nothing is skipped.
							if (mask != 128) {
								if (++pos < arrB.length)
									bits = arrB[pos];
								mask = 128;
							}
							bitmaps[newestIndex].setPixels(pixels, 0, w, 0, y, w, 1);
						}
						//convert to ALPHA_8
						Bitmap btmp=bitmaps[newestIndex];
						bitmaps[newestIndex]=btmp.copy(Bitmap.Config.ALPHA_8, false);
						btmp.recycle();
						if (bitmaps[newestIndex] == null) {
							MainGarleRaClass.endit(0, 16);
                                	success = false;
                            }
					} else
						success = false;
			} catch (OutOfMemoryError oome) {
				MainGarleRaClass.endit(0, 65303);
				success = false;
			}

		}
		return success;
	}

	public final void releaseAll() {
		recycleFirst(count);
	}

	// removes the entry with the given line id; the last entry takes its slot
	public final void detachBitmap(int line) {

		int index = newestIndex;
		for (int n = 0; n < count; n++) {
			if (lineIds[index] == line) {
				// The emptied slot is refilled from the last slot to keep the entries packed.
				int last = count - 1;
				if (index == oldestIndex) {
					oldestIndex = newerLinks[index];
					if (newerLinks[index] == -1) 
						newestIndex = -1;
					else
						olderLinks[newerLinks[index]] = -1;
				} else {
					newerLinks[olderLinks[index]] = newerLinks[index];
					if (newerLinks[index] == -1) 
						newestIndex = olderLinks[index];
					else
						olderLinks[newerLinks[index]] = olderLinks[index];
				}
				// totalBytes drops only when a live Bitmap is freed, matching how restores add to
				// it.
				if (bitmaps[index] != null) {
					bitmaps[index].recycle();
					bitmaps[index] = null;
					totalBytes -= sizes[index];
				}
				if (files[index] != null) {
					files[index].delete();
					files[index] = null;
				}
				// The moved entry keeps its place in the recency list. Lines below repoint its
				// neighbours, or newestIndex and oldestIndex, to the new slot.
				if (index != last) {
					bitmaps[index] = bitmaps[last];
					files[index] = files[last];
					lineIds[index] = lineIds[last];
					sizes[index] = sizes[last];
					configs[index] = configs[last];
					bitmaps[last] = null;
					files[last] = null;
					olderLinks[index] = olderLinks[last];
					newerLinks[index] = newerLinks[last];
					if (newerLinks[index] == -1)
						newestIndex = index;
					else
						olderLinks[newerLinks[index]] = index;
					if (olderLinks[index] == -1)
						oldestIndex = index;
					else
						newerLinks[olderLinks[index]] = index;
				}
				// Setting n to count ends the loop; count is then lowered by one for the removed
				// entry.
				n = count;
				count--;
			} else {
				index = olderLinks[index];
			}
		}
		// The cache shrinks by 8192 only when count falls to exactly 16384 below capacity. For
		// example, capacity 24576 with count 8192 becomes capacity 16384.
		if (count == capacity - 16384)
			changeCapacity(-8192);
	}

	// 8 bit gray values, 1 byte per pixel
	public final boolean attachGrayBitmap(int line, int isData, int w, int h, byte[] arrB) {
		boolean success = true;
		if (isData == 0) 
			success = touchBitmap(line);
		else {
			int wxh=w * h;
			try {
				if (addBitmap(line, w, h, 
						 Bitmap.Config.ARGB_8888, Bitmap.Config.ALPHA_8, arrB.length + wxh* 5 + w * 4, 
						 wxh* 1)) {
					// Gray bytes start at offset 44, one byte per pixel with no row padding.
					int pos = 44;
					int[] pixels=new int[w];
					for (int y = 0; y < h; y++) {
						for (int x=0;x<w;x++) {
							int gray= arrB[pos] & 255;
							pixels[x]= Color.argb(gray, gray, gray, gray);
							pos++;
						}
						bitmaps[newestIndex].setPixels(pixels, 0, w, 0, y, w, 1);
					}
					//convert to ALPHA_8
					Bitmap btmp=bitmaps[newestIndex];
					bitmaps[newestIndex]=btmp.copy(Bitmap.Config.ALPHA_8, false);
					btmp.recycle();
					if (bitmaps[newestIndex] == null) {
						MainGarleRaClass.endit(0, 17);
						success = false;
					}
				} else
					success = false;
			} catch (OutOfMemoryError oome) {
				MainGarleRaClass.endit(0, 65304);
				success = false;
			}
		}
		return success;
	}

	// Counts 256 bytes per entry on top of the bitmap bytes.
	final int memoryUsage() {
		// The count uses capacity, not count, so unused slots are included. For example, 8192
		// slots contribute 2097152 bytes before bitmap bytes.
		return capacity * 256 + totalBytes;
	}

}
