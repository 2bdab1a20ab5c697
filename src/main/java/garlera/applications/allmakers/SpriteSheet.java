/*
 * Loads a packed asset holding two sprite images, a page table and numbered image chunks. It
 * decodes the images into Bitmaps and passes them and the raw tables to the native side through
 * libIO. loadAsset is the entry point: a nonzero loader parses the header and fills the slot
 * tables, loader 2 reloads only the two images, and loader 0 decodes one chunk recorded by an
 * earlier load and recolors it. applyOutline must run before saveBitmaps, because saveBitmaps
 * recycles and clears slots 0 and 1 once it has sent them. The page bitmap array on frameView is
 * sized and cleared here.
 */
package garlera.applications.allmakers;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.IOException;

public final class SpriteSheet {
	/**
	 * Slots 0 and 1 hold the two sheet images and slot 2 holds the recolored chunk. The
	 * three-entry array is created only on the nonzero, non-2 loader path, so loader 0 and loader
	 * 2 calls depend on an earlier call of that kind.
	 */
	public Bitmap bitmaps[];

	/**
	 * Parallel per-slot tables for slots 0 and 1: each image's byte position and length in the
	 * asset, the tile area width (originX) and height (originY) that applyOutline scans, and the
	 * tile pitch (scaleSteps).
	 */
	int bitmapSizes[];
	int bitmapOffsets[];
	int originX[];
	int originY[];
	int scaleSteps[];
	/**
	 * Number of bitmaps entries that recycleBitmaps walks; it stays 0 until the nonzero, non-2
	 * loader path sets it to 3.
	 */
	int bitmapCount = 0;

	/**
	 * Byte positions and lengths of the chunks in the asset data, indexed by chunk id, so ids must
	 * fall between 0 and 7; both are null when the asset lists no chunks.
	 */
	int chunkOffsets[];
	int chunkLengths[];
	int entryCount;

	/**
	 * The full load is the nonzero loader other than 2. Returns FALSE after endit on an
	 * IOException or when remapColors fails, and TRUE otherwise. Every path except loader 2 ends
	 * by passing the item table through libIO; only the full load builds that table, so other
	 * paths send length 0 and null data. An empty or unreadable file skips all decoding but still
	 * sends that empty pass.
	 */
	public final Boolean loadAsset(String assetName, Boolean loadBoth, int resourceId, int styleFlag, int loader, int outlineFlag) {
		AssetManager assetManager = MainGarleRaClass.thisClass.getAssets();
		AssetFileDescriptor assetFd;
		FileInputStream fis;
		BitmapFactory.Options options;
		Bitmap bitmap;
		byte[] buffer = null, data;
		int bufferSize = 0;
		int size, offset, hdrSize, maxId, i;

		try {
			assetFd = assetManager.openFd(assetName + ".mp3");
			data = null;
			size = (int) assetFd.getLength();

			if (size > 0) {
				fis = assetFd.createInputStream();
				data = new byte[size];
				final int read = fis.read(data);
				fis.close();
				if (read != 0) {
					if (loader != 0) {
						// The value at offset 8 plus the value at offset 12 gives the page count.
						// For example, 4 and 6 give 10 pages and a 20-entry pageBitmaps array, two
						// entries per page.
						hdrSize = MainGarleRaClass.getDword(data, 8);
						MainGarleRaClass.frameView.pageOffset = MainGarleRaClass.getDword(data, 12) + hdrSize;
						if (MainGarleRaClass.frameView.pageOffset > 0)
							MainGarleRaClass.frameView.pageBitmaps = new Bitmap[MainGarleRaClass.frameView.pageOffset << 1];
						else MainGarleRaClass.frameView.pageBitmaps = null;

						bitmapOffsets = new int[2];
						bitmapSizes = new int[2];
						originX = new int[2];
						originY = new int[2];
						scaleSteps = new int[2];
						// Images follow a 32-byte header, with their lengths at offsets 16, 20 and
						// 28 and a gap length at 24. With loadBoth, slot 0 takes the image after
						// the first one on a 30-pixel grid; otherwise it takes the first image on
						// a 20-pixel pitch scanned 18 by 19.
						if (loadBoth) {
							bitmapOffsets[0] = MainGarleRaClass.getDword(data, 16) + 32;
							bitmapSizes[0] = MainGarleRaClass.getDword(data, 20);
							originX[0] = 30;
							originY[0] = 30;
							scaleSteps[0] = 30;
						} else {
							bitmapOffsets[0] = 32;
							bitmapSizes[0] = MainGarleRaClass.getDword(data, 16);
							originX[0] = 18;
							originY[0] = 19;
							scaleSteps[0] = 20;
						}
						// Slot 1 starts past the header, both earlier images and the gap: lengths
						// 1000, 500 and 8 put it at 1000+32+500+8 = 1540.
						bitmapOffsets[1] = MainGarleRaClass.getDword(data, 16) + 32 + MainGarleRaClass.getDword(data, 20) + MainGarleRaClass.getDword(data, 24);
						bitmapSizes[1] = MainGarleRaClass.getDword(data, 28);

						originX[1] = 40;
						originY[1] = 40;
						scaleSteps[1] = 40;

						// Reload path: bitmaps must already exist from an earlier full load, and
						// the old images are recycled before decoding so their pixel memory is
						// released first.
						if (loader == 2) {
							if (bitmaps[0] != null) {
								bitmaps[0].recycle();
								bitmaps[0] = null;
							}
							if (bitmaps[1] != null) {
								bitmaps[1].recycle();
								bitmaps[1] = null;
							}
							if (bitmapSizes[0] != 0)
								bitmaps[0] = BitmapFactory.decodeByteArray(data, bitmapOffsets[0], bitmapSizes[0]);
							if (bitmapSizes[1] != 0)
								bitmaps[1] = BitmapFactory.decodeByteArray(data, bitmapOffsets[1], bitmapSizes[1]);
							// Page bitmaps are recycled before the images are outlined; this path
							// returns without sending the item table.
							if (outlineFlag != 0) {
								maxId = MainGarleRaClass.frameView.pageOffset << 1;
								for (i = 0; i < maxId; i++) {
									if (MainGarleRaClass.frameView.pageBitmaps[i] != null) {
										MainGarleRaClass.frameView.pageBitmaps[i].recycle();
										MainGarleRaClass.frameView.pageBitmaps[i] = null;
									}
								}
								offset = bitmapOffsets[0];
								size = MainGarleRaClass.getDword(data, 28);
								applyOutline(0);
								applyOutline(1);
							}
							saveBitmaps();
							return Boolean.TRUE;
						} else {
							// The item table is the offset-8 header value as a dword followed by 4
							// bytes per page, so 10 pages give 44 bytes. The page entries are
							// copied from the bytes just after slot 1's image.
							bufferSize = (MainGarleRaClass.frameView.pageOffset << 2) + 4;
							buffer = new byte[bufferSize];
							offset = bitmapOffsets[1] + MainGarleRaClass.getDword(data, 28); // end of the second bitmap's data

							MainGarleRaClass.putDword(buffer, 0, hdrSize);
							// Clears both page bitmap entries of every page without recycling
							// them; when the page count is 0 or less the loop does not run, so a
							// null pageBitmaps is never touched.
							for (i = 0, maxId = 0; maxId < MainGarleRaClass.frameView.pageOffset; maxId++) {
								MainGarleRaClass.frameView.pageBitmaps[i++] = null;
								MainGarleRaClass.frameView.pageBitmaps[i++] = null;
							}
							size = MainGarleRaClass.frameView.pageOffset << 2;
							System.arraycopy(data, offset, buffer, 4, size);
							offset += size;
							// After the page table comes a chunk count, then for each chunk an id,
							// a length and the chunk bytes. Only the position and length are kept,
							// so a later loader 0 call can decode the chunk from the same asset.
							entryCount = MainGarleRaClass.getDword(data, offset);
							offset += 4;

							if (entryCount > 0) {
								chunkOffsets = new int[8];
								chunkLengths = new int[8];
								for (i = 0; i < entryCount; i++) {
									maxId = MainGarleRaClass.getDword(data, offset);
									offset += 4;
									hdrSize = MainGarleRaClass.getDword(data, offset);
									offset += 4;
									chunkOffsets[maxId] = offset;
									chunkLengths[maxId] = hdrSize;
									offset += hdrSize;
								}
							} else {
								chunkOffsets = null;
								chunkLengths = null;
							}
							// A trailing block with a nonzero length is sent as a RESBMP packet
							// whose first dword is 2 and whose remaining bytes are the block; for
							// example, 100 bytes become a 104-byte packet.
							size = MainGarleRaClass.getDword(data, offset);
							offset += 4;
							if (size > 0) {
								size += 4;
								byte[] chunkBytes = new byte[size];
								for (i = 4; i < size; i++) chunkBytes[i] = data[offset++];
								MainGarleRaClass.putDword(chunkBytes, 0, 2);
								MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_DATA_RESBMP_PASS, size, chunkBytes);
							}
							// Replaces the bitmap array with three empty slots. Each slot is
							// outlined right after it is decoded, before saveBitmaps can clear it.
							bitmapCount = 3;
							bitmaps = new Bitmap[3];
							for (i = 0; i < 2; i++) {
								if (bitmapSizes[i] != 0)
									bitmaps[i] = BitmapFactory.decodeByteArray(data, bitmapOffsets[i], bitmapSizes[i]);
								else bitmaps[i] = null;
								if (outlineFlag != 0) applyOutline(i);
							}
							saveBitmaps();
						}
					} else {
						// Chunk path: decodes without density scaling into a mutable ARGB copy
						// because remapColors writes pixels back. An id of 8 or more, a missing
						// chunk table or a zero length leaves slot 2 null, which remapColors
						// accepts.
						options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inDither = false;
						options.inDensity = 0;
						if (resourceId < 8 && chunkLengths != null && chunkLengths[resourceId] != 0) {
							bitmap = BitmapFactory.decodeByteArray(data, chunkOffsets[resourceId], chunkLengths[resourceId], options);
							bitmaps[2] = bitmap.copy(Bitmap.Config.ARGB_8888, true);
							bitmap.recycle();
						} else bitmaps[2] = null;
						if (!remapColors(styleFlag))
							return Boolean.FALSE;
					}
				}
			}
			MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_DATA_ITABLE_PASS, bufferSize, buffer);
		} catch (IOException ioex) {
			MainGarleRaClass.endit(0, 10);
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Recolors slot 2 in place from fixed key colors, with styleFlag widening the set in tiers.
	 * Magenta always becomes transparent. Any nonzero flag also maps the 192 gray to the face
	 * color, 6 and up adds navy to shadow and pure green to white, and 9 and up adds the 222 gray,
	 * dark green and mid green. With styleFlag 7, for example, a 222 gray pixel stays as it is.
	 */
	private boolean remapColors(int styleFlag) {
		final int imageWidth, imageHeight;
		final int[] pixelArray;
		final int faceRed, faceGreen, faceBlue;
		final int shadowRed, shadowGreen, shadowBlue;
		final int textRed, textGreen, textBlue;
		final int transparentColor, highlightColor, faceColor, shadowColor, textColor, whiteColor, lighterGray;
		int px;

		if (bitmaps[2] == null) return true;

		// The face color comes from shared settings, and the shadow scales it with integer math,
		// so face (200,100,50) gives shadow (120,60,30).
		faceRed = MainGarleRaClass.kSheetFaceClr_R;
		faceGreen = MainGarleRaClass.kSheetFaceClr_G;
		faceBlue = MainGarleRaClass.kSheetFaceClr_B;
		shadowRed = faceRed * 600 / 1000; // shadow color is 60% of face color
		shadowGreen = faceGreen * 600 / 1000; // shadow color is 60% of face color
		shadowBlue = faceBlue * 600 / 1000; // shadow color is 60% of face color
		textRed = MainGarleRaClass.kWindowTextClr_R;
		textGreen = MainGarleRaClass.kWindowTextClr_G;
		textBlue = MainGarleRaClass.kWindowTextClr_B;
		transparentColor = Color.argb(0, 0, 0, 0);
		highlightColor = Color.argb(255, 255, 255, 255);
		faceColor = Color.argb(255, faceRed, faceGreen, faceBlue);
		shadowColor = Color.argb(255, shadowRed, shadowGreen, shadowBlue);
		textColor = Color.argb(255, textRed, textGreen, textBlue);
		whiteColor = Color.argb(255, 255, 255, 255);
		lighterGray = Color.argb(255, 188, 188, 188);

		imageWidth = bitmaps[2].getWidth();
		imageHeight = bitmaps[2].getHeight();
		try {
			// The allocation and pixel copy sit inside the try, so an OutOfMemoryError on a large
			// image goes through endit and returns false.
			pixelArray = new int[imageWidth * imageHeight];
			bitmaps[2].getPixels(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);

			// index walks the flat row-major array alongside y and px; each pixel is tested in
			// order and only the first matching key is replaced.
			for (int index = 0, y = 0; y < imageHeight; y++) {
				for (px = 0; px < imageWidth; px++, index++) {
					// remap colors
					if (pixelArray[index] == Color.argb(255, 255, 0, 255))
						pixelArray[index] = transparentColor;
					else {
						if (styleFlag == 0) continue;

						if (pixelArray[index] == Color.argb(255, 192, 192, 192))
							pixelArray[index] = faceColor;
						else if (styleFlag < 6) continue;
						else if (pixelArray[index] == Color.argb(255, 0, 0, 128))
							pixelArray[index] = shadowColor;
						else if (pixelArray[index] == Color.argb(255, 0, 255, 0))
							pixelArray[index] = highlightColor;
						else if (styleFlag < 9) continue;
						else if (pixelArray[index] == Color.argb(255, 222, 222, 222))
							pixelArray[index] = lighterGray;
						else if (pixelArray[index] == Color.argb(255, 0, 64, 0))
							pixelArray[index] = textColor;
						else if (pixelArray[index] == Color.argb(255, 0, 128, 0))
							pixelArray[index] = whiteColor;
					}
				}
			}
			bitmaps[2].setPixels(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		} catch (OutOfMemoryError e) {
			MainGarleRaClass.endit(0, 65302);
			return false;
		}
		return true;
	}

	/**
	 * Releases the first bitmapCount sheet slots and every page bitmap. With bitmapCount 0 only
	 * pages are touched, and a page count of 0 or less skips the page loop, where pageBitmaps may
	 * be null.
	 */
	public final void recycleBitmaps() {
		int i = 0;

		for	(i = 0; i < bitmapCount; i++) {
			if (bitmaps[i] != null) bitmaps[i].recycle();
			bitmaps[i] = null;
		}
		for	(i = 0; i < MainGarleRaClass.frameView.pageOffset << 1; i++) {
			if (MainGarleRaClass.frameView.pageBitmaps[i] != null) {
				MainGarleRaClass.frameView.pageBitmaps[i].recycle();
				MainGarleRaClass.frameView.pageBitmaps[i] = null;
			}
		}
	}

	/**
	 * Runs only at GL stage 4. For each non-null slot 0 or 1, it builds a packet with a 24-byte
	 * header (slot index, width, height, originX, originY, scaleSteps) followed by one dword per
	 * pixel, and sends it through libIO. Each slot is recycled and set to null once its pixels are
	 * read.
	 */
	private void saveBitmaps() {
		int imageWidth, imageHeight;
		int[] pixelArray;
		byte[] fileData;
		int fileDataSize;
		int i, x, y;
		int bitmapIndex;

		if (MainGarleRaClass.openGlSuccessStage != 4) return; // nothing to do

		// go through the bitmaps
		for (i = 0; i < 2; i++) {
			// address the bitmap
			if (bitmaps[i] == null) continue;
			imageWidth = bitmaps[i].getWidth();
			imageHeight = bitmaps[i].getHeight();
			pixelArray = new int[imageWidth * imageHeight];
			bitmaps[i].getPixels(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			bitmaps[i].recycle();
			bitmaps[i] = null;

			// allocate our save buffer
			fileDataSize = (imageWidth * imageHeight << 2) + 24;
			// The buffer holds the header plus four bytes per pixel; the multiply binds before the
			// shift, so a 64 by 32 image needs 64*32*4+24 = 8216 bytes.
			fileData = new byte[fileDataSize];
			bitmapIndex = 24;

			// write the header to the buffer
			MainGarleRaClass.putDword(fileData, 0, i);
			MainGarleRaClass.putDword(fileData, 4, imageWidth);
			MainGarleRaClass.putDword(fileData, 8, imageHeight);
			MainGarleRaClass.putDword(fileData, 12, originX[i]);
			MainGarleRaClass.putDword(fileData, 16, originY[i]);
			MainGarleRaClass.putDword(fileData, 20, scaleSteps[i]);

			// rows are written bottom-up (our buffer is upside down)
			for (y = 0; y < imageHeight; y++) {
				// Source row height-1-y: for a height of 32, the first packet row comes from image
				// row 31.
				for (x = 0; x < imageWidth; x++, bitmapIndex += 4)
					MainGarleRaClass.putDword(fileData, bitmapIndex, pixelArray[(imageHeight - 1 - y) * imageWidth + x]);
			}
			// send header and data
			MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_DATA_RESBMP_PASS, fileDataSize, fileData);
		}
	}

	/**
	 * Adjusts each tile on a scaleSteps grid by scanning its originX by originY corner; partial
	 * tiles past the last full step are left alone. A tile with any bright opaque pixel is
	 * unchanged, a tile with only dark colored opaque pixels is lifted so its brightest channel
	 * reaches 255, and a tile with none has its visible pixels inverted. The image is first
	 * swapped for a mutable ARGB copy, because decoded bitmaps are immutable by default.
	 */
	private void applyOutline(int bitmapIndex) {
		if (bitmaps[bitmapIndex] == null) return;
		try {
			int imageWidth = bitmaps[bitmapIndex].getWidth();
			int imageHeight = bitmaps[bitmapIndex].getHeight();
			// Tile count per axis; for example, a 200-wide image with a 40 pitch gives 5 tiles,
			// and any remainder is skipped.
			int numPagesX = imageWidth / scaleSteps[bitmapIndex];
			int numPagesY = imageHeight / scaleSteps[bitmapIndex];

			Bitmap sourceBitmap = bitmaps[bitmapIndex];
			bitmaps[bitmapIndex] = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			sourceBitmap.recycle();

			int[] pixelArray = new int[imageWidth * imageHeight];
			bitmaps[bitmapIndex].getPixels(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);

			for (int pageY = 0; pageY < numPagesY; pageY++) {
				int startY = pageY * scaleSteps[bitmapIndex];
				int endY = startY + originY[bitmapIndex];

				for (int pageX = 0; pageX < numPagesX; pageX++) {
					int startX = pageX * scaleSteps[bitmapIndex];
					int endX = startX + originX[bitmapIndex];

					int index = startY * imageWidth + startX;
					// Moves from the end of one tile row to the start of the next, so originX must
					// not exceed the image width.
					int skipToNextRow = imageWidth - originX[bitmapIndex];
					int outlineDirection = 2;
					int maxComponent = 0;

					// 0: a bright opaque pixel was found, 1: only dark opaque pixels, 2: no opaque colored pixels
					scan:
					for (int y = startY; y < endY; y++) {
						for (int x = startX; x < endX; x++) {
							int pixelColor = pixelArray[index];
							int alpha = (pixelColor >>> 24);

							// The mask keeps the top five bits of each channel, so opaque pixels
							// with every channel below 8 count as black and are ignored.
							if (alpha == 255 && (pixelColor & 0xF8F8F8) != 0) {
								int r = (pixelColor >>> 16) & 0xFF;
								int g = (pixelColor >>> 8) & 0xFF;
								int b = pixelColor & 0xFF;

								// Weighted luma: (200,150,100) gives 159, which is at least 144,
								// so the tile is left unchanged and the scan stops. index is reset
								// before any writing pass, so leaving the scan mid-tile does no
								// harm.
								int brightness = (r * 30 + g * 59 + b * 11) / 100;
								if (brightness >= 144) {
									outlineDirection = 0;
									break scan;
								}

								if (r > maxComponent) maxComponent = r;
								if (g > maxComponent) maxComponent = g;
								if (b > maxComponent) maxComponent = b;
								outlineDirection = 1;
							}
							index++;
						}
						index += skipToNextRow;
					}

					if (outlineDirection != 0) {
						index = startY * imageWidth + startX;

						if (outlineDirection == 1) {
							// Adds the same offset to every visible pixel; a maximum of 100 adds
							// 155, turning (100,40,20) into (255,195,175).
							int highlightOffset = 255 - maxComponent;
							for (int y = startY; y < endY; y++) {
								for (int x = startX; x < endX; x++) {
									int pixelColor = pixelArray[index];
									int alpha = pixelColor >>> 24;
									if (alpha != 0) {
										pixelArray[index] = Color.argb(alpha,
												((pixelColor >>> 16) & 0xFF) + highlightOffset,
												((pixelColor >>> 8) & 0xFF) + highlightOffset,
												(pixelColor & 0xFF) + highlightOffset);
									}
									index++;
								}
								index += skipToNextRow;
							}
						} else {
							// No colored opaque pixel was found: each visible pixel's RGB is
							// inverted and its alpha kept, so black becomes white.
							for (int y = startY; y < endY; y++) {
								for (int x = startX; x < endX; x++) {
									int pixelColor = pixelArray[index];
									int alpha = pixelColor >>> 24;
									if (alpha != 0) {
										pixelArray[index] = Color.argb(alpha,
												255 - ((pixelColor >>> 16) & 0xFF),
												255 - ((pixelColor >>> 8) & 0xFF),
												255 - (pixelColor & 0xFF));
									}
									index++;
								}
								index += skipToNextRow;
							}
						}
					}
				}
			}

			bitmaps[bitmapIndex].setPixels(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			System.gc(); // Force a garbage collection
		} catch (OutOfMemoryError e) {
			MainGarleRaClass.endit(0, 65314);
		}
	}
}
