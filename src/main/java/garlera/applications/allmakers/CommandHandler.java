/*
 * Executes drawing and control commands that a native library queues for the Java side. queueIdle
 * runs when the main thread's message queue is idle. It handles gesture timeouts and pending
 * context menus, then calls processMessages. processMessages takes the library's stream lock
 * through libIO, reads length-prefixed command buffers into smDataGlobal and sends each one to
 * handleCommand, except menus and message boxes, which are shown after the lock is released.
 * handleCommand reads 32-bit fields with getDword at fixed offsets, where offset 0 holds the
 * command itself. It draws into frameView.bufferCanvas after selectPicture has bound the right
 * frame buffer, and invalidates the screen only when picture 0 is the target.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.MainGarleRaClass.*;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelXorXfermode;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import garlera.applications.filemanager.StringList;

/**
 * As a MessageQueue.IdleHandler, this object stays registered while queueIdle returns true;
 * returning false removes it from the queue, which happens once terminated is set or message
 * processing reports a stop.
 */
public final class CommandHandler implements MessageQueue.IdleHandler {

    /**
     * Primary drawing color, each channel 0-255. Commands that change the paint color for a moment
     * restore it from these fields with setARGB(alpha, red, green, blue). alpha is 255 after a
     * normal color set and 0 after the transparent value -1.
     */
    private int red;
    private int green;
    private int blue;
    private int alpha;

    /**
     * Alternate color, set by SETCOLOR with index 0. It is used only as the second color handed to
     * renderPattern for pattern fills, so changing it does not touch the paint.
     */
    private int altRed;
    private int altGreen;
    private int altBlue;
    private int altAlpha;

    /**
     * True while the stored color channels hold their complements. Write modes 4 and 8 switch this
     * on through setInverted, and SETCOLOR complements incoming colors while it is set.
     */
    private boolean inverted = false;

    // The picture currently bound to the buffer canvas, -1 for none.
    public static int currentPicId = -1;

    /**
     * Reads the target picture id from offset 4 of a drawing command and binds that frame buffer
     * to the shared canvas only when it differs from currentPicId. Two FRECT commands on picture 3
     * in a row bind once, then skip. After a rebind, the shared clip region is applied again so
     * drawing on the new bitmap stays inside frameView.clipRegion. Callers must use the returned
     * id for the picId == 0 invalidation check.
     */
    private static int selectPicture(byte[] data) {
        int picId = getDword(data, 4);

        if (currentPicId != picId) {
            frameView.bufferCanvas
                    .setBitmap(FrameGarleRaClass.frameBuffers.getBitmap(picId));
            // REPLACE drops whatever clip was in force on the canvas and puts the whole shared
            // region in its place.
            clipInPixels(frameView.clipRegion, Region.Op.REPLACE);
            currentPicId = picId;
        }

        return picId;
    }

    // Clips the buffer canvas to the region in the bitmap's own pixels, as Canvas.clipRegion did (it
    // does nothing on SDK 26 and later); a clip path alone would move with the matrix of command 32.
    private static void clipInPixels(Region region, Region.Op op) {
        // The current matrix is saved and put back afterwards, so later drawing keeps any
        // transform that SETALPHAMATRIX installed; only the clip path itself is laid down
        // untransformed.
        Matrix matrix = frameView.bufferCanvas.getMatrix();
        frameView.bufferCanvas.setMatrix(null);
        frameView.bufferCanvas.clipPath(region.getBoundaryPath(), op);
        frameView.bufferCanvas.setMatrix(matrix);
    }

    /**
     * Picks a device identifier by SDK level. Above 8 it reads the secure ANDROID_ID, and below 3
     * it reads the system setting. Levels 3 through 8 skip both and go straight to the telephony
     * id. For example, on SDK 5 deviceId stays null after the first block, so TelephonyManager is
     * asked. The result is null when every source fails, and the GETENVIRONMENT caller then sends
     * nothing.
     */
    private static String getDeviceIdentifier() {
        String deviceId = null;
        int sdkVer = Integer.parseInt(Build.VERSION.SDK);

        if (sdkVer > 8)
            deviceId = Settings.Secure.getString(
                    thisClass.getContentResolver(), Settings.Secure.ANDROID_ID);
        else if (sdkVer < 3)
            deviceId = Settings.System.getString(
                    thisClass.getContentResolver(), Settings.System.ANDROID_ID);

        // Any exception from the telephony lookup, such as a missing permission, is swallowed, and
        // deviceId keeps its previous value.
        if (deviceId == null) {
            try {
                TelephonyManager tm = (TelephonyManager) thisClass
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String telephonyId = tm.getDeviceId(); // Requires READ_PHONE_STATE
                if (telephonyId != null)
                    deviceId = telephonyId;
            } catch (Exception ex) {
            }
        }

        return deviceId;
    }

    /**
     * Must be called before a frame buffer slot is recycled or replaced. If the canvas is bound to
     * that picture, it is pointed at dummyBitmap and currentPicId becomes -1. That forces the next
     * selectPicture to rebind, even if the same id is allocated again with a new bitmap.
     */
    public static void resetCanvasTarget(int picId) {
        if (currentPicId == picId) {
            frameView.bufferCanvas.setBitmap(frameView.dummyBitmap);
            currentPicId = -1;
        }
    }

    /**
     * Draws an ARGB int array, with a stride equal to width, at x,y on the canvas that is
     * currently bound. The caller must have run selectPicture for picId first. The paint is used,
     * so the active xfermode applies, and hasAlpha is true, so pixels zeroed by MASKBLT come out
     * transparent.
     */
    private static void drawPixels(int picId, int x, int y, int width,
            int height, int[] pixels) {
        frameView.bufferCanvas.drawBitmap(pixels, 0, width, x, y, width,
                height, true, frameView.paint);

        if (picId == 0)
            frameView.invalidateFrameRect(x, y, x + width, y + height);
    }

    /**
     * Stores a byte array as an encoded string under key name. The preferences file is named after
     * the last dot-separated part of the package name, so "a.b.app" gives the file "app". With
     * appName null, the own package and context are used; otherwise the preferences are opened
     * through the other package's context. commit writes synchronously. An unknown package is
     * dropped without a reply.
     */
    public static void savePrefBytes(String appName, String name, byte[] data) {
        SharedPreferences prefs;

        String prefApp = (appName != null) ? appName : mAppName;

        String filename = prefApp.substring(prefApp.lastIndexOf('.') + 1);

        // The bytes are turned into a string by AndroidVersionClass.encodeBytes, because
        // SharedPreferences stores strings; loadPrefBytes undoes this with decodeBytes.
        String encData = AndroidVersionClass.encodeBytes(data);

        try {
            if (appName != null) {
                prefs = thisClass.createPackageContext(appName,
                        Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(
                        filename, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            } else {
                prefs = thisClass.getSharedPreferences(filename,
                        Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(name, encData);
            editor.commit();
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
    }

    /**
     * Saves or restores an inclusive rectangle x1..x2, y1..y2 of a frame buffer in slot backupIdx,
     * clamped to the bitmap. A restore writes the stored array back using the width and height
     * computed on that call. It therefore relies on the same rectangle that the matching backup
     * used, and it frees the slot afterwards.
     */
    private static void backupOrRestorePixels(boolean backup, int picId,
            int backupIdx, int x1, int y1, int x2, int y2) {
        try {
            // Inclusive corners, so x1 = 10 and x2 = 19 give a width of 10. Any rectangle with
            // zero or negative extent takes the else branch and just frees the slot.
            int width = x2 - x1 + 1;
            int height = y2 - y1 + 1;

            if (width > 0 && height > 0) {
                Bitmap copyFrom = FrameGarleRaClass.frameBuffers.getBitmap(picId);

                Rect area = new Rect();
                area.top = area.left = 0;
                area.right = copyFrom.getWidth() - 1;
                area.bottom = copyFrom.getHeight() - 1;

                // Left and top clamping moves the start onto the bitmap and shortens the extent by
                // the same amount. On a 100x50 bitmap, x1 = -10 with width 31 becomes x1 = 0 with
                // width 21.
                if (x1 < area.left) {
                    width -= area.left - x1;
                    x1 = area.left;
                }
                if (y1 < area.top) {
                    height -= area.top - y1;
                    y1 = area.top;
                }

                // Right and bottom clamping cuts the extent at the last pixel. x1 = 90 with width
                // 20 would reach 109 on a 100-pixel-wide bitmap, so width becomes 10.
                if ((x1 + width) - 1 > area.right)
                    width = ((area.right - x1) + 1);

                if ((y1 + height) - 1 > area.bottom)
                    height = ((area.bottom - y1) + 1);

                // Any earlier backup in the same slot is released first, so its memory accounting
                // is undone before the new array is counted.
                if (backup) {
                    releaseStoredPic(backupIdx);
                    if (width > 0 && height > 0) {
                        // Four bytes per pixel are added to extraMemoryStress here and removed
                        // again by releaseStoredPic, so the two must stay paired.
                        storeRestorePicSize[backupIdx] = ((width * height) << 2);
                        storeRestorePicData[backupIdx] = new int[width * height];
                        extraMemoryStress += storeRestorePicSize[backupIdx];
                        copyFrom.getPixels(storeRestorePicData[backupIdx], 0,
                                width, x1, y1, width, height);
                    }
                } else {
                    // A restore without a prior backup in this slot does nothing, not even an
                    // invalidation.
                    if (storeRestorePicData[backupIdx] != null) {
                        if (width > 0 && height > 0) {
                            copyFrom.setPixels(storeRestorePicData[backupIdx],
                                    0, width, x1, y1, width, height);
                        }
                        releaseStoredPic(backupIdx);
                        if (picId == 0)
                            frameView.invalidateFrameRect(x1, y1, (x1 + width),
                                    (y1 + height));
                    }
                }

            } else {
                // Release also if empty frames are specified.
                releaseStoredPic(backupIdx);
            }

        } catch (OutOfMemoryError oom) {
            // An out-of-memory error while copying ends the session through endit with this fixed
            // code.
            endit(0, 65315);
        }
    }

    /**
     * Reads a rectangle of a bitmap and sends it through libIO as raw rows. At 24 bpp, each pixel
     * takes 3 bytes and each row gets width & 3 pad bytes, which always gives a multiple of 4:
     * width 5 gives 15 + 1 = 16 bytes. Otherwise each pixel takes 4 bytes. A nonzero orientation
     * sends rows bottom-up. Returns false only after an out-of-memory error, which also ends the
     * session.
     */
    private static boolean sendBitmapData(Bitmap getFrom, int frmx, int frmy,
            int width, int height, int bpp, int orientation) {
        boolean result = true;
        int lineSize;
        int padSize;
        int newPixel;
        int pixLength = width * height;
        int pixel;
        int idx;
        int[] pixels = new int[pixLength];

        try {
            if (bpp == 24) {
                padSize = width & 3;
                newPixel = 3;
                lineSize = (width * newPixel) + padSize;
            } else {
                padSize = 0;
                newPixel = 4;
                lineSize = width << 2;
            }

            // One spare byte is allocated because putDword writes 4 bytes while the index moves on
            // by 3 at 24 bpp. The last pixel's write therefore reaches one byte past the pixel
            // data.
            byte[] data = new byte[(lineSize * height) + 1];

            getFrom.getPixels(pixels, 0, width, frmx, frmy, width, height);

            idx = 0;

            // Bottom-up order: y starts at the offset of the last row, pixLength - width, and
            // steps back one row at a time to 0. The same 3- or 4-byte pixel packing and row
            // padding apply.
            if (orientation != 0) {
                for (int y = pixLength - width; y >= 0; y -= width) {
                    for (int x = 0; x < width; x++) {
                        pixel = pixels[y + x];
                        putDword(data, idx, pixel);
                        idx += newPixel;
                    }
                    // Clears the byte that the overlapping fourth byte of the last putDword left
                    // behind, so the first pad byte is zero. With no padding, this byte is the
                    // first one of the next row and gets overwritten there.
                    data[idx] = 0x00;
                    idx += padSize;
                }
            } else {
                // Top-down 24 bpp needs the per-row loop for the padding; top-down 32 bpp has no
                // padding, so the pixels go out in one flat pass.
                if (bpp == 24) {
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            pixel = pixels[(y * width) + x];
                            putDword(data, idx, pixel);
                            idx += newPixel;
                        }
                        data[idx] = 0x00;
                        idx += padSize;
                    }
                } else {
                    for (int x = 0; x < pixLength; x++) {
                        pixel = pixels[x];
                        putDword(data, idx, pixel);
                        idx += newPixel;
                    }
                }
            }

            // idx now equals the exact payload length, meaning rows times the padded line size,
            // without the spare byte.
            libIO(INCOMMAND_DATA_BITMAP_PASS, idx, data);

        } catch (OutOfMemoryError oom) {
            endit(0, 65296);
            result = false;
        }

        return result;
    }

    /**
     * Reads the string stored under name from the same file that savePrefBytes would use, and
     * decodes it back to bytes. A missing key, an unknown package or a stored empty string all
     * come back as null.
     */
    public static byte[] loadPrefBytes(String appName, String name) {
        SharedPreferences prefs;
        String encData = "";

        String prefApp = (appName != null) ? appName : mAppName;

        String filename = prefApp.substring(prefApp.lastIndexOf('.') + 1);

        try {
            if (appName != null) {
                prefs = thisClass.createPackageContext(appName,
                        Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(
                        filename, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            } else {
                prefs = thisClass.getSharedPreferences(filename,
                        Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            }
            encData = prefs.getString(name, "");
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        // The empty default from getString serves as the "nothing stored" marker, so an empty
        // value cannot be told apart from a missing one.
        if (encData.compareTo("") == 0)
            return null;

        return AndroidVersionClass.decodeBytes(encData);
    }

    /**
     * Builds a collation weight table for the characters U+0020 - U+024F and
     * U+0370 - U+06FF and passes it, together with the current language code,
     * to the library. A table stored for the same language is reused.
     */
    private void buildCollationTable() {
        // The two ranges cover 560 and 912 code points, so 1472 characters are sorted. TABLE_SIZE,
        // 0x700, is one past the highest code point, so each character indexes the table directly.
        final int UNICODE_LOW = 0x20;
        final int UNICODE_HIGH = 0x24F;

        final int UNICODE_GREEK_LOW = 0x370;
        final int UNICODE_GREEK_HIGH = 0x6FF;

        final int TABLE_SIZE = 0x700;

        int idx;

        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();

        final String lct = "lcmptable.dat";

        // The cache file is read with the same layout that is built further down: an 8-byte header
        // whose dword at offset 4 is the language length in bytes, followed by the language in
        // UTF-16LE. A short read or an IOException falls through and rebuilds the table.
        if (thisClass.ProgramDirFileExists(lct)) {
            File inputFile;

            inputFile = new File(thisClass.getFilesDir().getAbsolutePath(), lct);
            FileInputStream fis;

            try {
                fis = new FileInputStream(inputFile);
                byte[] tmp = new byte[8];
                int sz;

                sz = tmp.length;

                if (fis.read(tmp) == sz) {
                    sz = getDword(tmp, 4);
                    byte[] langData = new byte[sz];
                    if (fis.read(langData) == sz) {
                        String langStored = new String(langData, "UTF-16LE");
                        // On a match, the library gets the table-order command with no data, so no
                        // table is built or sent.
                        if (lang.compareTo(langStored) == 0) {
                            fis.close();
                            libIO(INCOMMAND_DATA_LOCSTRINGSORDER_PASS, 0, null);
                            return;
                        }
                    }
                }
                fis.close();
            } catch (IOException ioe) {
            }
        }

        try {
            try {
                // Each code point in the two ranges becomes a one-character string, made from its
                // two little-endian UTF-16 bytes. idx counts how many were filled, so the array
                // can be trimmed before sorting.
                String[] allowed = new String[TABLE_SIZE];

                byte[] tmp = new byte[2];
                idx = 0;

                for (int x = 0; x < TABLE_SIZE; x++) {
                    boolean doIt = false;

                    if (x >= UNICODE_LOW && x <= UNICODE_HIGH)
                        doIt = true;
                    else if (x >= UNICODE_GREEK_LOW && x <= UNICODE_GREEK_HIGH)
                        doIt = true;

                    if (doIt) {
                        tmp[0] = (byte) (x & 0xff);
                        tmp[1] = (byte) (x >> 8);
                        allowed[idx++] = new String(tmp, "UTF-16LE");
                    }
                }

                // The trim matters: Arrays.sort with a Collator-based comparator would reach the
                // unused null slots of the 0x700-entry array.
                String[] allowedResized = new String[idx];

                System.arraycopy(allowed, 0, allowedResized, 0, idx);
                allowed = allowedResized;

                // IDENTICAL strength makes the collator tell apart characters that differ only in
                // case or accents.
                Collator collator = Collator.getInstance();
                collator.setStrength(Collator.IDENTICAL);
                CollatorComparator cc = new CollatorComparator(this, collator);
                // Sorted with CollatorComparator, which is built from this handler and the
                // collator.
                Arrays.sort(allowed, cc);

                // We calculate the collation weight and the character codes.
                int weight = 1;
                int[] weights = new int[allowed.length];
                int[] charCodes = new int[allowed.length];
                weights[0] = 1;
                byte[] allowedBytes = allowed[0].getBytes("UTF-16LE");
                charCodes[0] = (allowedBytes[0] & 0xff)
                        | ((allowedBytes[1] & 0xff) << 8);

                // Adjacent characters get the same weight unless the collator ranks the earlier
                // one strictly lower. A sorted run X, Y, Z in which Y and Z compare equal gets the
                // weights 1, 2, 2.
                for (int i = 1; i < allowed.length; i++) {
                    // Strictly lower raises the weight by one, so weights rise one step per
                    // distinct position in collation order.
                    if (collator.compare(allowed[i - 1], allowed[i]) < 0)
                        weight++;
                    weights[i] = weight;
                    allowedBytes = allowed[i].getBytes("UTF-16LE");
                    charCodes[i] = (allowedBytes[0] & 0xff)
                            | ((allowedBytes[1] & 0xff) << 8);
                }

                // Build the full table now, using the char codes as index.
                int[] collationTable = new int[TABLE_SIZE];

                // Code points outside both ranges keep weight 0 in the table.
                for (int i = 0; i < allowed.length; i++)
                    collationTable[charCodes[i]] = weights[i];

                byte[] langBytes = lang.getBytes("UTF-16LE");

                // Layout: dword 0 holds the table size in bytes (0xE00), dword 4 holds the
                // language length, then come the language bytes and 0x700 weights of two bytes
                // each, low byte first. For "en", that is 8 + 4 + 3584 = 3596 bytes.
                byte[] data = new byte[langBytes.length + TABLE_SIZE * 2 + 8];

                System.arraycopy(langBytes, 0, data, 8, langBytes.length);

                putDword(data, 0, TABLE_SIZE * 2);
                putDword(data, 4, langBytes.length);

                idx = langBytes.length + 8;

                for (int x = 0; x < TABLE_SIZE; x++) {
                    data[idx++] = (byte) (collationTable[x] & 0xff);
                    data[idx++] = (byte) (collationTable[x] >> 8);
                }

                // The library receives the full table with the language, the same layout the cache
                // check above reads back.
                libIO(INCOMMAND_DATA_LOCSTRINGSORDER_PASS, data.length, data);

            } catch (UnsupportedEncodingException uee) {
                endit(0, 55);
            }
        } catch (OutOfMemoryError oom) {
            endit(0, 65316);
        }
    }

    /**
     * Safe to call on an empty slot; the stored size is subtracted from extraMemoryStress only
     * when an array is actually held, so accounting is never taken off twice.
     */
    private static void releaseStoredPic(int backupIdx) {
        if (storeRestorePicData[backupIdx] != null) {
            extraMemoryStress -= storeRestorePicSize[backupIdx];
            storeRestorePicData[backupIdx] = null;
        }
    }

    /**
     * Switching the inversion state complements every stored channel with an 8-bit XOR: red 0x30
     * becomes 0xCF. Alpha is left as it is. Only the primary color is pushed to the paint here;
     * the alternate color takes effect at the next renderPattern.
     */
    private void setInverted(boolean truth) {
        if (inverted != truth) {
            inverted = truth;
            red = (red ^ 0xff) & 0xff;
            green = (green ^ 0xff) & 0xff;
            blue = (blue ^ 0xff) & 0xff;
            altRed = (altRed ^ 0xff) & 0xff;
            altGreen = (altGreen ^ 0xff) & 0xff;
            altBlue = (altBlue ^ 0xff) & 0xff;
            frameView.paint.setARGB(alpha, red, green, blue);
        }
    }

    /**
     * Executes one command whose buffer holds the command code at offset 0 and its fields from
     * offset 4 onward. Returning false tells processMessages to release the stream lock and stop.
     * That happens after TERMINATE, OOM, failed allocations, blocking messages and encoding
     * errors. The foreground flag decides whether user interface such as dialogs, URLs or the
     * keyboard may be shown.
     */
    public final boolean handleCommand(int command, int cmdLength,
            byte[] cmdData, boolean foreground) {
        switch (command) {
            // Field 4 picks the slot (nonzero for the primary color, zero for the alternate) and
            // field 8 holds the color, red in the low byte. 0x00336699 gives red 0x99, green 0x66
            // and blue 0x33.
            case OUTCOMMAND_DRAW_SETCOLOR: {
                int idx = getDword(cmdData, 4);
                int col = getDword(cmdData, 8);

                // The value -1 means transparent: the chosen slot gets alpha 0 and black channels.
                if (col == -1)
                    if (idx != 0) {
                        alpha = 0;
                        blue = green = red = 0;
                    } else {
                        altAlpha = 0;
                        altBlue = altGreen = altRed = 0;
                    } else {
                    // While inverted, the incoming color is complemented before it is split, so
                    // the stored channels match what setInverted would produce.
                    if (inverted)
                        col ^= 0xffffffff;
                    // Only the primary color is applied to the paint right away; the alternate
                    // color is read later by the pattern commands.
                    if (idx != 0) {
                        alpha = 255;
                        red = col & 0xff;
                        green = (col >> 8) & 0xff;
                        blue = (col >> 16) & 0xff;
                        frameView.paint.setARGB(alpha, red, green, blue);
                    } else {
                        altAlpha = 255;
                        altRed = col & 0xff;
                        altGreen = (col >> 8) & 0xff;
                        altBlue = (col >> 16) & 0xff;
                    }
                }
                break;
            }

            // x2 and y2 are used directly as the right and bottom edges, unlike MIXWITHCOLOR,
            // which treats them as a size.
            case OUTCOMMAND_DRAW_FRECT: {
                int picId = selectPicture(cmdData);
                int x1 = getDword(cmdData, 8);
                int y1 = getDword(cmdData, 12);
                int x2 = getDword(cmdData, 16);
                int y2 = getDword(cmdData, 20);
                frameView.bufferCanvas
                        .drawRect(x1, y1, x2, y2, frameView.paint);

                if (picId == 0)
                    frameView.invalidateFrameRect(x1, y1, x2, y2);
                break;
            }

            // Rebuilds the shared clip region as the union of nrects rectangles, each four dwords
            // starting at offset 8. With nrects 0, the region stays empty.
            case OUTCOMMAND_DRAW_CLIPSET: {
                int nrects = getDword(cmdData, 4);
                int offset = 8;
                int x1, x2, y1, y2;

                // Setting a zero-size rectangle with REPLACE empties the region before the union
                // loop adds to it.
                frameView.clipRegion.op(0, 0, 0, 0, Region.Op.REPLACE);
                for (int x = 0; x < nrects; x++) {
                    x1 = getDword(cmdData, offset); offset += 4;
                    y1 = getDword(cmdData, offset); offset += 4;
                    x2 = getDword(cmdData, offset); offset += 4;
                    y2 = getDword(cmdData, offset); offset += 4;
                    frameView.clipRegion.op(x1, y1, x2, y2, Region.Op.UNION);
                }
                // Applied at once to the current canvas. selectPicture applies the same region
                // again whenever the target picture changes.
                clipInPixels(frameView.clipRegion, Region.Op.REPLACE);
                break;
            }

            // A failed allocation stops the message loop, since later commands may draw into this
            // slot.
            case OUTCOMMAND_DRAW_CREATEDC: {
                int destIdx = getDword(cmdData, 4);
                int x = getDword(cmdData, 8);
                int y = getDword(cmdData, 12);
                int pixels = getDword(cmdData, 16);

                if (!FrameGarleRaClass.frameBuffers.allocateSlot(destIdx, x, y, pixels))
                    return false;
                break;
            }

            // The canvas is moved off the picture before its slot is recycled, so it never keeps
            // drawing into a freed bitmap.
            case OUTCOMMAND_DRAW_DELETEDC: {
                int idx = getDword(cmdData, 4);

                resetCanvasTarget(idx);
                FrameGarleRaClass.frameBuffers.recycleSlot(idx);
                break;
            }

            // Copies from picture srcPic at sx, sy into the selected picture at destx, desty with
            // size width x height. The stretch variant adds a source size at offsets 36 and 40,
            // while the plain copy uses the destination size.
            case OUTCOMMAND_DRAW_BITBLT:
            case OUTCOMMAND_DRAW_STRETCHBLT: {
                int picId = selectPicture(cmdData);
                int destx = getDword(cmdData, 8);
                int desty = getDword(cmdData, 12);
                int width = getDword(cmdData, 16);
                int height = getDword(cmdData, 20);
                int srcPic = getDword(cmdData, 24);
                int sx = getDword(cmdData, 28);
                int sy = getDword(cmdData, 32);
                int sw, sh;

                if (command == OUTCOMMAND_DRAW_STRETCHBLT) {
                    sw = getDword(cmdData, 36);
                    sh = getDword(cmdData, 40);
                } else {
                    sw = width;
                    sh = height;
                }

                // frameView.dirty holds the last WRITEMODE value. Modes 0, 3 and 10 rely on the
                // paint's xfermode. Every other mode is combined here pixel by pixel, one row at a
                // time, and only unscaled copies are supported, so a stretch in those modes ends
                // the session.
                if (frameView.dirty != 0 && frameView.dirty != 3
                        && frameView.dirty != 10) {
                    // These raster modes are combined pixel by pixel.
                    if (command == OUTCOMMAND_DRAW_STRETCHBLT) {
                        endit(0, 11);
                        return false;
                    }

                    // The xfermode is cleared while the combined rows are drawn, so the result is
                    // stored as computed instead of being blended again, and it is put back
                    // afterwards.
                    try {
                        Xfermode storeXM = frameView.paint.getXfermode();
                        frameView.paint.setXfermode(null);
                        // Two row buffers of width ints hold one source row and one destination
                        // row per iteration; a row is read, combined and written before the next
                        // is read.
                        int[] fromPixels = new int[width];
                        int[] toPixels = new int[width];

                        for (int y = 0; y < height; y++) {
                            FrameGarleRaClass.frameBuffers.getBitmap(srcPic).getPixels(fromPixels,
                                    0, width, sx, sy + y, width, 1);
                            FrameGarleRaClass.frameBuffers.getBitmap(picId).getPixels(
                                    toPixels, 0, width, destx, desty + y, width,
                                    1);
                            // Mode 1 ANDs source with destination and mode 2 ORs them. Any mode
                            // not listed copies the source row unchanged.
                            switch (frameView.dirty) {
                                case 1:
                                    for (int x = 0; x < width; x++)
                                        fromPixels[x] &= toPixels[x];
                                    break;

                                case 2:
                                    for (int x = 0; x < width; x++)
                                        fromPixels[x] |= toPixels[x];
                                    break;

                                // Mode 4 ignores the source and writes the complement of the
                                // destination with full alpha: 0xFF102030 becomes 0xFFEFDFCF.
                                case 4:
                                    for (int x = 0; x < width; x++)
                                        fromPixels[x] = ~(toPixels[x] & 0x00ffffff);
                                    break;

                                // Mode 8 keeps the source bits where the destination's color bits
                                // are clear. The complement sets the alpha bits, so the source
                                // alpha survives.
                                case 8:
                                    for (int x = 0; x < width; x++)
                                        fromPixels[x] = (fromPixels[x] & (~(toPixels[x] & 0x00ffffff)));
                                    break;
                            }
                            // drawPixels also invalidates the row when the target is picture 0.
                            drawPixels(picId, destx, desty + y, width, 1,
                                    fromPixels);
                        }
                        frameView.paint.setXfermode(storeXM);
                    } catch (OutOfMemoryError oom) {
                        endit(0, 65298);
                        return false;
                    }
                    break;
                }

                // The source rectangle has an exclusive right and bottom edge, so sx = 0 with sw =
                // 10 covers columns 0 to 9.
                Rect from = new Rect(sx, sy, sx + sw, sy + sh);

                // Different source and target with full alpha can be drawn
                // directly.
                if (picId != srcPic && frameView.alpha == 255) {
                    // A different source at full alpha is drawn in one scaled drawBitmap call with
                    // no temporary copy.
                    Rect to = new Rect(destx, desty, destx + width,
                            desty + height);
                    frameView.bufferCanvas.drawBitmap(
                            FrameGarleRaClass.frameBuffers.getBitmap(srcPic), from, to,
                            frameView.paint);
                } else {
                    // A copy within the same picture, or one with a global alpha below 255, first
                    // goes through a temporary bitmap of the source size. This keeps overlapping
                    // source and destination from reading pixels already overwritten, and lets the
                    // alpha be scaled per pixel.
                    try {
                        Bitmap tmp;
                        int tmpSize;

                        // Only the translucent case needs ARGB_8888, so the per-pixel alpha can be
                        // changed. The opaque case uses DCDEPTH. The memory estimate counts 4 or 3
                        // bytes per pixel to match.
                        if (frameView.alpha != 255) {
                            tmpSize = (sw * sh) << 2;
                            extraMemoryStress += tmpSize;
                            tmp = Bitmap.createBitmap(sw, sh,
                                    Bitmap.Config.ARGB_8888);
                        } else {
                            tmpSize = (sw * sh) * 3;
                            extraMemoryStress += tmpSize;
                            tmp = Bitmap.createBitmap(sw, sh, DCDEPTH);
                        }

                        // The source is copied unscaled into the temporary bitmap, and the scaling
                        // from sw x sh to width x height happens in the final draw.
                        Canvas to = new Canvas();
                        to.setBitmap(tmp);
                        Rect tmpArea = new Rect(0, 0, sw, sh);
                        to.drawBitmap(FrameGarleRaClass.frameBuffers.getBitmap(srcPic), from,
                                tmpArea, frameView.paint);
                        // The temporary canvas is pointed at dummyBitmap so it no longer refers to
                        // tmp before tmp is recycled.
                        to.setBitmap(frameView.dummyBitmap);

                        // Scales every pixel's alpha by frameView.alpha / 255 and keeps the RGB
                        // bits.
                        if (frameView.alpha != 255) {
                            int alphaPer255 = frameView.alpha;
                            int value;
                            int pixArray[] = new int[sw];
                            for (int y = 0; y < sh; y++) {
                                tmp.getPixels(pixArray, 0, sw, 0, y, sw, 1);
                                for (int x = 0; x < sw; x++) {
                                    // Integer scaling: a pixel alpha of 255 with frameView.alpha
                                    // 128 gives 255 * 128 / 255 = 128. The unsigned shift keeps
                                    // the alpha byte positive.
                                    value = (pixArray[x] >>> 24)
                                            * alphaPer255
                                            / 255;
                                    pixArray[x] = (value << 24)
                                            | (pixArray[x] & 0x00ffffff);
                                }
                                tmp.setPixels(pixArray, 0, sw, 0, y, sw, 1);
                            }
                        }

                        Rect r = new Rect(destx, desty, destx + width,
                                desty + height);

                        // The temporary bitmap is stretched to the destination rectangle through
                        // the paint, so the xfermode of mode 0, 3 or 10 applies here.
                        frameView.bufferCanvas.drawBitmap(tmp, tmpArea, r,
                                frameView.paint);

                        // Freed straight away, and the memory estimate is reduced by the same
                        // tmpSize added above.
                        tmp.recycle();
                        extraMemoryStress -= tmpSize;
                    } catch (OutOfMemoryError oom) {
                        endit(0, 65280);
                        return false;
                    }
                }

                // Only picture 0 is the visible frame, so only its changes need a screen
                // invalidation.
                if (picId == 0) {
                    frameView.invalidateFrameRect(destx, desty, destx + width,
                            desty + height);
                }
                break;
            }

            // Draws a line between two points, shifting the end points of lines that run
            // backwards. A vertical line drawn upward from (5,10) to (5,3) becomes (5,11) to
            // (5,4), and a horizontal line drawn leftward moves right by one. This keeps the same
            // pixels as the forward direction. A line whose two points coincide draws nothing.
            case OUTCOMMAND_DRAW_VLINE: {
                int picId = selectPicture(cmdData);
                int x1 = getDword(cmdData, 8);
                int y1 = getDword(cmdData, 12);
                int x2 = getDword(cmdData, 16);
                int y2 = getDword(cmdData, 20);

                // Only purely vertical or purely horizontal lines are shifted; diagonal lines are
                // drawn as given.
                if (x1 == x2) {
                    if (y1 > y2) {
                        y2++;
                        y1++;
                    } else if (y1 == y2)
                        break;
                } else if (y1 == y2 && x1 > x2) {
                    x2++;
                    x1++;
                }

                // The paint's current stroke width and dash effect from SETLINESTYLE apply to this
                // line.
                frameView.bufferCanvas.drawLine(x1, y1, x2, y2,
                        frameView.paint);

                if (picId == 0) {
                    // Order the corners; a zero extent gets one pixel.
                    if (x1 <= x2) {
                        if (x1 == x2)
                            x2++;
                        int d = x2;
                        x2 = x1;
                        x1 = d;
                    }
                    if (y1 <= y2) {
                        if (y1 == y2)
                            y2++;
                        int d = y2;
                        y2 = y1;
                        y1 = d;
                    }
                    // After the swaps, x2 and y2 hold the smaller and x1 and y1 the larger
                    // coordinate. A line from (3,4) to (7,4) invalidates (3,4)-(7,5).
                    frameView.invalidateFrameRect(x2, y2, x1, y1);
                }
                break;
            }

            // Fills a rectangle with a linear gradient from scol to ecol, one line per pixel row
            // or column. A nonzero vgrad draws horizontal lines stepping down, which gives a
            // vertical gradient.
            case OUTCOMMAND_DRAW_SHADERECT: {
                int picId = selectPicture(cmdData);
                int x1 = getDword(cmdData, 8);
                int y1 = getDword(cmdData, 12);
                int x2 = getDword(cmdData, 16);
                int y2 = getDword(cmdData, 20);
                int scol = getDword(cmdData, 24);
                int ecol = getDword(cmdData, 28);
                int vgrad = getDword(cmdData, 32);

                // Colors are packed with red in the low byte, the same packing as SETCOLOR.
                float sr = scol & 0xff;
                float sg = (scol >> 8) & 0xff;
                float sb = (scol >> 16) & 0xff;

                float er = ecol & 0xff;
                float eg = (ecol >> 8) & 0xff;
                float eb = (ecol >> 16) & 0xff;

                // range counts the lines to draw; a zero or negative extent draws none.
                int range;

                if (vgrad != 0)
                    range = (y2 - y1);
                else
                    range = (x2 - x1);

                // Dividing by range - 1 makes the last line land exactly on the end color. With
                // range 5 and red from 0 to 100, the step is 25 and the lines get 0, 25, 50, 75
                // and 100. A one-line range uses 1 to avoid dividing by zero and draws only the
                // start color.
                int steps;
                if (range > 1)
                    steps = range - 1;
                else
                    steps = 1;

                float stepr = (er - sr) / steps;
                float stepg = (eg - sg) / steps;
                float stepb = (eb - sb) / steps;

                // The paint alpha is forced to 255 for every line, so the gradient is opaque
                // whatever the current drawing color is.
                for (int x = 0; x < range; x++) {
                    frameView.paint.setARGB(255, (int) sr, (int) sg,
                            (int) sb);
                    if (vgrad != 0)
                        frameView.bufferCanvas.drawLine(x1, y1 + x, x2, y1 + x,
                                frameView.paint);
                    else
                        frameView.bufferCanvas.drawLine(x1 + x, y1, x1 + x, y2,
                                frameView.paint);
                    sr += stepr;
                    sg += stepg;
                    sb += stepb;
                }

                // The primary color is restored, since the loop left the paint with the last
                // gradient color.
                frameView.paint.setARGB(alpha, red, green, blue);

                if (picId == 0)
                    frameView.invalidateFrameRect(x1, y1, x2, y2);
                break;
            }

            // The command buffer defines the 8x8 pattern, and it is rendered with the current
            // primary and alternate colors. FPATRECT and FPOLYGON later reuse it by passing null.
            case OUTCOMMAND_DRAW_FILLPATTERN: {
                frameView.imageSet.renderPattern(alpha, red, green, blue,
                        altAlpha, altRed, altGreen, altBlue, cmdData);
                break;
            }

            // The pattern is rendered again with null so it picks up any color change made since
            // FILLPATTERN, then it is tiled over the rectangle.
            case OUTCOMMAND_DRAW_FPATRECT: {
                frameView.imageSet.renderPattern(alpha, red, green, blue,
                        altAlpha, altRed, altGreen, altBlue, null);

                int picId = selectPicture(cmdData);
                int x1 = getDword(cmdData, 8);
                int y1 = getDword(cmdData, 12);
                int x2 = getDword(cmdData, 16);
                int y2 = getDword(cmdData, 20);
                int phase = getDword(cmdData, 24);
                // Phase bits: the low three bits shift the tile horizontally and the bits from 4
                // up shift it vertically. Phase 0x35 gives an x phase of 5 and a y phase of 3.
                int xphase = (phase & 7);
                int yphase = phase >> 4;

                // The rectangle is intersected with the current clip so tiles that start left of
                // or above it are cut at its edge.
                Region clip = new Region(x1, y1, x2, y2);
                clipInPixels(clip, Region.Op.INTERSECT);

                // Tiles start up to 7 pixels before the rectangle by the phase and step by 8,
                // which keeps the pattern aligned to the phase and not to the rectangle corner.
                for (int y = y1 - yphase; y < y2; y += 8) {
                    for (int x = x1 - xphase; x < x2; x += 8) {
                        frameView.bufferCanvas.drawBitmap(
                                frameView.imageSet.bitmap, x, y, frameView.paint);
                    }
                }

                // The shared clip is applied again with REPLACE, which removes the temporary
                // intersection.
                clipInPixels(frameView.clipRegion, Region.Op.REPLACE);

                if (picId == 0)
                    frameView.invalidateFrameRect(x1, y1, x2, y2);
                break;
            }

            // Reads points of 8 bytes each from offset 16, building a closed path and its bounding
            // box. The first point is read whatever the count is. A nonzero fillMode fills with
            // the pattern; zero fills solid with the primary color.
            case OUTCOMMAND_DRAW_FPOLYGON: {
                int picId = selectPicture(cmdData);
                int fillMode = getDword(cmdData, 8);
                int points = getDword(cmdData, 12);
                int offset = 16;
                Path draw = new Path();
                Region region;

                // The first point starts the path and seeds the bounding box that the loop widens.
                int x = getDword(cmdData, offset);
                offset += 4;
                int y = getDword(cmdData, offset);
                offset += 4;
                draw.moveTo(x, y);
                int minx = x;
                int miny = y;
                int maxx = x, maxy = y;

                for (int point = 1; point < points; point++) {
                    x = getDword(cmdData, offset);
                    offset += 4;
                    y = getDword(cmdData, offset);
                    offset += 4;
                    draw.lineTo(x, y);
                    minx = (minx > x) ? x : minx;
                    miny = (miny > y) ? y : miny;

                    maxx = (maxx < x) ? x : maxx;
                    maxy = (maxy < y) ? y : maxy;
                }

                draw.close();

                // Pattern fill: the path is turned into a region bounded by the box, intersected
                // with the clip, and the 8x8 pattern is tiled over the box.
                if (fillMode != 0) {
                    region = new Region();

                    // Region.setPath needs a clip region; the bounding box limits it to the
                    // polygon's extent.
                    region.setPath(draw, new Region(minx, miny, maxx, maxy));
                    clipInPixels(region, Region.Op.INTERSECT);

                    frameView.imageSet.renderPattern(alpha, red, green, blue,
                            altAlpha, altRed, altGreen, altBlue, null);

                    // The low byte of fillMode carries the same phase layout as FPATRECT, low
                    // three bits for x and bits 4 to 7 for y.
                    int xphase = ((fillMode & 0xff) & 7);
                    int yphase = (fillMode & 0xff) >> 4;

                    for (int py = miny - yphase; py < maxy; py += 8) {
                        for (int px = minx - xphase; px < maxx; px += 8) {
                            frameView.bufferCanvas
                                    .drawBitmap(frameView.imageSet.bitmap, px, py,
                                            frameView.paint);
                        }
                    }

                    // Removes the polygon clip by applying the shared region again.
                    clipInPixels(frameView.clipRegion, Region.Op.REPLACE);
                } else {
                    // The style is set to FILL here because the selection marker and other code
                    // switch the paint to STROKE for a while.
                    frameView.paint.setStyle(Paint.Style.FILL);
                    frameView.bufferCanvas.drawPath(draw, frameView.paint);
                }

                if (picId == 0)
                    frameView.invalidateFrameRect(minx, miny, maxx, maxy);
                break;
            }

            // Draws one point with the paint; its size follows the current stroke width.
            case OUTCOMMAND_DRAW_SETPIXEL: {
                int picId = selectPicture(cmdData);
                int x = getDword(cmdData, 8);
                int y = getDword(cmdData, 12);
                frameView.bufferCanvas.drawPoint(x, y, frameView.paint);

                if (picId == 0)
                    frameView.invalidateFrameRect(x, y, x + 1, y + 1);
                break;
            }

            // Sets the pen width and dash pattern used by later line drawing. The arrays alternate
            // on and off lengths in pixels: type 1 is 5 on and 3 off, type 2 is 1 on and 3 off,
            // and types 3 and 4 add one or two short dots after each dash.
            case OUTCOMMAND_DRAW_SETLINESTYLE: {
                int penType = getDword(cmdData, 4);
                int width = getDword(cmdData, 8);

                frameView.paint.setStrokeWidth(width);

                switch (penType) {
                    case 1:
                        frameView.paint.setPathEffect(new DashPathEffect(
                                new float[] {
                                        5, 3
                                }, 0));
                        break;
                    case 2:
                        frameView.paint.setPathEffect(new DashPathEffect(
                                new float[] {
                                        1, 3
                                }, 0));
                        break;
                    case 3:
                        frameView.paint.setPathEffect(new DashPathEffect(
                                new float[] {
                                        5, 3, 1, 3
                                }, 0));
                        break;
                    case 4:
                        frameView.paint.setPathEffect(new DashPathEffect(
                                new float[] {
                                        5, 3, 1, 3, 1, 3
                                }, 0));
                        break;
                    // Type 5 uses an on length of 0, an off length of 32767 pixels and a phase of
                    // 1.
                    case 5:
                        frameView.paint.setPathEffect(new DashPathEffect(
                                new float[] {
                                        0, 32767
                                }, 1));
                        break;
                    // Any other pen type removes the path effect and gives solid lines.
                    default:
                        frameView.paint.setPathEffect(null);
                        break;
                }

                break;
            }

            // Draws one cell of a pooled icon sheet. Bit 0x10000 of the shell field picks sheet 1
            // instead of sheet 0. The remaining bits give the column in the low 5 bits and the row
            // above them. Nothing is drawn if that sheet is not loaded.
            case OUTCOMMAND_DRAW_ICON: {
                int picId = selectPicture(cmdData);
                int shell = getDword(cmdData, 8);
                int x1 = getDword(cmdData, 12);
                int y1 = getDword(cmdData, 16);
                int options = getDword(cmdData, 20);
                int orgIdx;

                if ((shell & 0x10000) != 0) {
                    orgIdx = 1;
                    shell &= 0xffff;
                } else
                    orgIdx = 0;

                if (frameView.bitmapPool.bitmaps[orgIdx] != null) {
                    Bitmap bmp;

                    // Shell 0x43 gives column 3 and row 2. With a scale step of 32, that is the
                    // source position (96,64).
                    int nx = (shell & 0x1f);
                    int ny = (shell >> 5);

                    int px = nx * frameView.bitmapPool.scaleSteps[orgIdx];
                    int py = ny * frameView.bitmapPool.scaleSteps[orgIdx];

                    // The cell size comes from the pool's originX and originY for the chosen
                    // sheet.
                    int pw = frameView.bitmapPool.originX[orgIdx];
                    int ph = frameView.bitmapPool.originY[orgIdx];

                    Rect to = new Rect(x1, y1, x1 + pw, y1 + ph);

                    // Option bit 0 clear draws a page bitmap for the frame number at offset 24,
                    // built by getPageBitmap using option bit 1. Option bit 0 set copies straight
                    // from the sheet.
                    if ((options & 1) == 0) {
                        int frameNr = getDword(cmdData, 24);

                        bmp = frameView.getPageBitmap(frameNr, orgIdx, px, py, pw, ph,
                                options & 2);

                        // A missing page bitmap stops the message loop.
                        if (bmp == null)
                            return false;

                        frameView.bufferCanvas.drawBitmap(bmp, x1, y1,
                                frameView.paint);
                    } else {
                        Rect from = new Rect(px, py, px + pw, py + ph);
                        frameView.bufferCanvas.drawBitmap(
                                frameView.bitmapPool.bitmaps[orgIdx], from, to,
                                frameView.paint);
                    }

                    if (picId == 0)
                        frameView.invalidateFrameRect(x1, y1, (x1 + pw),
                                (y1 + ph));
                }
                break;
            }

            // Loads an icon sheet from an asset. The file name runs from offset 24 to the end of
            // the command, and the flag and grid values sit before it. A failed load stops the
            // loop.
            case OUTCOMMAND_INITCLIENTRESOURCES: {
                int buflen = cmdLength - 24;
                byte[] fileNameBytes = new byte[buflen];
                System.arraycopy(cmdData, 24, fileNameBytes, 0, buflen);
                // This name is decoded with the platform's default charset, not UTF-16LE like most
                // strings in this protocol.
                String bmpFile = new String(fileNameBytes);
                Boolean shell = Boolean.valueOf(getDword(cmdData, 4) != 0);
                int x1 = getDword(cmdData, 8);
                int y1 = getDword(cmdData, 12);
                int nx = getDword(cmdData, 16);
                int ny = getDword(cmdData, 20);

                if (!frameView.bitmapPool.loadAsset(bmpFile, shell, x1, y1, nx, ny))
                    return false;
                break;
            }

            // Draws a scaled part of pooled sheet 2. The sizes at offsets 16, 20, 32 and 36 are
            // added to the positions to get the right and bottom edges.
            case OUTCOMMAND_DRAW_RESBITMAP:
                if (frameView.bitmapPool.bitmaps[2] != null) {
                    int picId = selectPicture(cmdData);
                    int destx = getDword(cmdData, 8);
                    int desty = getDword(cmdData, 12);
                    int destRight = getDword(cmdData, 16) + destx;
                    int destBottom = getDword(cmdData, 20) + desty;
                    int srcx = getDword(cmdData, 24);
                    int srcy = getDword(cmdData, 28);
                    int srcRight = getDword(cmdData, 32) + srcx;
                    int srcBottom = getDword(cmdData, 36) + srcy;
                    Rect to = new Rect(destx, desty, destRight, destBottom);
                    Rect from = new Rect(srcx, srcy, srcRight, srcBottom);
                    frameView.bufferCanvas.drawBitmap(frameView.bitmapPool.bitmaps[2], from, to,
                            frameView.paint);
                    if (picId == 0)
                        frameView.invalidateFrameRect(destx, desty, destRight, destBottom);
                }
                break;

            // Attaches a monochrome bitmap from the command to the pixel cache and draws it at
            // destx, desty. newestIndex points at the bitmap just attached. A failed attach stops
            // the loop.
            case OUTCOMMAND_DRAW_VBITBLT_PUT: {
                int picId = selectPicture(cmdData);
                int x = getDword(cmdData, 8);
                int y = getDword(cmdData, 12);
                int destx = getDword(cmdData, 16);
                int desty = getDword(cmdData, 20);
                int width = getDword(cmdData, 24);
                int height = getDword(cmdData, 28);

                if (!frameView.pixelCache.attachMonochromeBitmap(x, y, width, height, cmdData))
                    return false;

                // The paint gets the primary color before drawing, since the attached bitmap is
                // drawn through the paint.
                frameView.paint.setARGB(alpha, red, green, blue);
                frameView.bufferCanvas.drawBitmap(frameView.pixelCache.bitmaps[frameView.pixelCache.newestIndex],
                        destx, desty, frameView.paint);

                if (picId == 0)
                    frameView.invalidateFrameRect(destx, desty, destx + width, desty + height);
                break;
            }

            // Like VBITBLT_PUT, but with a gray bitmap and its own color given at offsets 16 to
            // 24.
            case OUTCOMMAND_DRAW_VGLYPH_PUT: {
                int picId = selectPicture(cmdData);
                int x = getDword(cmdData, 8);
                int y = getDword(cmdData, 12);
                int r = getDword(cmdData, 16);
                int g = getDword(cmdData, 20);
                int b = getDword(cmdData, 24);
                int destx = getDword(cmdData, 28);
                int desty = getDword(cmdData, 32);
                int width = getDword(cmdData, 36);
                int height = getDword(cmdData, 40);

                if (!frameView.pixelCache.attachGrayBitmap(x, y, width, height, cmdData))
                    return false;

                // The glyph color stays in the paint after this command until something sets the
                // paint color again.
                frameView.paint.setARGB(255, r, g, b);
                frameView.bufferCanvas.drawBitmap(frameView.pixelCache.bitmaps[frameView.pixelCache.newestIndex],
                        destx, desty, frameView.paint);

                if (picId == 0)
                    frameView.invalidateFrameRect(destx, desty, destx + width, desty + height);
                break;
            }

            // Stores the gesture timings that queueIdle checks: mdownMaxGestureTime is compared
            // with the time since the last touch-down. The indicator is refreshed so a change to
            // the show flag is visible at once.
            case OUTCOMMAND_GESTURESCONFIG: {
                mdownGestureWait = getDword(cmdData, 4);
                mdownMaxGestureTime = getDword(cmdData, 8);
                mdownMotionTolerance = getDword(cmdData, 12);
                if (getDword(cmdData, 16) != 0)
                    mdownGestureShow = true;
                else
                    mdownGestureShow = false;
                FrameGarleRaClass.updateGestureIndicator();
                break;
            }

            // Stores the raster mode in frameView.dirty, which BITBLT reads, and sets the matching
            // paint xfermode. Modes 4 and 8 reuse multiply and screen with the colors inverted.
            // The other modes clear the inversion.
            case OUTCOMMAND_DRAW_WRITEMODE: {
                int mode = getDword(cmdData, 4);
                frameView.dirty = mode;

                // Mode 1 multiplies and mode 2 screens. Modes 3 and 10 XOR, with opaque black or
                // transparent white as the XOR color. Any value not listed removes the xfermode.
                switch (mode) {
                    case 1:
                        setInverted(false);
                        frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                        break;
                    case 2:
                        setInverted(false);
                        frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                        break;
                    case 3:
                        setInverted(false);
                        frameView.paint.setXfermode(new PixelXorXfermode(Color.argb(255, 0, 0, 0)));
                        break;
                    case 4:
                        setInverted(true);
                        frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                        break;
                    case 8:
                        setInverted(true);
                        frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                        break;
                    case 10:
                        setInverted(false);
                        frameView.paint.setXfermode(new PixelXorXfermode(Color.argb(0, 255, 255, 255)));
                        break;
                    default:
                        setInverted(false);
                        frameView.paint.setXfermode(null);
                        break;
                }
                break;
            }

            // Passes the exit value at offset 4 to endit and stops the loop.
            case OUTCOMMAND_TERMINATE:
                endit(getDword(cmdData, 4), 0);
                return false;

            // Sets how many frame buffer slots are available.
            case OUTCOMMAND_DRAW_REALLOCATEDCARRAY:
                FrameGarleRaClass.frameBuffers.setCapacity(getDword(cmdData, 4));
                break;

            // Sends the asset named from offset 12 onward, together with the two values at offsets
            // 4 and 8; the name uses the default charset.
            case OUTCOMMAND_GETASSETS: {
                int buflen = cmdLength - 12;
                int first = getDword(cmdData, 4);
                int second = getDword(cmdData, 8);
                byte[] name = new byte[buflen];
                System.arraycopy(cmdData, 12, name, 0, buflen);
                SendAssets(new String(name), first, second);
                break;
            }

            // Sends a handle for the asset named from offset 8; the name uses the default charset.
            case OUTCOMMAND_GETRESOURCEHANDLE: {
                int buflen = cmdLength - 8;
                int handle = getDword(cmdData, 4);
                byte[] name = new byte[buflen];
                System.arraycopy(cmdData, 8, name, 0, buflen);
                SendAssetsHandle(new String(name), handle);
                break;
            }

            // Answers the library's start-up query. It stores the build, debug and control values,
            // then sends the program, configuration, APK, temporary and data paths, device
            // details, the start file, the collation table and a platform tag, each through libIO
            // in this order. Resources are unpacked between the configuration path and the later
            // sends.
            case OUTCOMMAND_GETENVIRONMENT: {
                try {
                    buildType = getDword(cmdData, 4);
                    // Both branches store the new debug value; the log entry is written only when
                    // bit 0 was clear before.
                    if ((debugType & 1) != 0) {
                        debugType = getDword(cmdData, 8);
                    } else {
                        debugType = getDword(cmdData, 8);
                        AndroidVersionClass.debugLog(true, 1, "JavaDebugStartFromEnvironment");
                    }
                    clientControlFlags = getDword(cmdData, 12);

                    // The rest of the command, from offset 16, is a UTF-16LE resource list for
                    // UnpackResources.
                    byte[] resData = new byte[cmdLength - 16];
                    System.arraycopy(cmdData, 16, resData, 0, cmdLength - 16);
                    String resources = new String(resData, "UTF-16LE");

                    // Debug bit 0x800 shows debug information, and queueIdle repeats it on every
                    // idle pass. With bit 0x200 clear, the renderer stage is set to 1 and the
                    // OpenGL layer is hidden.
                    if ((debugType & 0x800) != 0)
                        frameView.showDebugInfo();
                    if ((debugType & 0x200) == 0)
                        openGlSuccessStage = 1;
                    if (openGlSuccessStage == 1 && openGlLayer != null)
                        openGlLayer.setVisibility(View.GONE);

                    // Example platform tag: stage 1 on a non-large screen in English for the
                    // United States gives "AJMen_US".
                    File filesDir = thisClass.getFilesDir();
                    File cacheDir = thisClass.getCacheDir();
                    profilePath = filesDir.getAbsolutePath();
                    String cachePath = cacheDir.getAbsolutePath();

                    // Platform tag: renderer, device class, language and country.
                    String platformId = new StringBuilder("A")
                            .append(openGlSuccessStage != 1 ? "O" : "J")
                            .append(AppUtils.isLargeScreen() ? "T" : "M")
                            .append(Locale.getDefault().getLanguage()).append("_")
                            .append(Locale.getDefault().getCountry()).toString();

                    // A trailing slash is ensured so the configuration path appended next reads
                    // ".../files/config/" and not ".../filesconfig/".
                    if (!profilePath.endsWith("/"))
                        profilePath = profilePath + "/";

                    byte[] data = profilePath.getBytes("UTF-16LE");
                    libIO(INCOMMAND_DATA_PROGPATH_PASS, data.length, data);

                    profilePath = profilePath + "config/";
                    data = profilePath.getBytes("UTF-16LE");
                    libIO(INCOMMAND_DATA_CFGPATH_PASS, data.length, data);

                    // Resources are unpacked after both paths are sent and before the remaining
                    // values.
                    thisClass.UnpackResources(resources);

                    // The APK path is sent only when debug bit 0x1000 is set.
                    if ((debugType & 0x1000) != 0) {
                        data = thisClass.getApplicationInfo().sourceDir.getBytes("UTF-16LE");
                        if (data.length != 0)
                            libIO(INCOMMAND_DATA_APKPATH_PASS, data.length, data);
                    }

                    // The brand, device id and network MAC address are sent only when they are not
                    // empty; a missing value is skipped, not sent as empty.
                    data = Build.BRAND.getBytes("UTF-16LE");
                    if (data.length != 0)
                        libIO(38, data.length, data);

                    String deviceId = getDeviceIdentifier();
                    if (deviceId != null) {
                        data = deviceId.getBytes("UTF-16LE");
                        if (data.length != 0)
                            libIO(87, data.length, data);
                    }

                    // Any failure while reading the connection info is swallowed, so the
                    // environment setup still finishes.
                    try {
                        WifiInfo connectionInfo = ((WifiManager) thisClass
                                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                        if (connectionInfo != null) {
                            String macAddress = connectionInfo.getMacAddress();
                            if (macAddress != null) {
                                data = macAddress.getBytes("UTF-16LE");
                                if (data.length != 0)
                                    libIO(80, data.length, data);
                            }
                        }
                    } catch (Exception ex) {
                    }

                    // The start file is passed once and then cleared, so a later environment query
                    // does not open it again.
                    if (startUpFile != null) {
                        data = startUpFile.getBytes("UTF-16LE");
                        if (data.length != 0)
                            libIO(INCOMMAND_DATA_STARTFILE_PASS, data.length, data);
                        startUpFile = null;
                    }

                    data = cachePath.getBytes("UTF-16LE");
                    libIO(INCOMMAND_DATA_TMPPATH_PASS, data.length, data);

                    data = getHomePath().getBytes("UTF-16LE");
                    libIO(INCOMMAND_DATA_DATPATH_PASS, data.length, data);

                    // The collation table is built here, after the paths, so the cache file lookup
                    // can use getFilesDir.
                    buildCollationTable();

                    data = platformId.getBytes("UTF-16LE");
                    libIO(INCOMMAND_DATA_LOCSTRING_PASS, data.length, data);

                    // Inch units are chosen only for the country code "US"; every other country
                    // uses the other unit system.
                    DialogHelper.inchUnits = Locale.getDefault().getCountry().equals("US");
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 7);
                    return false;
                }
                break;
            }

            // Lists top-level assets whose names end in ".mp3", separated by '#', with that suffix
            // stripped. Field 4 nonzero keeps only font files (.pfa, .pfb, .ttc, .ttf, .otf before
            // the suffix); zero keeps every other ".mp3" asset.
            case OUTCOMMAND_GETRESOURCEFILES: {
                AssetManager assets = thisClass.getAssets();
                try {
                    String[] names = assets.list("");
                    String list = new String("#");
                    int count = 0;
                    int fontsOnly = getDword(cmdData, 4);

                    for (int x = 0; x < names.length; x++) {
                        boolean take = names[x].endsWith(".mp3");
                        if (take) {
                            take = names[x].endsWith(".pfa.mp3") || names[x].endsWith(".pfb.mp3")
                                    || names[x].endsWith(".ttc.mp3") || names[x].endsWith(".ttf.mp3")
                                    || names[x].endsWith(".otf.mp3");
                            if (fontsOnly == 0)
                                take = !take;
                        }
                        if (take) {
                            // The last four characters are dropped, so "x.ttf.mp3" is listed as
                            // "x.ttf".
                            list = list + names[x].substring(0, names[x].length() - 4) + "#";
                            count++;
                        }
                    }

                    try {
                        byte[] data;
                        // For the non-font list, one extra '#' is appended and the low byte of
                        // that last character is zeroed, so the UTF-16 string ends with U+0000.
                        // Assets "a.dat.mp3" and "b.txt" give "#a.dat#" followed by that
                        // terminator.
                        if (fontsOnly == 0) {
                            data = (list + "#").getBytes("UTF-16LE");
                            data[data.length - 2] = 0;
                        } else {
                            data = list.getBytes("UTF-16LE");
                            // For the font list, the low byte of the leading '#' is replaced by
                            // the count, so one font turns the first character into U+0001. Counts
                            // above 255 keep only their low byte.
                            data[0] = (byte) count;
                        }
                        libIO(12, data.length, data);
                    } catch (UnsupportedEncodingException uee) {
                        endit(0, 8);
                        return false;
                    }
                } catch (IOException ioe) {
                    endit(0, 9);
                    return false;
                }
                break;
            }

            // Attaches a color bitmap to the pixel cache. Mode 0 draws it at once; any other mode
            // only keeps it in the cache for later use.
            case OUTCOMMAND_DRAW_PICTURE_PUT: {
                int picId = selectPicture(cmdData);
                int x = getDword(cmdData, 8);
                int y = getDword(cmdData, 12);
                int mode = getDword(cmdData, 16);
                int style = getDword(cmdData, 20);
                int destx = getDword(cmdData, 32);
                int desty = getDword(cmdData, 36);
                int width = getDword(cmdData, 40);
                int height = getDword(cmdData, 44);

                if (!frameView.pixelCache.attachColorBitmap(x, y, style, width, height, cmdData))
                    return false;

                if (mode == 0) {
                    // Style 1 first fills the destination with the background color at offset 28,
                    // then puts the foreground color at offset 24 into the paint for the bitmap
                    // draw. The paint keeps that color afterwards.
                    if (style == 1) {
                        int bgCol = getDword(cmdData, 28);
                        frameView.paint.setARGB(255, bgCol & 0xff, (bgCol >> 8) & 0xff,
                                (bgCol >> 16) & 0xff);
                        frameView.bufferCanvas.drawRect(destx, desty, destx + width, desty + height,
                                frameView.paint);
                        int fgCol = getDword(cmdData, 24);
                        frameView.paint.setARGB(255, fgCol & 0xff, (fgCol >> 8) & 0xff,
                                (fgCol >> 16) & 0xff);
                    }
                    frameView.bufferCanvas.drawBitmap(frameView.pixelCache.bitmaps[frameView.pixelCache.newestIndex],
                            destx, desty, frameView.paint);
                    if (picId == 0)
                        frameView.invalidateFrameRect(destx, desty, destx + width, desty + height);
                }
                break;
            }

            // Frees the cached bitmap whose id is at offset 4.
            case OUTCOMMAND_DRAW_PICTURE_RELEASE:
                frameView.pixelCache.detachBitmap(getDword(cmdData, 4));
                break;

            // Returns pixel data of any picture to the library through sendBitmapData. No canvas
            // binding is needed because it reads the bitmap directly.
            case OUTCOMMAND_DRAW_GETBMDATA: {
                int picId = getDword(cmdData, 4);
                int x = getDword(cmdData, 8);
                int y = getDword(cmdData, 12);
                int width = getDword(cmdData, 16);
                int height = getDword(cmdData, 20);
                int bpp = getDword(cmdData, 24);
                int orientation = getDword(cmdData, 28);

                if (!sendBitmapData(FrameGarleRaClass.frameBuffers.getBitmap(picId), x, y, width,
                        height, bpp, orientation))
                    return false;
                break;
            }

            // Copies a rectangle from srcPic to the selected picture after changing every pixel. A
            // nonzero setAlpha sets alpha to 255 - amount, so amount 64 gives alpha 191. Otherwise
            // each color channel is darkened and the pixel made opaque.
            case OUTCOMMAND_DRAW_ALPHAFADE: {
                try {
                    int picId = selectPicture(cmdData);
                    int destx = getDword(cmdData, 8);
                    int desty = getDword(cmdData, 12);
                    int width = getDword(cmdData, 16);
                    int height = getDword(cmdData, 20);
                    int srcPic = getDword(cmdData, 24);
                    int srcx = getDword(cmdData, 28);
                    int srcy = getDword(cmdData, 32);
                    int setAlpha = getDword(cmdData, 36);
                    int amount = getDword(cmdData, 40);

                    // The whole rectangle is read into one array, so width x height ints must fit
                    // in memory; an out-of-memory error ends the session.
                    int[] pixels = new int[width * height];
                    FrameGarleRaClass.frameBuffers.getBitmap(srcPic).getPixels(pixels, 0, width, srcx, srcy,
                            width, height);

                    if (setAlpha != 0) {
                        int total = width * height;
                        for (int x = 0; x < total; x++)
                            pixels[x] = (pixels[x] & 0xffffff) | ((255 - amount) << 24);
                    } else {
                        // Darken each color component, clamped at zero.
                        int total = width * height;
                        for (int x = 0; x < total; x++) {
                            int pixel = pixels[x];
                            // 0xFF804020 with amount 0x30 gives red 0x50, green 0x10 and blue 0,
                            // because 0x20 - 0x30 is below zero and clamps.
                            int r = ((pixel >>> 16) & 0xff) - amount;
                            if (r < 0)
                                r = 0;
                            int g = ((pixel >>> 8) & 0xff) - amount;
                            if (g < 0)
                                g = 0;
                            int b = (pixel & 0xff) - amount;
                            if (b < 0)
                                b = 0;
                            pixels[x] = Color.argb(255, r, g, b);
                        }
                    }
                    drawPixels(picId, destx, desty, width, height, pixels);
                } catch (OutOfMemoryError oom) {
                    endit(0, 65299);
                    return false;
                }
                break;
            }

            // Sets the global alpha used by BITBLT. A command longer than 8 bytes also carries a
            // 2D matrix for the buffer canvas, which stays in force until CLEARALPHAMATRIX.
            case OUTCOMMAND_DRAW_SETALPHAMATRIX:
                frameView.alpha = getDword(cmdData, 4);
                if (cmdLength != 8) {
                    // Each matrix value is sent as integer part plus fraction.
                    float[] values = new float[9];
                    // Each value is an integer part plus a numerator over the shared divisor: 2
                    // and 1 with divisor 4 give 2.25.
                    int divisor = getDword(cmdData, 8);
                    // The six values arrive in the order scale x, skew y, skew x, scale y,
                    // translate x, translate y, and are placed into Android's row-major 3x3
                    // layout; the bottom row is fixed at 0, 0, 1.
                    values[0] = getDword(cmdData, 12) + (float) getDword(cmdData, 16) / divisor;
                    values[3] = getDword(cmdData, 20) + (float) getDword(cmdData, 24) / divisor;
                    values[6] = 0.0f;
                    values[1] = getDword(cmdData, 28) + (float) getDword(cmdData, 32) / divisor;
                    values[4] = getDword(cmdData, 36) + (float) getDword(cmdData, 40) / divisor;
                    values[7] = 0.0f;
                    values[2] = getDword(cmdData, 44) + (float) getDword(cmdData, 48) / divisor;
                    values[5] = getDword(cmdData, 52) + (float) getDword(cmdData, 56) / divisor;
                    values[8] = 1.0f;
                    Matrix matrix = new Matrix();
                    matrix.setValues(values);
                    frameView.bufferCanvas.setMatrix(matrix);
                }
                break;

            // Removes the transform and brings the global alpha back to 255, so BITBLT returns to
            // its direct path.
            case OUTCOMMAND_DRAW_CLEARALPHAMATRIX:
                frameView.bufferCanvas.setMatrix(null);
                frameView.alpha = 255;
                break;

            // Copies a rectangle from srcPic and makes pixels transparent wherever the 1-bit mask
            // that follows offset 40 has a cleared bit. Mask bits are read most significant first
            // and run on across rows without padding.
            case OUTCOMMAND_DRAW_MASKBLT: {
                try {
                    int picId = selectPicture(cmdData);
                    int destx = getDword(cmdData, 8);
                    int desty = getDword(cmdData, 12);
                    int width = getDword(cmdData, 16);
                    int height = getDword(cmdData, 20);
                    int srcPic = getDword(cmdData, 24);
                    int srcx = getDword(cmdData, 28);
                    int srcy = getDword(cmdData, 32);
                    int flipped = getDword(cmdData, 36);

                    // The whole rectangle is read at once, and a memory failure ends the session.
                    int[] pixels = new int[width * height];
                    FrameGarleRaClass.frameBuffers.getBitmap(srcPic).getPixels(pixels, 0, width, srcx, srcy,
                            width, height);

                    // A cleared bit in the mask makes the pixel transparent.
                    int pp = 40;
                    int mask = 128;

                    // A nonzero flipped value applies the mask rows from the bottom row upward.
                    if (flipped != 0) {
                        // idx starts at the last row. After a row it has moved on by width, so
                        // stepping back 2 x width reaches the row above. With width 3: start 3,
                        // end of row 6, back to 0.
                        int idx = (height - 1) * width;
                        int back = width * 2;
                        for (int y = height - 1; y >= 0; y--) {
                            for (int x = 0; x < width; x++) {
                                if ((cmdData[pp] & mask) == 0)
                                    pixels[idx] = 0;
                                idx++;
                                if (mask == 1) {
                                    mask = 128;
                                    pp++;
                                } else
                                    mask >>= 1;
                            }
                            idx -= back;
                        }
                    } else {
                        // Unflipped: the mask bits match the pixels in array order.
                        int idx = 0;
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                if ((cmdData[pp] & mask) == 0)
                                    pixels[idx] = 0;
                                idx++;
                                if (mask == 1) {
                                    mask = 128;
                                    pp++;
                                } else
                                    mask >>= 1;
                            }
                        }
                    }
                    // Zeroed pixels have alpha 0, and drawPixels draws with hasAlpha true, so they
                    // leave the destination as it was.
                    drawPixels(picId, destx, desty, width, height, pixels);
                } catch (OutOfMemoryError oom) {
                    endit(0, 65300);
                    return false;
                }
                break;
            }

            // Handles the library's request to wait for a screen paint. In the foreground with a
            // stable size and no suspension, it records pendingTimer and invalidates a one-pixel
            // column to start a redraw; processMessages sends the paint message itself if 500 ms
            // pass. Otherwise the paint message is sent at once.
            case OUTCOMMAND_WAITFORPAINT: {
                if (foreground && !FrameGarleRaClass.sizeChanged && !frameView.suspended) {
                    // While lateFullScreenCounter is above zero, no paint is started;
                    // lateFsPaintUnlock records which path was skipped, 1 for foreground and 2 for
                    // the direct reply.
                    if (lateFullScreenCounter > 0) {
                        lateFsPaintUnlock = 1;
                        break;
                    }
                    // A nonzero pendingTimer also makes queueIdle skip processMessages, so no
                    // further commands are read while the paint is outstanding.
                    FrameGarleRaClass.pendingTimer = SystemClock.uptimeMillis();
                    frameView.invalidateFrameRect(0, 0, 1, frameView.getHeight());
                    break;
                }
                if (lateFullScreenCounter > 0) {
                    lateFsPaintUnlock = 2;
                    break;
                }
                // Without a visible redraw, the timer is cleared and the library is told straight
                // away that painting is done.
                FrameGarleRaClass.pendingTimer = 0L;
                libIO(INCOMMAND_MESSAGE_PAINT_PASS, 0, null);
                break;
            }

            // Blends a color over a rectangle. Unlike FRECT, the values at offsets 16 and 20 are a
            // width and height added to x1 and y1.
            case OUTCOMMAND_DRAW_MIXWITHCOLOR: {
                int picId = selectPicture(cmdData);
                int x1 = getDword(cmdData, 8);
                int y1 = getDword(cmdData, 12);
                int x2 = getDword(cmdData, 16);
                int y2 = getDword(cmdData, 20);
                int scol = getDword(cmdData, 24);
                // This local alpha hides the field of the same name, so the restore below must use
                // this.alpha.
                int alpha = getDword(cmdData, 28);

                // The blend strength is inverted: alpha 64 gives paint alpha 191.
                frameView.paint.setARGB(255 - alpha, scol & 0xff,
                        (scol >> 8) & 0xff, (scol >> 16) & 0xff);

                frameView.bufferCanvas.drawRect(x1, y1, x1 + x2, y1 + y2,
                        frameView.paint);
                frameView.paint.setARGB(this.alpha, red, green, blue);

                if (picId == 0)
                    frameView.invalidateFrameRect(x1, y1, x1 + x2, y1 + y2);
                break;
            }

            // Stores the scroll offset from offset 4 in the frame view.
            case 38: {
                frameView.scrollOffset = getDword(cmdData, 4);
                break;
            }

            // Sets the window title from UTF-16LE text at offset 4: on API 11 and later through
            // the action bar, when there is one, and on older versions through mainCaption.
            case OUTCOMMAND_SETMAINTITLE: {
                int len = cmdLength - 4;
                try {
                    byte[] text = new byte[len];
                    System.arraycopy(cmdData, 4, text, 0, len);
                    mMainTitle = new String(text, "UTF-16LE");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ActionBar ab = thisClass.getActionBar();
                        if (ab != null) {
                            ab.setTitle(mMainTitle);
                        }
                    } else {
                        mainCaption.setText(mMainTitle);
                    }
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 13);
                }
                break;
            }

            // Shuts down after the library reports running out of memory. It marks the session
            // terminated, frees Java-side memory, asks the library to lock its streams and clear
            // memory, waits for its answer and shows the terminate message.
            case OUTCOMMAND_OOM: {
                terminated = true;
                ReleaseMemory();
                libIO(INCOMMAND_STREAMS_LOCK_AND_MEMORY_CLEAR, 0, null);
                waitForServerResponse(20, true);
                JavaMessage(DialogHelper.terminateMessage, DialogHelper.messageTitle, true, foreground);
                return false;
            }

            // Reads a run of UTF-16LE strings, each ending in a zero code unit, starting at offset
            // 4, and assigns them by position to DialogHelper texts. Position 14 becomes a long
            // toast; positions past 15 are read and ignored.
            case OUTCOMMAND_PASSLOCALIZEDSTRINGS: {
                int p = 4;
                String tmplang;
                int iSt = 0;

                // The scan steps two bytes from offset 4, so terminators are found only at even
                // offsets, matching the UTF-16 code units.
                for (int x = 4; x < cmdLength - 1; x += 2) {
                    if (cmdData[x] != 0 || cmdData[x + 1] != 0)
                        continue;

                    // Sized for the worst case; l counts the bytes actually kept after removing
                    // '&'.
                    byte[] str = new byte[x - p];
                    int l = 0;
                    // A single '&' marks a mnemonic and is dropped; "&&" keeps one '&'.
                    boolean mayStrip = true;

                    while (p < x) {
                        byte b = cmdData[p++];
                        byte c = cmdData[p++];

                        // "&File" becomes "File". In "A&&B", the first '&' is dropped, which
                        // clears mayStrip so the second is kept, giving "A&B".
                        if (mayStrip && b == 38 && c == 0) {
                            mayStrip = false;
                            continue;
                        }
                        mayStrip = true;
                        str[l++] = b;
                        str[l++] = c;
                    }

                    // Moves past the two-byte terminator to the start of the next string.
                    p += 2;

                    try {
                        tmplang = new String(str, 0, l, "UTF-16LE");

                        // Position 5 also becomes the OK label and position 13 also becomes the
                        // extra label.
                        switch (iSt++) {
                            case 0:  DialogHelper.uiText0 = tmplang; break;
                            case 1:  DialogHelper.uiText1 = tmplang; break;
                            case 2:  DialogHelper.terminateMessage = tmplang; break;
                            case 3:  DialogHelper.uiText3 = tmplang; break;
                            case 4:  DialogHelper.uiText4 = tmplang; break;
                            case 5:  DialogHelper.messageTitle = DialogHelper.okLabel = tmplang; break;
                            case 6:  DialogHelper.uiText6 = tmplang; break;
                            case 7:  DialogHelper.uiText7 = tmplang; break;
                            case 8:  DialogHelper.uiText8 = tmplang; break;
                            case 9:  DialogHelper.uiText9 = tmplang; break;
                            case 10: DialogHelper.uiText10 = tmplang; break;
                            case 11: DialogHelper.uiText11 = tmplang; break;
                            case 12: DialogHelper.uiText12 = tmplang; break;
                            case 13: DialogHelper.waitMessage = DialogHelper.extraLabel = tmplang; break;
                            case 14: DialogHelper.toast = Toast.makeText(thisClass, tmplang, Toast.LENGTH_LONG); break;
                            case 15: DialogHelper.uiText15 = tmplang; break;
                        }
                    } catch (UnsupportedEncodingException ex) {
                        endit(0, 15);
                        return false;
                    }
                }
                break;
            }

            // Refreshes the external storage state and sends esStatus as one byte.
            case OUTCOMMAND_GETSTORAGESTATUS: {
                byte[] data = new byte[1];

                updateExternalStorageState();
                data[0] = (byte) esStatus;
                libIO(INCOMMAND_DATA_STORAGESTATUS, 1, data);
                break;
            }

            // A false result from the helper stops the message loop.
            case OUTCOMMAND_GETGNOMEKDEDATA: {
                int infoKey = getDword(cmdData, 4);

                if (!PassGnomeKdeInfo(infoKey))
                    return false;
                break;
            }

            // Answers with one byte: 1 if the clipboard holds text, else 0.
            case OUTCOMMAND_GETCLIPBOARDSTATUS: {
                byte[] data = new byte[1];

                if (clipBoard.hasText()) {
                    data[0] = 1;
                } else
                    data[0] = 0;
                libIO(27, 1, data);
                break;
            }

            // Sends the clipboard text as UTF-16LE without a terminator through the generic reply
            // call 12.
            case OUTCOMMAND_GETCLIPBOARDDATA: {
                try {
                    byte[] data = clipBoard.getText().toString().getBytes("UTF-16LE");
                    libIO(12, data.length, data);
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 20);
                    return false;
                }
                break;
            }

            // Puts the UTF-16LE text from offset 4 to the end on the clipboard.
            case OUTCOMMAND_SETCLIPBOARDDATA: {
                int skip = 4;
                int buflen = cmdLength - skip;
                try {
                    byte[] text = new byte[buflen];
                    System.arraycopy(cmdData, skip, text, 0, buflen);
                    String str = new String(text, "UTF-16LE");
                    clipBoard.setText(str);
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 21);
                }
                break;
            }

            // Shows an error message. The title and text lengths are at offsets 4 and 8, the title
            // starts at 16 and the text follows it. A nonzero button value shows it as terminating
            // and stops the loop; otherwise the loop goes on after showing it.
            case OUTCOMMAND_JAVAMESSAGE: {
                try {
                    final int title_len = getDword(cmdData, 4);
                    final int text_len = getDword(cmdData, 8);
                    final int buttons = getDword(cmdData, 12);

                    // The fixed prefix comes first; a title adds " - " and the title, and text
                    // goes on a new line below.
                    String msg = "System Error";

                    if (title_len > 0) {
                        byte[] tmp = new byte[title_len];
                        System.arraycopy(cmdData, 16, tmp, 0, tmp.length);
                        msg += " - " + new String(tmp, "UTF-16LE");
                    }

                    if (text_len > 0) {
                        byte[] tmp = new byte[text_len];
                        System.arraycopy(cmdData, title_len + 16, tmp, 0, tmp.length);
                        msg += "\n" + new String(tmp, "UTF-16LE");
                    }
                    if (buttons != 0) {
                        JavaMessage(msg, DialogHelper.messageTitle, true, foreground);
                        return false;
                    }
                    JavaMessage(msg, DialogHelper.messageTitle, false, foreground);
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 22);
                }
            }
            break;

            // Sends the locale's date pattern, then the currency symbol followed by a space, with
            // the number of decimals packed into that space's low byte.
            case OUTCOMMAND_GETLOCALEINFO: {
                try {
                    // The cast expects the date format to be a SimpleDateFormat so its pattern can
                    // be read.
                    SimpleDateFormat tdf = (SimpleDateFormat) DateFormat
                            .getDateFormat(thisClass.getApplicationContext());
                    String format = tdf.toPattern();

                    byte[] targ = format.getBytes("UTF-16LE");

                    if (targ != null) {
                        libIO(INCOMMAND_DATA_LOCDATE_PASS, targ.length, targ);
                    } else {
                        libIO(INCOMMAND_DATA_LOCDATE_PASS, 0, null);
                    }

                    // A locale without a country has no currency, so the lookup throws and falls
                    // back to "$ " with 2 decimals.
                    String valuta;
                    int decimals = 2;
                    try {
                        Locale locale = Locale.getDefault();
                        Currency c = Currency.getInstance(locale);
                        valuta = c.getSymbol() + " ";
                        decimals = c.getDefaultFractionDigits();
                    } catch (IllegalArgumentException iae) {
                        valuta = "$ ";
                    }

                    byte[] valutaArray = valuta.getBytes("UTF-16LE");
                    // The last character is the added space, so "$ " (24 00 20 00) with 2 decimals
                    // is sent as 24 00 02 00.
                    valutaArray[valutaArray.length - 2] = (byte) decimals;

                    libIO(INCOMMAND_DATA_LOCINFO_PASS, valutaArray.length, valutaArray);
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 28);
                    return false;
                }
            }
            break;

            // Opens the UTF-16LE URL from offset 8, only in the foreground and only when field 4
            // is zero.
            case OUTCOMMAND_EXEC: {
                try {
                    if (foreground && getDword(cmdData, 4) == 0) {
                        int buflen = cmdLength - 8;
                        byte[] url = new byte[buflen];
                        System.arraycopy(cmdData, 8, url, 0, buflen);
                        OpenUrl(new String(url, "UTF-16LE"));
                    }
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 35);
                }
                break;
            }

            // Opens a dialog by id, only in the foreground; in the background the generic empty
            // reply goes back at once, so the library does not keep waiting. An open strip menu is
            // hidden first.
            case OUTCOMMAND_SHOWDIALOG: {
                if (foreground) {
                    if (stripMenu.isShown())
                        stripMenu.setMenuVisible(false);

                    int dialog = getDword(cmdData, 4);
                    // a new request: nothing has answered it yet
                    DialogHelper.ioInProgress = false;
                    // Ids 1 and 23 open native dialogs, 14 shows dialog data, 15 to 17 insert
                    // pictures, and 24 sends a document. The other ids go through the Activity's
                    // managed dialogs.
                    switch (dialog) {
                        case 1:
                        case 23:
                            DialogHelper.showNativeDialog(dialog, cmdData, cmdLength);
                            break;

                        // The active flag is cleared before showDialogData so the new data is
                        // handled as a fresh dialog.
                        case 14:
                            DialogHelper.dialogActive = false;
                            DialogHelper.showDialogData(cmdData);
                            break;

                        case 15:
                        case 16:
                        case 17:
                            insertPicture(dialog);
                            break;

                        // Arguments are read as a string list: item 0 is the file to send and item
                        // 1 is passed along as the second value; the file dialog is closed
                        // afterwards.
                        case 24: {
                            StringList args = new StringList(cmdData);
                            sendDocument(new File(args.getString(0)), getHomePathCacheDir(), args.getString(1));
                            thisClass.closeFileDialog(null, 0, null, null, null, null);
                            break;
                        }

                        default:
                            // Ids above 999 are looked up with dialogTypeOf. Native types open
                            // directly. Redirected types are shown through dialog 3 with the id
                            // stored as a negative value.
                            if (dialog > 999) {
                                DialogHelper.dialogType = apc.dialogTypeOf(dialog);
                                if (DialogHelper.dialogType == DialogTypes.NATIVE) {
                                    DialogHelper.dialogActive = false;
                                    DialogHelper.showNativeDialog(dialog, cmdData, cmdLength);
                                    break;
                                }
                                if (DialogHelper.dialogType == DialogTypes.REDIRECTED) {
                                    DialogHelper.dialogId = -dialog;
                                    DialogHelper.dialogMode = 1;
                                    dialog = 3;
                                }
                            }
                            // Dialog 12 needs prepareDialog before it is shown.
                            if (dialog == 12)
                                DialogHelper.prepareDialog();
                            // removeDialog drops the Activity's cached instance, so showDialog
                            // builds the dialog again with the current data and does not reuse the
                            // old one.
                            thisClass.removeDialog(dialog);
                            DialogHelper.dialogActive = false;
                            thisClass.showDialog(dialog);
                            break;
                    }
                    break;
                }
                libIO(12, 0, null);
                break;
            }

            // Controls the wait dialog. cmdData[4] is the subcommand: 0 shows a new dialog, 1
            // updates the progress and 2 dismisses it. swapWait is cleared so processMessages does
            // not dismiss the dialog just shown.
            case OUTCOMMAND_SETWAIT: {
                try {
                    swapWait = false;
                    switch (cmdData[4]) {
                        case 0:
                            if (waitDlg != null) {
                                waitDlg.dismiss();
                                waitDlg = null;
                            }
                            // A new dialog is shown only when frameCounter is not positive; an
                            // existing one is dismissed either way.
                            if (FrameGarleRaClass.frameCounter <= 0) {
                                // Layout: title length at 8, the title, then a text length dword
                                // and the text. A 10-byte title puts the text length at 22 and the
                                // text at 26.
                                int titleLen = getDword(cmdData, 8);
                                int pp = 12;
                                String title;
                                if (titleLen > 0) {
                                    byte[] tmp = new byte[titleLen];
                                    System.arraycopy(cmdData, 12, tmp, 0, titleLen);
                                    title = new String(tmp, "UTF-16LE");
                                    pp = titleLen + 12;
                                } else
                                    title = "";

                                int textLen = getDword(cmdData, pp);
                                pp += 4;
                                String text;
                                if (textLen > 0) {
                                    byte[] tmp = new byte[textLen];
                                    System.arraycopy(cmdData, pp, tmp, 0, textLen);
                                    text = new String(tmp, "UTF-16LE");
                                } else
                                    text = DialogHelper.waitMessage;

                                // The progress comes from byte 5, read as a signed byte.
                                byte progress = cmdData[5];
                                waitDlg = new ProgressDialog(thisClass);
                                waitDlg.setTitle(title);
                                waitDlg.setMessage(text);
                                waitDlg.setIcon(apc.getAppIcon());
                                waitDlg.setMax(100);
                                // Values above 100 request an indeterminate progress.
                                if (progress > 100) {
                                    waitDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                    waitDlg.setIndeterminate(true);
                                } else {
                                    waitDlg.setIndeterminate(false);
                                    waitDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    waitDlg.setProgress(progress);
                                }
                                // Byte 6 nonzero lets the user cancel, handled by CancelListener
                                // bound to this handler.
                                if (cmdData[6] != 0) {
                                    waitDlg.setCancelable(true);
                                    waitDlg.setOnCancelListener(new CancelListener(this));
                                } else
                                    waitDlg.setCancelable(false);
                                waitDlg.show();
                            }
                            break;

                        // Updates the progress of a dialog already shown; without one, this does
                        // nothing.
                        case 1:
                            if (waitDlg != null)
                                waitDlg.setProgress(cmdData[5]);
                            break;

                        case 2:
                            if (waitDlg != null) {
                                waitDlg.dismiss();
                                waitDlg = null;
                            }
                            break;
                    }
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 44);
                }
                break;
            }

            // Sets or clears the full-screen request bit from byte 4 and applies it at once.
            case OUTCOMMAND_SETFULLSCREEN:
                if (cmdData[4] != 0)
                    fullScreenFlags |= FSFM_SETFULLSCREEN;
                else
                    fullScreenFlags &= ~FSFM_SETFULLSCREEN;
                ToggleFullScreen(false, false);
                break;

            // The library has accepted a new frame buffer size. In stage 1, slot 0 is replaced:
            // the first time with an empty buffer, later with the old content copied over. The
            // size and redraw flags are cleared in every case.
            case OUTCOMMAND_NEW_BUFFER_GRANTED: {
                if (openGlSuccessStage == 1) {
                    int width = getDword(cmdData, 4);
                    int height = getDword(cmdData, 8);

                    // The canvas is moved off picture 0 before slot 0 is released or recycled.
                    resetCanvasTarget(0);

                    if (FrameGarleRaClass.initialSize) {
                        FrameGarleRaClass.frameBuffers.recycleSlot(0);
                        FrameGarleRaClass.frameBuffers.allocateSlot(0, width, height, 0);
                        FrameGarleRaClass.initialSize = false;
                    } else {
                        // Keep the old content in the resized frame buffer.
                        try {
                            Bitmap old = FrameGarleRaClass.frameBuffers.getBitmap(0);
                            int oldWidth = old.getWidth();
                            int oldHeight = old.getHeight();
                            // Only the overlapping top-left area is kept: 800x600 resized to
                            // 600x800 copies 600x600.
                            int copyWidth = oldWidth < width ? oldWidth : width;
                            int copyHeight = oldHeight < height ? oldHeight : height;

                            // The old bitmap is kept in the local variable while the slot gets a
                            // new one; it is recycled only after the copy.
                            FrameGarleRaClass.frameBuffers.releaseSlot(0, false);
                            // Memory accounting for the old bitmap during the copy, at 3 bytes per
                            // pixel, taken away again once it is recycled.
                            int tmpSize = oldHeight * oldWidth * 3;
                            extraMemoryStress += tmpSize;
                            FrameGarleRaClass.frameBuffers.allocateSlot(0, width, height, 0);

                            Canvas canvas = new Canvas();
                            canvas.setBitmap(FrameGarleRaClass.frameBuffers.getBitmap(0));
                            Rect rect = new Rect(0, 0, copyWidth, copyHeight);
                            canvas.drawBitmap(old, rect, rect, frameView.paint);
                            // The temporary canvas is moved off the new frame buffer before the
                            // old bitmap is freed.
                            canvas.setBitmap(frameView.dummyBitmap);
                            old.recycle();
                            extraMemoryStress -= tmpSize;
                        } catch (OutOfMemoryError oom) {
                            endit(0, 65290);
                            return false;
                        }
                    }
                }
                FrameGarleRaClass.sizeChanged = false;
                FrameGarleRaClass.needsRedraw = false;
                break;
            }

            // Shows or hides the strip bar from byte 4. While full-screen without strips is
            // active, the request is only recorded as a late show or late hide bit, each clearing
            // the other, and is applied later.
            case OUTCOMMAND_SHOWSTRIP:
                if ((fullScreenFlags & FSFM_ACTIVENOSTRIPS) != 0) {
                    if (cmdData[4] != 0)
                        fullScreenFlags = (fullScreenFlags | FSFM_LATESTRIPSHOW) & ~FSFM_LATESTRIPHIDE;
                    else
                        fullScreenFlags = (fullScreenFlags | FSFM_LATESTRIPHIDE) & ~FSFM_LATESTRIPSHOW;
                    break;
                }
                DialogHelper.setStripVisible(cmdData[4] != 0);
                break;

            // Sets the checked state of the strip item whose id is at offset 4, searching the item
            // range from firstGroupCount up to secondGroupEnd. This happens only while the main
            // strip is visible.
            case OUTCOMMAND_ASTRIP_SETCHECK:
                if (stripBarMain.isShown()) {
                    int iconId = getDword(cmdData, 4);
                    for (int x = DialogHelper.firstGroupCount; x < DialogHelper.secondGroupEnd; x++) {
                        if (DialogHelper.itemIds[x] == iconId) {
                            // The views are invalidated only when the checked state actually
                            // changes.
                            if (getDword(cmdData, 8) != 0) {
                                if (!DialogHelper.itemChecked[x]) {
                                    DialogHelper.itemChecked[x] = true;
                                    stripBarMain.invalidateChildWithId(x);
                                    stripBarChild.invalidateChildWithId(x);
                                }
                            } else if (DialogHelper.itemChecked[x]) {
                                DialogHelper.itemChecked[x] = false;
                                stripBarMain.invalidateChildWithId(x);
                                stripBarChild.invalidateChildWithId(x);
                            }
                            // Setting x to the array length ends the loop after the first match.
                            x = DialogHelper.itemIds.length;
                        }
                    }
                }
                break;

            // Pauses screen updates while byte 4 is nonzero. Resuming invalidates the whole view
            // so changes made in the meantime appear.
            case OUTCOMMAND_LOCKJAVAUPDATE:
                frameView.suspended = (cmdData[4] != 0);
                if (!frameView.suspended)
                    frameView.invalidateFrameRect(0, 0, frameView.getWidth(), frameView.getHeight());
                break;

            // In the background only keyboard values of 10 and above are acted on.
            case OUTCOMMAND_SETSIPKEYBOARD: {
                if (!foreground && cmdData[4] < 10)
                    break;
                SetImeKeyboard(false, cmdData[4]);
                break;
            }

            // Reads the "dllinfo" entry from the preferences of the package named in UTF-16LE from
            // offset 4, and replies with it, or with an empty reply when it is missing.
            case OUTCOMMAND_GETSHAREDKEY: {
                try {
                    int pLen = cmdLength - 4;
                    byte[] PREF_NAME = new byte[pLen];
                    System.arraycopy(cmdData, 4, PREF_NAME, 0, pLen);
                    String PKT = new String(PREF_NAME, "UTF-16LE");

                    byte[] file = loadPrefBytes(PKT, "dllinfo");
                    if (file != null) {
                        libIO(12, file.length, file);
                    } else
                        libIO(12, 0, null);
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 49);
                }
            }
            break;

            // Stores the bytes from offset 4 under "dllinfo" in this application's own
            // preferences.
            case OUTCOMMAND_PUTSHAREDKEY: {
                int PP = 4;
                int pLen = cmdLength - PP;
                byte[] file = new byte[pLen];
                System.arraycopy(cmdData, PP, file, 0, file.length);
                savePrefBytes(null, "dllinfo", file);
            }
            break;

            // Reads entry "K" plus the key id, so id 7 reads "K7", from the named package's
            // preferences, or from this application's when the name is "X".
            case OUTCOMMAND_GETSHAREDSTRING: {
                try {
                    final int keyid = getDword(cmdData, 4);
                    int PP = 8;
                    int pLen = cmdLength - PP;

                    byte[] PREF_NAME = new byte[pLen];
                    System.arraycopy(cmdData, PP, PREF_NAME, 0, PREF_NAME.length);
                    String PKT = new String(PREF_NAME, "UTF-16LE");

                    if (PKT.compareTo("X") == 0)
                        PKT = null;

                    byte[] file = loadPrefBytes(PKT, "K" + keyid);
                    if (file != null) {
                        libIO(12, file.length, file);
                    } else
                        libIO(12, 0, null);
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 51);
                }
            }
            break;

            // Layout: key id, name length and content length at 4, 8 and 12, then the name and the
            // content. "X" again means the own preferences.
            case OUTCOMMAND_PUTSHAREDSTRING: {
                try {
                    final int keyid = getDword(cmdData, 4);
                    final int cnLen = getDword(cmdData, 8);
                    final int conLen = getDword(cmdData, 12);

                    int PP = 16;

                    byte[] PREF_NAME = new byte[cnLen];
                    System.arraycopy(cmdData, PP, PREF_NAME, 0, PREF_NAME.length);
                    String PKT = new String(PREF_NAME, "UTF-16LE");

                    if (PKT.compareTo("X") == 0)
                        PKT = null;

                    // Two zero bytes are appended, so the stored content ends with a UTF-16
                    // terminator.
                    byte[] file = new byte[conLen + 2];
                    System.arraycopy(cmdData, PP + cnLen, file, 0, conLen);
                    file[file.length - 1] = 0x00;
                    file[file.length - 2] = 0x00;

                    savePrefBytes(PKT, "K" + keyid, file);
                } catch (UnsupportedEncodingException uee) {
                    endit(0, 50);
                }
                break;
            }

            // Stores 1 to take over the back key or 2 to release it.
            case OUTCOMMAND_GRABBACKKEY:
                consumeBackKeyFlag = (cmdData[4] != 0) ? 1 : 2;
                break;

            // Selection marker work on the selected picture. The mode byte sits at offset 8: 1
            // draws the marker, 2 and 3 save the area into backup slots 0 and 1, 4 and 5 restore
            // them, and 6 frees both slots.
            case OUTCOMMAND_ASELECTIONMARKER: {
                final int opMode = cmdData[8];
                // Mode 6 only frees memory, so no picture is selected and no coordinates are read.
                if (opMode == 6) {
                    releaseStoredPic(0);
                    releaseStoredPic(1);
                    break;
                }
                int picId = selectPicture(cmdData);
                int x1 = getDword(cmdData, 16);
                int y1 = getDword(cmdData, 20);
                int x2 = getDword(cmdData, 24);
                int y2 = getDword(cmdData, 28);

                switch (opMode) {
                    case 1: {
                        // The marker is drawn only when frameCounter is not positive.
                        if (FrameGarleRaClass.frameCounter <= 0) {
                            int subMode = getDword(cmdData, 12);
                            // small sets the border thickness in lines: a 100x50 area gives (100 +
                            // 50) / 24 = 6.
                            final int small = (((x2 - x1) + (y2 - y1)) / 24);
                            // alongY is y1 plus the width, so the diagonal edge runs at 45
                            // degrees.
                            int alongY = y1 + (x2 - x1);

                            Path draw = new Path();
                            Region region;

                            // The five-point outline cuts off one corner along that diagonal: a
                            // nonzero subMode cuts the top-left corner, and zero cuts the
                            // top-right.
                            if (subMode != 0) {
                                draw.moveTo(x2, y1);
                                draw.lineTo(x2, y2);
                                draw.lineTo(x1, y2);
                                draw.lineTo(x1, alongY);
                                draw.lineTo(x2, y1);
                            } else {
                                draw.moveTo(x1, y1);
                                draw.lineTo(x1, y2);
                                draw.lineTo(x2, y2);
                                draw.lineTo(x2, alongY);
                                draw.lineTo(x1, y1);
                            }

                            draw.close();

                            region = new Region();

                            // The region is bounded by the selection rectangle and intersected
                            // with the clip, so the strokes below stay inside the marker shape.
                            region.setPath(draw, new Region(x1, y1, x2, y2));
                            clipInPixels(region, Region.Op.INTERSECT);

                            // Fill color from bytes 32 to 34, at alpha 192 so the content
                            // underneath shows through.
                            frameView.paint.setARGB(192, cmdData[32] & 0xff,
                                    cmdData[33] & 0xff, cmdData[34] & 0xff);

                            frameView.bufferCanvas.drawPath(draw,
                                    frameView.paint);
                            // Stroke style is needed for the line path; it is set back to FILL
                            // below.
                            frameView.paint.setStyle(Paint.Style.STROKE);

                            int LPLength = small;

                            Path drawLines = new Path();

                            // The number of diagonal lines is LPLength plus the rounded square
                            // root. small 6 gives 6 + 2 = 8 passes: 6 inset outlines and 8
                            // parallel diagonals.
                            final int maxDistRbl = (int) (Math
                                    .sqrt(LPLength) + 0.5);
                            // Each pass with lw < LPLength adds one outline inset by lw; every
                            // pass adds one diagonal shifted down by lw.
                            for (int lw = 0; lw < LPLength + maxDistRbl; lw++) {

                                if (subMode != 0) {
                                    if (lw < LPLength) {
                                        drawLines.moveTo(x2 - lw - 1, y1 + lw
                                                - 1);
                                        drawLines.lineTo(x2 - lw, y2 - lw - 1);

                                        drawLines.lineTo(x1 + lw, y2 - lw - 1);
                                        drawLines.lineTo(x1 + lw, alongY - lw
                                                - 1);
                                    }

                                    drawLines.moveTo(x1 + small, alongY - small
                                            + 1 + lw);
                                    drawLines.lineTo(x2 - small, y1 + small + 1
                                            + lw);
                                } else {
                                    if (lw < LPLength) {
                                        drawLines.moveTo(x1 + lw, y1 + lw);
                                        drawLines.lineTo(x1 + lw, y2 - lw - 1);
                                        drawLines.lineTo(x2 - lw, y2 - lw - 1);
                                        drawLines.lineTo(x2 - lw - 1, alongY
                                                - lw - 1);
                                    }
                                    drawLines.moveTo(x1 + small, y1 + small
                                            + lw);
                                    drawLines.lineTo(x2 - small, alongY
                                            - small + lw);
                                }
                            }

                            // First line
                            frameView.paint.setARGB(192, 64, 64, 64);

                            // Now paint it on the canvas.
                            frameView.bufferCanvas.drawPath(drawLines,
                                    frameView.paint);

                            // Fill style and the primary color are restored so later commands draw
                            // as before.
                            frameView.paint.setStyle(Paint.Style.FILL);
                            frameView.paint.setARGB(alpha, red, green,
                                    blue);

                            // Removes the marker clip by applying the shared region again.
                            clipInPixels(frameView.clipRegion, Region.Op.REPLACE);

                            if (picId == 0)
                                frameView.invalidateFrameRect(x1, y1, x2, y2);
                        }

                    }
                    break;

                    // Save: opMode 2 uses slot 0 and 3 uses slot 1.
                    case 2:
                    case 3:
                        backupOrRestorePixels(true, picId, (opMode - 2), x1, y1,
                                x2, y2);
                        break;

                    // Restore: opMode 4 uses slot 0 and 5 uses slot 1.
                    case 4:
                    case 5:
                        backupOrRestorePixels(false, picId, (opMode - 4), x1, y1,
                                x2, y2);
                        break;
                }
            }
            break;

            // The whole command buffer is passed on to showNotice.
            case 67: {
                DialogHelper.showNotice(cmdData);
                break;
            }

            case OUTCOMMAND_GRABMENUKEY:
                bGrabMenuKey = (cmdData[4] != 0);
                break;

            case OUTCOMMAND_SETCLOSEONPAUSE:
                bCloseOnPause = (cmdData[4] != 0);
                break;

            // Counts requests for the height in field 4, only while it equals fallbackHeight. A
            // set byte 8 increments and a clear one decrements, never below zero. A positive count
            // holds back the wait dialog and the selection marker.
            case OUTCOMMAND_IME_FLAG: {
                final int height_assoc = getDword(cmdData, 4);
                final boolean req = cmdData[8] != 0;
                if (FrameGarleRaClass.fallbackHeight == height_assoc) {
                    if (req)
                        FrameGarleRaClass.frameCounter++;
                    else if (FrameGarleRaClass.frameCounter > 0)
                        FrameGarleRaClass.frameCounter--;
                }
            }
            break;

            // First phase of a client out-of-memory shutdown. terminated makes the processMessages
            // loop end after this command, and memory is freed.
            case OUTCOMMAND_CLIENT_OOM_P1:
                terminated = true;
                ReleaseMemory();
                break;

            // Second phase: shows the terminate message.
            case OUTCOMMAND_CLIENT_OOM_P2:
                JavaMessage(DialogHelper.terminateMessage, DialogHelper.messageTitle, true, foreground);
                break;

            // Stores how far the application has started.
            case OUTCOMMAND_APP_INIT_FINISHED:
                appRunsFully = cmdData[4];
                // Value 2 on API 11 or later rebuilds the options menu, with menuInvalidate set to
                // 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && appRunsFully == 2) {
                    menuInvalidate = 1;
                    thisClass.invalidateOptionsMenu();
                }
                // Value 3 opens the trial store address once; the flag is cleared so it does not
                // open again.
                if (appRunsFully == 3 && bTrialOpenPlayStore) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, szTrialPlayStoreUrl);
                    thisClass.startActivity(intent);
                    bTrialOpenPlayStore = false;
                }
                break;

            // Accepted and ignored.
            case OUTCOMMAND_SENDFILETODROPBOX:
                break;

            // Runs a Scroller for the library. Setting 0 starts a 1000 ms scroll from a start
            // point by a distance. Setting 3 asks for the final position and drops the scroller.
            // Settings 1 and 4 ask for the current position. Replies start with a status dword: 1
            // running, 2 finished, 3 no scroller.
            case OUTCOMMAND_ASCROLL: {
                final int setting = getDword(cmdData, 4);
                switch (setting) {
                    case 0:
                        aScroller = new Scroller(thisClass);
                        aScroller.startScroll(getDword(cmdData, 8),
                                getDword(cmdData, 12), getDword(cmdData, 16),
                                getDword(cmdData, 20), 1000);
                        break;

                    // Returns status 2 with the final x and y and discards the scroller, so later
                    // queries report 3.
                    case 3:
                        if (aScroller != null) {
                            byte[] data = new byte[12];

                            putDword(data, 0, 2);
                            putDword(data, 4, aScroller.getFinalX());
                            putDword(data, 8, aScroller.getFinalY());

                            aScroller = null;
                            libIO(12, data.length, data);
                        } else {
                            byte[] data = new byte[4];

                            putDword(data, 0, 3);
                            libIO(12, data.length, data);
                        }
                        break;
                    case 1:
                    case 4:
                        if (aScroller != null) {
                            byte[] data = new byte[12];

                            // computeScrollOffset moves the scroller to the current time before
                            // the position is read.
                            aScroller.computeScrollOffset();
                            if (aScroller.isFinished())
                                putDword(data, 0, 2);
                            else
                                putDword(data, 0, 1);
                            putDword(data, 4, aScroller.getCurrX());
                            putDword(data, 8, aScroller.getCurrY());

                            libIO(12, data.length, data);

                            // A finished scroller is dropped after its last position has been
                            // sent.
                            if (aScroller.isFinished())
                                aScroller = null;

                        } else {
                            byte[] data = new byte[4];

                            putDword(data, 0, 3);
                            libIO(12, data.length, data);
                        }
                        break;
                }
                break;
            }

            // Settles the renderer. A nonzero byte 4 confirms OpenGL: stage 3 moves to 4 and every
            // software buffer, icon sheet and cached bitmap is freed; any other stage ends the
            // session. Zero falls back to stage 1.
            case OUTCOMMAND_FINALOPENGL: {
                if (cmdData[4] != 0) {
                    if (openGlSuccessStage == 3) {
                        openGlSuccessStage = 4;
                        FrameGarleRaClass.frameBuffers.recycleAll();
                        frameView.bitmapPool.recycleBitmaps();
                        frameView.pixelCache.releaseAll();
                    } else
                        endit(0, 58);

                    // Reply 83 carries the pending size of the slot for the chosen renderer, slot
                    // 1 for OpenGL, or nothing when that slot is not marked dirty.
                    if (FrameGarleRaClass.slotDirty[1]) {
                        byte[] data = new byte[8];
                        putDword(data, 0, FrameGarleRaClass.slotWidth[1]);
                        putDword(data, 4, FrameGarleRaClass.slotHeight[1]);
                        FrameGarleRaClass.sentOpenGlNotice = true;
                        libIO(83, 8, data);
                    } else {
                        libIO(83, 0, null);
                    }
                } else {
                    // Falling back hides the OpenGL layer once; a stage already at 1 is left
                    // alone.
                    if (openGlSuccessStage != 1) {
                        openGlSuccessStage = 1;
                        if (openGlLayer != null)
                            openGlLayer.setVisibility(View.GONE);
                    }

                    if (FrameGarleRaClass.slotDirty[0]) {
                        byte[] data = new byte[8];
                        putDword(data, 0, FrameGarleRaClass.slotWidth[0]);
                        putDword(data, 4, FrameGarleRaClass.slotHeight[0]);
                        FrameGarleRaClass.sentOpenGlNotice = true;
                        libIO(83, 8, data);
                    } else {
                        libIO(83, 0, null);
                    }
                }
            }
            break;

            // The command buffer is passed to GetExtPathsFromData.
            case OUTCOMMAND_SENDEXTERNALDIR: {
                GetExtPathsFromData(cmdData);
                break;
            }

            // The command buffer is passed to updateRibbon.
            case OUTCOMMAND_INITSTRIPBUTTONS: {
                DialogHelper.updateRibbon(cmdData);
                break;
            }

            // Configures the strip. While full-screen without strips is active, the whole buffer
            // is kept in fslSmd if it holds more than the command code, to be applied later.
            // Otherwise the spare count and an id table of count entries from offset 12 are read.
            case OUTCOMMAND_INITSTRIPCONFIG: {
                if ((fullScreenFlags & FSFM_ACTIVENOSTRIPS) != 0) {
                    fullScreenFlags |= FSFM_LATESTRIPSET;
                    if (cmdLength > 4)
                        fslSmd = cmdData;
                    else
                        fslSmd = null;
                    break;
                }
                DialogHelper.spareCount = getDword(cmdData, 4);
                int count = getDword(cmdData, 8);
                DialogHelper.selectedIds = new int[count];
                DialogHelper.sourceTable = new int[count][];
                DialogHelper.readTable(true, DialogHelper.selectedIds, DialogHelper.sourceTable, cmdData,
                        count, 12, -1);
                break;
            }

            // Places the text caret. The old caret area is repainted first if it was shown. The
            // new rectangle comes from offsets 8 to 20, and the flags from offset 4 get bits 0x80
            // and 0x40, or are fixed at 0xC3 while blinking is suppressed with value 2.
            case OUTCOMMAND_DRAW_JAVACARET: {
                if (jcOnFlags != 0)
                    frameView.invalidateFrameRect(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);

                jcRect = new Rect(getDword(cmdData, 8), getDword(cmdData, 12),
                        getDword(cmdData, 16), getDword(cmdData, 20));

                if (supressJcBlink == 2)
                    jcOnFlags = 0xc3;
                else
                    jcOnFlags = getDword(cmdData, 4) | 0x80 | 0x40;

                // Number of visible rectangles that follow from offset 28, four dwords each; their
                // bounding box limits the caret.
                final int source = getDword(cmdData, 24);

                // frameView.clipRegion is emptied here; the canvas clip is not applied again by
                // this command.
                frameView.clipRegion.op(0, 0, 0, 0, Region.Op.REPLACE);

                // The minimum left and top start at the view width. Rectangles (10,5,50,20) and
                // (30,0,80,15) give the box (10,0,80,20).
                int minTop = frameView.getWidth();
                int right = 0;
                int minLeft = minTop;
                int bottom = 0;
                int offset = 28;

                for (int i = 0; i < source; i++) {
                    int left = getDword(cmdData, offset);
                    if (left >= minLeft)
                        left = minLeft;
                    offset += 4;
                    int top = getDword(cmdData, offset);
                    minTop = top < minTop ? top : minTop;
                    offset += 4;
                    int tmp = getDword(cmdData, offset);
                    if (tmp > right)
                        right = tmp;
                    offset += 4;
                    tmp = getDword(cmdData, offset);
                    if (bottom <= tmp)
                        bottom = tmp;
                    minLeft = left;
                    offset += 4;
                }

                // The caret is cut to the box and repainted only if the box is not empty and
                // overlaps the caret; otherwise the caret is hidden by clearing its flags.
                if (minLeft < right && minTop < bottom && minLeft < jcRect.right
                        && right > jcRect.left && minTop < jcRect.bottom && bottom > jcRect.top) {
                    jcRect.intersect(new Rect(minLeft, minTop, right, bottom));
                    frameView.invalidateFrameRect(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);
                } else {
                    jcOnFlags = 0;
                }
            }
            break;

            // Stores the blink suppression value from byte 4 and repaints the caret rectangle.
            // jcRect must already be set by an earlier caret command.
            case OUTCOMMAND_SUPRESSCARETBLINK: {
                supressJcBlink = cmdData[4];
                frameView.invalidateFrameRect(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);
            }
            break;

            // Commands not matched above are passed to apc.onDataReceived and still count as
            // handled, so the loop goes on.
            default:
                apc.onDataReceived(command, cmdData);
                break;
        }

        return true;
    }

    /**
     * Reads and runs every queued library command under the stream lock. Returns false when the
     * session has ended or a command asks to stop. Returns true after a pass with nothing to read,
     * or when dialogs hold processing back. Message boxes and menus requested during the pass are
     * shown only after the lock is released.
     */
    public final boolean processMessages(boolean foreground) {
        int smLength;
        int mm_bp = 0;
        int mm_menu = 0;
        boolean mm_at = false;
        String mm_txt = null;
        String mm_title = null;

        // A terminated session reads no more commands; queueIdle then returns false and removes
        // the idle handler.
        if (terminated)
            return false;

        // While DialogHelper reports a ready state and dialogs are open in the foreground,
        // commands are left in the stream.
        if (DialogHelper.stateReady) {
            if (DialogHelper.openDialogs > 0 && foreground)
                return true;
            DialogHelper.stateReady = false;
        }

        // When commands were read, break readBuffer leaves this block, so the text sync,
        // multi-touch end and paint timeout below run only on passes where the stream was empty.
        readBuffer: {
            // The lock is requested, and waitForServerResponse waits until the lock status query
            // confirms it before anything is read.
            if (libIO(INCOMMAND_STREAMS_HAS_OUTSTREAM_MSG, 0, null) != 0) {
                libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
                waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);

                smDataGlobal = new byte[4];
                do {
                    // Each command arrives as a 4-byte length, then a second read of that many
                    // bytes with the command code at offset 0. A zero result means the queue is
                    // empty: the lock is cleared and the pass ends.
                    if (libIO(INCOMMAND_OUTSTREAM_GETCOMMAND, 4, smDataGlobal) == 0) {
                        libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
                        break readBuffer;
                    }

                    smLength = getDword(smDataGlobal, 0);

                    try {
                        // The buffer size comes from the library, so a failed allocation clears
                        // the lock before ending the session.
                        smDataGlobal = new byte[smLength];
                    } catch (OutOfMemoryError e) {
                        libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
                        endit(0, 65301);
                        return false;
                    }

                    if (libIO(INCOMMAND_OUTSTREAM_GETCOMMAND, smLength, smDataGlobal) != 0) {
                        int command = getDword(smDataGlobal, 0);
                        AndroidVersionClass.debugLog(false, 4, "Command: " + command);

                        switch (command) {
                            case OUTCOMMAND_SHOWMPOPUPMENU:
                            case OUTCOMMAND_SHOWOPTIONSMENU: {
                                // A popup or options menu is opened only in the foreground when no
                                // menu is running. The data from offset 8 is kept for the menu
                                // code, and opening waits until after the loop. Otherwise choice 0
                                // is sent back at once so the library does not wait.
                                if (menuRunType == 0 && foreground) {
                                    if (stripMenu.isShown())
                                        stripMenu.setMenuVisible(false);

                                    popMenuData = new byte[smLength - 8];
                                    menuFlags = getDword(smDataGlobal, 4);
                                    System.arraycopy(smDataGlobal, 8, popMenuData, 0, smLength - 8);
                                    if (command == OUTCOMMAND_SHOWOPTIONSMENU) {
                                        menuRunType = 4;
                                        mm_menu = 2;
                                    } else {
                                        menuRunType = 3;
                                        mm_menu = 1;
                                    }
                                    break;
                                }
                                RespondFromPopup(INCOMMAND_AUI_POPUPMENUCHOICE, 0, false, false);
                            }
                            break;

                            case OUTCOMMAND_SHOWMESSAGEBOX: {
                                // A message box in the foreground is only decoded here and shown
                                // after the lock is released. In the background a negative answer
                                // is sent at once.
                                if (foreground) {
                                    try {
                                        mm_bp = getDword(smDataGlobal, 4);
                                        int titlelen = getDword(smDataGlobal, 8);
                                        int textlen = getDword(smDataGlobal, 12);

                                        byte[] title = new byte[titlelen];
                                        System.arraycopy(smDataGlobal, 16, title, 0, titlelen);
                                        mm_title = new String(title, "UTF-16LE");

                                        byte[] text = new byte[textlen];
                                        System.arraycopy(smDataGlobal, 16 + titlelen, text, 0, textlen);
                                        mm_txt = new String(text, "UTF-16LE");

                                        mm_at = true;
                                    } catch (UnsupportedEncodingException uee) {
                                        endit(0, 34);
                                    }
                                    break;
                                }
                                // Send negative abort signal.
                                RespondFromPopup(INCOMMAND_AUI_POPUPMENUCHOICE, 2, false, false);
                            }
                            break;

                            default:
                                // The lock must be cleared on every early return, or the library
                                // would stay locked out of its stream.
                                if (!handleCommand(command, smLength, smDataGlobal, foreground)) {
                                    libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
                                    return false;
                                }
                                break;
                        }
                    }

                    // A fresh 4-byte buffer receives the next length.
                    smDataGlobal = new byte[4];

                } while (!terminated);

                // Reached only when a command set terminated; the lock is released and the session
                // stops.
                libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
                return false;
            }

            // With no pending event and dirty sync state, the state is flushed to the library.
            // Otherwise, once the application has started fully, the text is synced from the
            // library.
            if (AndroidVersionClass.eventCode == 0 && frameView.syncState.dirty)
                frameView.syncState.flushToNative();
            else if (appRunsFully > 1)
                frameView.syncWithNativeText();
            frameView.endMultiTouch();

            // If nothing cleared pendingTimer within 500 ms of WAITFORPAINT, the paint message is
            // sent from here under the lock, so the library stops waiting.
            if (FrameGarleRaClass.pendingTimer != 0L) {
                if (SystemClock.uptimeMillis() - FrameGarleRaClass.pendingTimer > 500L) {
                    libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
                    waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
                    FrameGarleRaClass.pendingTimer = 0L;
                    libIO(INCOMMAND_MESSAGE_PAINT_PASS, 0, null);
                    libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
                }
            }
        }

        // The command buffer is dropped so it is not kept between passes.
        smDataGlobal = null;

        // A pending swap closes the wait dialog, unless a SETWAIT in this pass cleared swapWait.
        if (swapWait && waitDlg != null) {
            swapWait = false;
            waitDlg.dismiss();
            waitDlg = null;
        }

        // At most one deferred item is shown per pass: a message box takes priority over a menu.
        if (mm_at) {
            DialogHelper.showMessage(mm_bp, mm_title, mm_txt, false);
        } else if (mm_menu != 0) {
            // The options menu is rebuilt on API 11 or later with menuInvalidate set to 2, and
            // opened directly on older versions.
            if (mm_menu == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    menuInvalidate = 2;
                    thisClass.invalidateOptionsMenu();
                } else
                    thisClass.openOptionsMenu();
            } else {
                // openSubMenu is true only while an open context menu is closed, so the close is
                // told apart from a user dismissal.
                openSubMenu = true;
                thisClass.closeContextMenu();
                openSubMenu = false;
            }
            // frameView is registered for context menus only for the open call and unregistered
            // straight after, so it does not keep a context-menu listener.
            if (mm_menu != 2) {
                thisClass.registerForContextMenu(frameView);
                thisClass.openContextMenu(frameView);
                thisClass.unregisterForContextMenu(frameView);
            }
        }
        return true;
    }

    /**
     * Runs once each time the main thread's queue goes idle. It checks gesture timeouts and
     * submenu requests, reads commands unless a paint is pending, and then refreshes the strips,
     * full-screen state, caret blink and debug display. Returning false removes this handler from
     * the queue.
     */
    @Override
    public final boolean queueIdle() {
        if (terminated)
            return false;

        // A touch-down held longer than mdownMaxGestureTime is resolved late: as gesture event 7
        // if a gesture was under way, otherwise as event 3. The gesture state and its indicator
        // are then reset.
        if (mdownWatch) {
            if (SystemClock.uptimeMillis() - mdownUptime >= mdownMaxGestureTime) {
                mdownWatch = false;
                if (mdownGestureMode) {
                    mdownGestureMode = false;
                    ExecuteLateMdown(7);
                } else
                    ExecuteLateMdown(3);
                FrameGarleRaClass.resetGesture();
                FrameGarleRaClass.updateGestureIndicator();
            }
        }

        // A submenu request closes the current context menu and opens it again. menuRunType falls
        // back to 2 unless a popup (3) or options (4) menu is running.
        if (openSubMenu) {
            openSubMenu = false;

            if (menuRunType != 3 && menuRunType != 4) {
                menuRunType = 2;
                menuFlags = 0;
            }
            // openSubMenu is set again around closeContextMenu for the same reason as in
            // processMessages, then cleared before reopening.
            openSubMenu = true;
            thisClass.closeContextMenu();
            openSubMenu = false;
            thisClass.registerForContextMenu(frameView);
            thisClass.openContextMenu(frameView);
            thisClass.unregisterForContextMenu(frameView);
        }

        // While a paint is pending, processMessages is skipped and the upkeep below still runs.
        // When processMessages returns false, the upkeep is skipped and the handler is removed.
        if (FrameGarleRaClass.pendingTimer != 0L || processMessages(true)) {

            // The strip widths are updated from the view width only when a layout is pending and
            // the main strip is visible.
            if (stripBarMain.needsLayout && stripBarMain.isShown()) {
                stripBarMain.needsLayout = false;
                stripBarMain.updateWidth(frameView.getWidth());
                stripBarChild.updateWidth(frameView.getWidth());
            }

            ToggleFullScreen(true, true);

            // Bit 0x20 of the caret flags is cleared, and the caret repainted, once 500 ms have
            // passed since jcOnTimer or when jcOnTimer lies ahead of the current uptime.
            if ((jcOnFlags & 0x20) != 0)
            {
                if (SystemClock.uptimeMillis() > MainGarleRaClass.jcOnTimer + 500 ||
                        SystemClock.uptimeMillis() < MainGarleRaClass.jcOnTimer)
                {
                    jcOnFlags &= ~0x20;
                    frameView.invalidateFrameRect(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);
                }
            }

            // Debug bit 0x800 refreshes the debug display on every idle pass.
            if ((debugType & 0x800) != 0)
                frameView.showDebugInfo();

            // True keeps this handler registered for the next idle period.
            return true;
        }

        // Reached when processMessages reports a stop; the idle handler is removed.
        return false;
    }
}
