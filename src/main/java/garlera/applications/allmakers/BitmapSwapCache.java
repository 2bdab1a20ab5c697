/*
 * Holds parallel per-slot arrays of bitmaps, configs, sizes, swap files and recency links, and the
 * logic that swaps bitmaps out to temporary files. ensureFreeMemory compares the frame buffers,
 * the pixel cache and the request against a memory budget. When the total is over, it writes the
 * least recently linked bitmaps to files and recycles them. transferBitmap does the file work in
 * both directions: a raw row format, or PNG for three configs when the caller does not ask for
 * fast transfer. allocate must run before any slot is used, and resize grows the arrays
 * afterwards.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.MainGarleRaClass.*;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class BitmapSwapCache {
	
	protected Bitmap.Config[] configs;
	/**
	 * -1 means the list is empty; newestIndex and oldestIndex always change together in allocate.
	 */
	public int newestIndex;
	protected int[] olderLinks;
	protected int[] newerLinks;
	protected int oldestIndex;
	public Bitmap[] bitmaps;
	/**
	 * A non-null entry is the temporary file that holds the slot's pixels while they are not in
	 * memory.
	 */
	protected File[] files;
	protected int capacity;
	protected int totalBytes;
	/**
	 * Estimated byte size for each slot; ensureFreeMemory sums these to decide how many slots to
	 * evict.
	 */
	protected int[] sizes;
			
	private BitmapSwapCache() {
	}
	
	BitmapSwapCache(byte marker) {
		this();
	}
	
	// Swap file layout: width and height as dwords, then the raw pixel rows.
	static Bitmap transferBitmap(Bitmap bm, Bitmap.Config config, File file, boolean fastTransfer) {
		Bitmap b = null;
		if (file != null) {
			swlCurrentSwapStartTime = android.os.SystemClock.uptimeMillis();
			try {
				// The indeterminate dialog is created only once, while none exists and the app is
				// not paused; swapWait records that it is showing.
				if (waitDlg == null && !paused) {
					waitDlg = new ProgressDialog(thisClass);
					waitDlg.setTitle("");
					waitDlg.setMessage(guiClass.extraLabel);
					waitDlg.setIcon(apc.getAppIcon());
					waitDlg.setIndeterminate(true);
					waitDlg.setCancelable(false);
					waitDlg.show();
					swapWait = true;
				}
				// ALPHA_8 and any config other than the three PNG-capable ones always use the raw
				// format, even when fastTransfer is false.
				if (fastTransfer || !(config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_8888 || config == Bitmap.Config.ARGB_4444)) {
					if (bm == null) {
						FileInputStream in = new FileInputStream(file);
						int width, height;
						byte[] b8 = new byte[8];
						in.read(b8);
						width = MainGarleRaClass.getDword(b8, 0);
						height = MainGarleRaClass.getDword(b8, 4);
						Bitmap bx = null;
						byte[] bData;
						int[] newPixels = new int[width];
						int ai, r, g, b2;
						// Row sizes for width 800 are 800 bytes for ALPHA_8, 2,400 for RGB_565 and
						// 3,200 for the rest. Alpha rows are built as ARGB and then copied to
						// ALPHA_8.
						if (config == Bitmap.Config.ALPHA_8) {
							bData = new byte[width];
							bx = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						} else {
							if (config == Bitmap.Config.RGB_565) {
								bData = new byte[width * 3];
								b = Bitmap.createBitmap(width, height, config);
							} else {
								bData = new byte[width * 4];
								b = Bitmap.createBitmap(width, height, config);
							}
						}
						for (int y = 0; y < height; y++) {
							in.read(bData);
							if (config == Bitmap.Config.ALPHA_8) {
								for (int ix = 0; ix < width; ix++) {
									ai = (int)bData[ix] & 0xff;
									// Each stored byte goes into all four channels, so the copy to
									// ALPHA_8 keeps it as the alpha value.
									newPixels[ix] = Color.argb(ai, ai, ai, ai);
								}

								bx.setPixels(newPixels, 0, width, 0, y, width, 1);
							} else {
								if (config == Bitmap.Config.RGB_565) {
									int ofs = 0;
									for (int ix = 0; ix < width; ix++) {
										r = (int)bData[ofs++] & 0xff;
										g = (int)bData[ofs++] & 0xff;
										b2 = (int)bData[ofs++] & 0xff;
										newPixels[ix] = Color.rgb(r, g, b2);
									}
									b.setPixels(newPixels, 0, width, 0, y, width, 1);
								} else {
									int ofs = 0;
									for (int ix = 0; ix < width; ix++) {
										int a = (int)bData[ofs++] & 0xff;
										r = (int)bData[ofs++] & 0xff;
										g = (int)bData[ofs++] & 0xff;
										b2 = (int)bData[ofs++] & 0xff;
										newPixels[ix] = Color.argb(a, r, g, b2);
									}
									b.setPixels(newPixels, 0, width, 0, y, width, 1);
								}
							}
						}
						in.close();
						if (config == Bitmap.Config.ALPHA_8) {
							b = bx.copy(Bitmap.Config.ALPHA_8, false);
							bx.recycle();
						}
						SwapLoadMonitor(width * height);
					} else {
						FileOutputStream out = new FileOutputStream(file);
						int width = bm.getWidth();
						int height = bm.getHeight();
						byte[] b8 = new byte[8];
						MainGarleRaClass.putDword(b8, 0, width);
						MainGarleRaClass.putDword(b8, 4, height);
						out.write(b8);
						byte[] bData;
						Canvas canvas = null;
						Paint whitePaint = null, blackPaint = null;
						Bitmap bx = null;
						Rect rect1 = null, rect2 = null;
						int[] pixels = new int[width];
						// For alpha bitmaps, each row is drawn with white paint over black, so the
						// low byte of the resulting pixel carries the coverage.
						if (config == Bitmap.Config.ALPHA_8) {
							bData = new byte[width];
							canvas = new Canvas();
							bx = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
							rect2 = new Rect(0, 0, width, 1);
							canvas.setBitmap(bx);
							whitePaint = new Paint();
							whitePaint.setAntiAlias(false);
							whitePaint.setARGB(255, 255, 255, 255);
							blackPaint = new Paint();
							blackPaint.setAntiAlias(false);
							blackPaint.setARGB(255, 0, 0, 0);
							rect1 = new Rect(0, 0, width, 0);
						} else {
							if (config == Bitmap.Config.RGB_565) {
								bData = new byte[width * 3];
								rect1 = new Rect(0, 0, 0, 0);
							} else {
								bData = new byte[width * 4];
								rect1 = new Rect(0, 0, 0, 0);
							}
						}
						for (int y = 0; y < height; y++) {
							if (config == Bitmap.Config.ALPHA_8) {
								// Render one row onto a one-line bitmap to read back the alpha values
								rect1.top = y;
								rect1.bottom = y + 1;
								canvas.drawRect(rect2, blackPaint);
								canvas.drawBitmap(bm, rect1, rect2, whitePaint);
								bx.getPixels(pixels, 0, width, 0, 0, width, 1);
								for (int ix = 0; ix < width; ix++)
									bData[ix] = (byte)(pixels[ix] & 0xff);
							} else {
								bm.getPixels(pixels, 0, width, 0, y, width, 1);
								if (config == Bitmap.Config.RGB_565) {
									int ofs = 0;
									for (int ix = 0; ix < width; ix++) {
										// 0xFF336699 is written as 0x33, 0x66, 0x99 in 3-byte mode
										// and as 0xFF, 0x33, 0x66, 0x99 in 4-byte mode.
										bData[ofs++] = (byte)(pixels[ix] >>> 16);
										bData[ofs++] = (byte)(pixels[ix] >>> 8);
										bData[ofs++] = (byte)(pixels[ix] & 0xff);
									}
								} else {
									int ofs = 0;
									for (int ix = 0; ix < width; ix++) {
										bData[ofs++] = (byte)(pixels[ix] >>> 24);
										bData[ofs++] = (byte)(pixels[ix] >>> 16);
										bData[ofs++] = (byte)(pixels[ix] >>> 8);
										bData[ofs++] = (byte)(pixels[ix] & 0xff);
									}
								}
							}
							out.write(bData);
						}
						out.close();
						if (config == Bitmap.Config.ALPHA_8) {
							// The canvas is moved off bx before bx is recycled.
							canvas.setBitmap(frameView.dummyBitmap);
							bx.recycle();
						}
						SwapLoadMonitor(width * height);
						
						b = frameView.dummyBitmap;
					}
				} else {
					if (bm == null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = config;
						opts.inDither = false;
						// inDensity 0 leaves the decoded size unscaled, so width and height match
						// the saved bitmap.
						opts.inDensity = 0;
						return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
					} else {
						FileOutputStream out = new FileOutputStream(file);
						// PNG is lossless, so the quality value 100 has no effect.
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						return frameView.dummyBitmap;
					}
				}
			} catch (OutOfMemoryError om) {
				endit(0, 65289);
				b = null;
			} catch (Exception e) {
				endit(0, 31);
				b = null;
			}
		} else
			endit(0, 23);
		return b;
	}
	
	final void allocate() {
		bitmaps = new Bitmap[capacity];
		olderLinks = new int[capacity];
		newerLinks = new int[capacity];
		sizes = new int[capacity];
		files = new File[capacity];
		configs = new Bitmap.Config[capacity];
		newestIndex = oldestIndex = -1;
		totalBytes = 0;
	}
	
	/**
	 * Frees bitmaps and deletes files for slots 0 to c-1 only; links, sizes and totalBytes are not
	 * reset.
	 */
	public void recycleFirst(int c) {
		for (int i = 0; i < c; i++) {
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
			if (files[i] != null) {
				files[i].delete();
				files[i] = null;
			}
		}
	}
	
	protected final void resize(int oldCapacity, int newCapacity) {
		Bitmap[] bi = new Bitmap[newCapacity];
		System.arraycopy(bitmaps, 0, bi, 0,	oldCapacity);
		bitmaps = bi;
		File[] f = new File[newCapacity];
		System.arraycopy(files, 0, f, 0, oldCapacity);
		files = f;
		Bitmap.Config[] c = new Bitmap.Config[newCapacity];
		System.arraycopy(configs, 0, c, 0, oldCapacity);
		configs = c;
		int[] s = new int[newCapacity];
		System.arraycopy(sizes, 0, s, 0, oldCapacity);
		sizes = s;
		int[] n = new int[newCapacity];
		System.arraycopy(newerLinks, 0, n, 0, oldCapacity);
		newerLinks = n;
		int[] o = new int[newCapacity];
		System.arraycopy(olderLinks, 0, o, 0, oldCapacity);
		olderLinks = o;
	}
	
	/**
	 * Returns true once the overage is gone, or after swapping out enough slots; file or memory
	 * errors return false.
	 */
	final boolean ensureFreeMemory(boolean swapOut, boolean doSwapOutCurrentPic, int reqBytes) {
    	boolean ok = false;
    	
    	// Bytes that have to be freed; zero or less means there is enough memory
     	int bytes = FrameGarleRaClass.frameBuffers.memoryUsage() + frameView.pixelCache.memoryUsage() + reqBytes;
		// Budget is memoryBudget minus a 3-byte-per-pixel screen buffer minus extraMemoryStress. A
		// 1920x1080 view reserves 6,220,800 bytes.
		bytes -= TabSetupBase.memoryBudget - (frameView.getWidth() * frameView.getHeight() * 3) 
    			- extraMemoryStress;          
    	// On these OS versions the budget leaves a further 8 MiB free.
    	if (androidOsVersion >= 30000)
        	bytes -= 8 * 1024 * 1024;
    	if (bytes <= 0)
    		ok = true;
    	else {
	    	System.gc();     	
	    	int clearBytes = totalBytes;
	    	boolean noCurrent = true;
	    	// Only when swapping with doSwapOutCurrentPic false is slot smIdle.currentPicId kept
	    	// in memory and left out of the count.
	    	if (swapOut && !doSwapOutCurrentPic && smIdle.currentPicId != -1) {
	    		noCurrent = false;
	    		clearBytes -= sizes[smIdle.currentPicId];
	    	}
	    	// Newest to oldest N 4 MB, M 3 MB, O 2 MB, needing 4 MB: this loop subtracts N and M,
	    	// stopping at O with 2 MB left. The step below moves back to M for 5 MB, and the last
	    	// loop evicts M and then O.
	    	int i = newestIndex;
	    	while (clearBytes > bytes) {
	    		if (bitmaps[i] != null && (noCurrent || smIdle.currentPicId != i))
	    			clearBytes -= sizes[i];
	    		i = olderLinks[i];
	    	}
	    	if (clearBytes < bytes && i != newestIndex) {
	    		if (i == -1)
	    			i = oldestIndex;
	    		else
	    			i = newerLinks[i];
	    		clearBytes += sizes[i];
	    	}
	    	// Evicts from i toward the oldest slot. If totalBytes never exceeded the need, i is
	    	// still newest and every unprotected slot is swapped.
	    	while (clearBytes > 0) {
	    		if (bitmaps[i] != null) {
	    			if (noCurrent || smIdle.currentPicId != i) {
	    				try {
							// An existing swap file is reused instead of being rewritten.
							if (files[i] == null) {
								try {
									files[i] = File.createTempFile("smPC", null, thisClass.getCacheDir());
								} catch (Exception e) {
					  				endit(0, 25);
					  				return false;
								}
								// swapOut is passed as fastTransfer, so a swapping cache writes
								// raw rows and a non-swapping one may write PNG.
								if (transferBitmap(bitmaps[i], configs[i], files[i], swapOut) == null)
									return false;
							}
	    				} catch (OutOfMemoryError om) {
	    					endit(0, 65285);
	    					return false;
	    				}
	    				if (swapOut)
	    					CommandHandler.resetCanvasTarget(i);
	    				bitmaps[i].recycle();
		    			bitmaps[i] = null;
			    		totalBytes -= sizes[i];
		    			clearBytes -= sizes[i];
	    			}
	    		}
	    		i = olderLinks[i];
	    	}
	    	ok = true;
    	}
    	return ok;
	}

}
