/*
 * Hosts the engine's drawing view. It tracks the frame size and passes it to the native side
 * through MainGarleRaClass.libIO, and starts the shared RenderThread once a usable size arrives.
 * On each draw it either copies frame buffer 0 (bitmap mode, openGlSuccessStage 1) or draws the
 * cursor rectangle jcRect (GL mode, stage 4). Most state is static, so this view, the GL layer's
 * surfaceChanged and the render thread read the same sizes, offsets and flags. Each message to the
 * engine is wrapped in the same order: lock set, wait for the lock status, the command, then lock
 * clear.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FrameGarleRaClass extends AndroidVersionClass {

    /**
     * Created and started by updateSurfaceSize on the first positive size. While it is non-null,
     * later size changes are sent under the stream lock instead of starting another thread.
     */
    public static RenderThread renderThread = null;

    /**
     * Recoloured page images, filled lazily by getPageBitmap. A slot stays null until it is first
     * requested, and again after an allocation failure.
     */
    Bitmap[] pageBitmaps;
    public LineBitmapCache pixelCache;
    /**
     * Set by updateSurfaceSize when the engine accepts a new size for index 0; while it is true,
     * onDraw skips copying frame buffer 0.
     */
    public static boolean needsRedraw = false;
    /**
     * When non-zero, the next onDraw or updateSurfaceSize sends one MESSAGE_PAINT_PASS under the
     * stream lock and resets it to 0.
     */
    public static long pendingTimer = 0L;
    public static boolean sizeChanged = true;
    public int pageOffset;
    public SpriteSheet bitmapPool;
    public PatternBitmap imageSet;
    /**
     * Position of the frame's top-left corner inside the view. updateSurfaceSize sets it, and
     * invalidateFrameRect and the bitmap copy in onDraw add it to frame coordinates.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Indexed by the source passed to updateSurfaceSize: 0 for this view's onSizeChanged, 1 for
     * the GL surface's surfaceChanged. Each constructor recreates these arrays.
     */
    public static boolean[] slotDirty;
    public static int[] slotWidth;
    public static int[] slotHeight;
    public boolean visible;
    public boolean suspended;
    public int dirty;
    /**
     * Last size sent to the engine. While the render thread runs, updateSurfaceSize compares
     * against it so that an unchanged size is not resent.
     */
    public static int lastWidth = 0;
    public static int lastHeight = 0;
    public static int fallbackWidth = 0;
    public static int fallbackHeight = 0;
    public static int frameCounter = 0;
    public static boolean frameFlag = false;
    public Region clipRegion;
    public Canvas bufferCanvas;
    public Paint paint;
    public int alpha;
    public int scrollOffset;
    public Bitmap dummyBitmap;
    /**
     * Slot 0 holds the frame bitmap that onDraw copies in bitmap mode. updateSurfaceSize allocates
     * it before the render thread starts.
     */
    public static BitmapCache frameBuffers;
    /**
     * Lets VIEWPORTSIZEVALID go to the engine once, whichever GL-stage branch of updateSurfaceSize
     * reaches it first.
     */
    public static boolean sentOpenGlNotice = false;
    public static Matrix screenMatrix;
    public static int[] screenLocation;
    /**
     * The area cleared to transparent when onDraw changes the matrix in GL mode. Each cursor draw
     * replaces it with jcRect, so the next such draw erases that rectangle first.
     */
    public static Rect clipRect;
    public static GestureOverlayView gestureOverlay;
    public Paint bitmapPaint = new Paint();
    public static Context appContext;
    // true until the first NEW_BUFFER_GRANTED, which then allocates frame buffer 0 afresh
    public static boolean initialSize = true;
    // sticky Shift for key events; nothing sets it yet
    public static boolean forceRedraw = false;
    public boolean enterReleased;
    public boolean enterPending;


    /**
     * Each of the three constructors passes its arguments to the matching base constructor and
     * then runs initState.
     */
    public FrameGarleRaClass(Context _context) {
        super(_context);

        initState();
    }


    public FrameGarleRaClass(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);

        initState();
    }


    public FrameGarleRaClass(Context _context, AttributeSet _attrs, int n) {

        super(_context, _attrs, n);

        initState();
    }


    /**
     * Because the slot arrays, frameBuffers, screenMatrix and clipRect are static, constructing a
     * second view resets whatever the first one held.
     */
    private void initState() {

        visible = true;

        suspended = false;

        dirty = 0;

        alpha = 255;

        scrollOffset = 0;

        // Left, right and up focus moves all point to ViewIds.focusId; down keeps its default.
        final int focusId = ViewIds.focusId;

        setNextFocusLeftId(focusId);

        setNextFocusRightId(focusId);

        setNextFocusUpId(focusId);

        setDrawingCacheEnabled(false);

        slotDirty = new boolean[2];

        slotWidth = new int[2];

        slotHeight = new int[2];

        slotDirty[1] = slotDirty[0] = false;

        frameBuffers = new BitmapCache();

        imageSet = new PatternBitmap();

        clipRegion = new Region();

        bufferCanvas = new Canvas();

        paint = new Paint();

        paint.setAntiAlias(false);

        // Opaque black with no anti-aliasing, used by onDraw to fill the cursor rectangle.
        paint.setARGB(255, 0, 0, 0);

        bitmapPool = new SpriteSheet();

        pixelCache = new LineBitmapCache();

        dummyBitmap = Bitmap.createBitmap(1, 1, MainGarleRaClass.DCDEPTH);

        screenMatrix = new Matrix();

        screenLocation = new int[2];

        clipRect = new Rect(0, 0, 0, 0);

        DialogHelper.clearState();
    }

    /**
     * Returns a recoloured copy of the width-by-height region at (srcX, srcY) of
     * bitmapPool.bitmaps[source], built once and cached in pageBitmaps[index]. A non-zero
     * highlighted shifts the slot by pageOffset, so plain and highlighted copies of one page are
     * cached apart. Once a slot is filled, later calls return it whatever the other arguments are.
     * On OutOfMemoryError the slot is left null, endit is called and null is returned.
     */
    public final Bitmap getPageBitmap(int index, final int source, final int srcX, final int srcY,
            final int width, final int height, final int highlighted) {
        final int grayR = MainGarleRaClass.kGrayTextPenClr_R;
        final int grayG = MainGarleRaClass.kGrayTextPenClr_G;
        final int grayB = MainGarleRaClass.kGrayTextPenClr_B;
        final int lightR = MainGarleRaClass.MulDivLimit(MainGarleRaClass.kGrayTextPenClr_R, 2000, 1000, 255);
        final int lightG = MainGarleRaClass.MulDivLimit(MainGarleRaClass.kGrayTextPenClr_G, 2000, 1000, 255);
        final int lightB = MainGarleRaClass.MulDivLimit(MainGarleRaClass.kGrayTextPenClr_B, 2000, 1000, 255);
        if (highlighted != 0) {
            index += this.pageOffset;
        }
        if (this.pageBitmaps[index] == null) {
            try {
                this.pageBitmaps[index] = Bitmap
                        .createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final int[] pixels = new int[width * height * 3];
                this.bitmapPool.bitmaps[source]
                        .getPixels(pixels, 0, width, srcX, srcY, width, height);
                final int count = width * height;
                for (int i = 0; i < count; ++i) {
                    final int pixel = pixels[i];
                    // Fully transparent pixels keep the value read from the source.
                    final int pixelAlpha = pixel >>> 24;
                    if (pixelAlpha != 0) {
                        final int blue = pixel & 0xFF;
                        final int green = pixel >>> 8 & 0xFF;
                        final int red = pixel >>> 16 & 0xFF;
                        // Squared intensity decides between the dark and the light pen colour
                        int value = red * red + green * green + blue * blue;
                        // Example: red, green and blue of 160 give 3 × 25600 = 76800, so the pixel
                        // becomes the gray pen colour. At 161 each, the sum is 77763; a
                        // highlighted page gets the light colour, otherwise the pixel keeps its
                        // own. The source alpha is kept in both cases.
                        if (value <= 76800) {
                            value = Color.argb(pixelAlpha, grayR, grayG, grayB);
                        } else if (highlighted != 0) {
                            value = Color.argb(pixelAlpha, lightR, lightG, lightB);
                        }
                        pixels[i] = value;
                    }
                }
                this.pageBitmaps[index].setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (OutOfMemoryError outOfMemoryError) {
                this.pageBitmaps[index] = null;
                MainGarleRaClass.endit(0, 65284);
                return null;
            }
        }
        return this.pageBitmaps[index];
    }


    /**
     * Takes a rectangle in frame coordinates and invalidates it in view coordinates by adding the
     * centring offsets. Nothing is invalidated while suspended.
     */
    public final void invalidateFrameRect(int left, int top, int right, int bottom) {

        if (!suspended) {
            invalidate(offsetX + left, offsetY + top, offsetX + right, offsetY + bottom);
        }
    }


    /**
     * Handles a new size from one of two sources, index 0 from onSizeChanged or 1 from the GL
     * surface, and returns true only when a frame-size message went to the engine. In stage 4,
     * index 0 is dropped; in stage 1, index 1 is dropped. In any other stage the size is stored in
     * the slot arrays, and once the render thread exists nothing more happens here.
     */
    public static boolean updateSurfaceSize(int index, int w, int h) {

        boolean sizeSent = false;

        if (MainGarleRaClass.terminated) {
        } else if (MainGarleRaClass.openGlSuccessStage == 4) {

            if (index == 0) {
                return false;
            }

            if (!sentOpenGlNotice) {

                sentOpenGlNotice = true;

                MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_MESSAGE_OPENGL_VIEWPORTSIZEVALID, 0, null);
            }


        } else if (MainGarleRaClass.openGlSuccessStage == 1) {

            if (index != 1) {

                if (!sentOpenGlNotice) {

                    sentOpenGlNotice = true;

                    MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_MESSAGE_OPENGL_VIEWPORTSIZEVALID, 0, null);
                }


            } else {

                return false;

            }


        } else {

            slotHeight[index] = h;
            slotWidth[index] = w;
            slotDirty[index] = true;

            if (renderThread != null) {
                return false;
            }


        }

        // A pending paint pass is flushed before the new size is handled.
        if (pendingTimer != 0) {
            MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
            MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
            pendingTimer = 0;
            MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_MESSAGE_PAINT_PASS, 0, null);
            MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
        }

        if (MainGarleRaClass.stripBarMain != null) {

            // FSFM_FORBIDRESIZE is set on both paths below, so this check runs only until something else
            // clears that bit.
            if ((MainGarleRaClass.fullScreenFlags & MainGarleRaClass.FSFM_FORBIDRESIZE) == 0) {
                // Heights are compared in dp. For example, 300 px at density 2.0 is 150 dp, so a
                // set SETNOSTRIPS is cleared. 200 px at density 2.0 is 100 dp, so SETNOSTRIPS is
                // set.
                final float heightDp = h / appContext.getResources().getDisplayMetrics().density;
                if (heightDp >= 120) {
                    if ((MainGarleRaClass.fullScreenFlags & MainGarleRaClass.FSFM_SETNOSTRIPS) != 0) {
                        MainGarleRaClass.fullScreenFlags = (MainGarleRaClass.fullScreenFlags | MainGarleRaClass.FSFM_FORBIDRESIZE) & ~MainGarleRaClass.FSFM_SETNOSTRIPS;
                    }
                } else if ((MainGarleRaClass.fullScreenFlags & MainGarleRaClass.FSFM_SETNOSTRIPS) == 0) {
                    MainGarleRaClass.fullScreenFlags |= MainGarleRaClass.FSFM_FORBIDRESIZE | MainGarleRaClass.FSFM_SETNOSTRIPS;
                }
            }
            // needsLayout is raised only when the strip bar is currently shown.
            if (MainGarleRaClass.stripBarMain.isShown()) {
                MainGarleRaClass.stripBarMain.needsLayout = true;
            }
        }

        if (w > 0 && h > 0) {

            // The offsets start as the view size, the frame size is subtracted and the rest is
            // halved, which centres a smaller frame. With the 1000/1000 scale the frame equals the
            // view, so w = 720 gives (720 − 720) >> 1 = 0.
            offsetX = w;
            offsetY = h;

            w = w * 1000 / 1000;
            h = h * 1000 / 1000;

            int inSize = 8;

            offsetX -= w;
            offsetY -= h;

            offsetX >>= 1;
            offsetY >>= 1;

            // An 8-byte message, with the width in bytes 0–3 and the height in bytes 4–7, both
            // written by putDword.
            final byte[] array = new byte[8];

            MainGarleRaClass.putDword(array, 0, w);
            MainGarleRaClass.putDword(array, 4, h);

            if (renderThread != null) {

                // An unchanged size is not resent. A changed one goes under the stream lock. If
                // the engine returns non-zero, sizeChanged is set, and for index 0 so is
                // needsRedraw.
                if (lastWidth != w || lastHeight != h) {

                    MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
                    MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);

                    if (MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_BFT_FRAME_SIZE, inSize, array) != 0) {
                        sizeChanged = true;
                        if (index == 0 && (lastWidth != w || lastHeight != h)) {
                            needsRedraw = true;
                        }
                    }

                    MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);

                    sizeSent = true;
                }


            } else {
                // First positive size: for index 0 outside GL mode, frame buffer 0 is allocated
                // and a failure calls endit. The size is then sent without the lock and the render
                // thread is started. This branch therefore runs only while renderThread is null.
                if (index == 0 && MainGarleRaClass.openGlSuccessStage != 4 && !frameBuffers
                        .allocateSlot(0, w, h, 0)) {
                    MainGarleRaClass.endit(0, 45);
                }

                MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_BFT_FRAME_SIZE, inSize, array);

                renderThread = new RenderThread();
                renderThread.start();

                sizeSent = true;
            }


            // Stored only for positive sizes; a zero or negative w or h leaves the offsets, stored
            // sizes and thread untouched.
            lastWidth = w;
            lastHeight = h;
            fallbackWidth = w;
            fallbackHeight = h;
        }

        return sizeSent;
    }


    /**
     * Returning true lets an input method treat this view as a text editor, so a soft keyboard can
     * connect to it.
     */
    @Override
    public boolean onCheckIsTextEditor() {

        debugLog(false, 2, "IsTextEditor");

        return true;
    }


    /**
     * Lets super.onDraw run with an empty clip, then adds its own drawing. GL mode draws the
     * blinking cursor rectangle, and bitmap mode copies frame buffer 0 at the centring offsets.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (MainGarleRaClass.terminated) {

        } else {

            // Flag 2 saves only the clip.
            canvas.save(2);

            final Matrix matrix = canvas.getMatrix();

            float[] matrixValues = new float[9];

            matrix.getValues(matrixValues);

            // matrixValues[5] is the Y translation. When it is negative, the view's own screen
            // translation is used instead, and the original matrix is put back at the end.
            boolean vertFlipped = matrixValues[5] < 0.0;

            if (vertFlipped) {

                getLocationOnScreen(screenLocation);

                screenMatrix.setTranslate(screenLocation[0], screenLocation[1]);

                canvas.setMatrix(screenMatrix);

                if (MainGarleRaClass.openGlSuccessStage == 4) {

                    // In GL mode the area of the last cursor rectangle is cleared to transparent
                    // before anything else is drawn.
                    canvas.clipRect(clipRect, Region.Op.REPLACE);

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }

            }

            // super.onDraw draws through an empty clip, so nothing it draws reaches the canvas.
            canvas.clipRect(0, 0, 0, 0, Region.Op.REPLACE);

            super.onDraw(canvas);

            // Without the matrix change, the save is restored right away. With it, the full view
            // clip is set, and the save is restored at the end together with the matrix.
            if (vertFlipped) {
                canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
            } else {
                canvas.restore();
            }

            if (pendingTimer != 0) {

                MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
                MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
                pendingTimer = 0;
                MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_MESSAGE_PAINT_PASS, 0, null);
                MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
            }

            if (MainGarleRaClass.openGlSuccessStage == 4) {

                // If supressJcBlink is 1 nothing is drawn; any other non-zero value draws the
                // rectangle on every pass. With supressJcBlink 0, main focus and a low five-bit
                // count of at least 2, the next step depends on 0x20. If it is set, the rectangle
                // is drawn only while 0x40 is clear. If it is clear, 0x40 is toggled, drawing only
                // when it was set, then jcOnTimer is stamped and 0x20 is set.
                if ((MainGarleRaClass.jcOnFlags & 0x80) != 0) {

                    if (MainGarleRaClass.supressJcBlink != 0) {

                        if (MainGarleRaClass.supressJcBlink == 1) {
                            ;
                        } else {
                            canvas.drawRect(MainGarleRaClass.jcRect, paint);

                            clipRect = MainGarleRaClass.jcRect;
                        }

                    } else if ((MainGarleRaClass.jcOnFlags & 0x1f) >= 2 && MainGarleRaClass.bMainFocus) {

                        if ((MainGarleRaClass.jcOnFlags & 0x20) != 0) {
                            if ((MainGarleRaClass.jcOnFlags & 0x40) == 0) {
                                canvas.drawRect(MainGarleRaClass.jcRect, paint);

                                clipRect = MainGarleRaClass.jcRect;
                            }
                        } else {

                            if ((MainGarleRaClass.jcOnFlags & 0x40) != 0) {
                                MainGarleRaClass.jcOnFlags &= ~0x40;
                                canvas.drawRect(MainGarleRaClass.jcRect, paint);
                                clipRect = MainGarleRaClass.jcRect;
                            } else {
                                MainGarleRaClass.jcOnFlags |= 0x40;
                            }

                            MainGarleRaClass.jcOnTimer = SystemClock.uptimeMillis();
                            MainGarleRaClass.jcOnFlags |= 0x20;
                        }

                    }

                }
            } else if (MainGarleRaClass.openGlSuccessStage == 1) {

                // The copy is skipped while a freshly accepted size still awaits its redraw.
                if (frameBuffers.getBitmap(0) != null && !needsRedraw) {
                    canvas.drawBitmap(frameBuffers.getBitmap(0), offsetX, offsetY, null);
                }
            }

            if (vertFlipped) {
                canvas.setMatrix(matrix);
                canvas.restore();
            }

        }
    }


    /**
     * In GL mode a showing dialog is closed after the engine is told, and a reference to a hidden
     * one is dropped. Sizes in that mode come from the GL surface instead. In other stages the
     * size goes to updateSurfaceSize as index 0. apc is notified in both cases.
     */
    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        if (MainGarleRaClass.openGlSuccessStage == 4) {

            if (DialogHelper.currentDialog != null) {
                if (DialogHelper.currentDialog.isShowing()) {
                    MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_SYSTEM_DIALOGSIZECLOSED, 0, null);
                    DialogHelper.closeDialog(DialogHelper.currentDialog, null);
                } else {
                    DialogHelper.currentDialog = null;
                }
            }


        } else {
            updateSurfaceSize(0, w, h);

        }

        if (MainGarleRaClass.apc != null) {
            MainGarleRaClass.apc.onFrameSizeChanged();
        }

    }


    /**
     * Called once from MainGarleRaClass.onCreate after the views exist.
     */
    public static void prepareResources() {

        // Must run before updateSurfaceSize reaches its strip-bar check, which reads the display
        // density through appContext.
        appContext = MainGarleRaClass.thisClass;
    }


    public static void preparePaints() {
        // The paints are set up in initState.
    }


    public static void prepareBuffers() {

        initialSize = true;
    }


    public static void prepareMetrics() {
        // Sizes are taken in onSizeChanged.
    }


    public static void prepareInput() {

        MainGarleRaClass.frameView.updateMovementMethod();
    }


    // The gesture overlay over the frame view (main.xml) hands a swipe to its listener,
    // MainGarleRaClass. It is on in gesture mode, where it shows the stroke if the engine asks
    // (command 20).
    public static void updateGestureOverlay() {
        gestureOverlay.setGestureVisible(MainGarleRaClass.mdownGestureMode && MainGarleRaClass.mdownGestureShow);
    }


    public static void updateGestureIndicator() {
        updateGestureOverlay();
    }


    // The held-back touch is no swipe: the overlay drops the stroke.
    public static void cancelGesture() {
        gestureOverlay.cancelGesture();
    }


    public static void resetGesture() {
        gestureOverlay.clear(false);
    }


    /**
     * Sends the swipe of the held-back touch (from mouse down to the last move) as the scroll
     * gesture of its main direction, named by the way the finger moved.
     */
    public static void handleGesture() {
        // Example: down at (100, 200) and last move at (40, 230) give dx = −60 and dy = 30, so the
        // horizontal pair wins and SCROLLLEFT is sent. On a tie the vertical pair is used, and dy
        // = 0 then sends SCROLLDOWN.
        int dx = MainGarleRaClass.mmoveX - MainGarleRaClass.mdownX;
        int dy = MainGarleRaClass.mmoveY - MainGarleRaClass.mdownY;
        byte[] data = new byte[4];
        if (Math.abs(dx) > Math.abs(dy))
            MainGarleRaClass.putDword(data, 0, dx < 0 ? MainGarleRaClass.GUICOMMAND_GESTURE_SCROLLLEFT : MainGarleRaClass.GUICOMMAND_GESTURE_SCROLLRIGHT);
        else
            MainGarleRaClass.putDword(data, 0, dy < 0 ? MainGarleRaClass.GUICOMMAND_GESTURE_SCROLLUP : MainGarleRaClass.GUICOMMAND_GESTURE_SCROLLDOWN);
        // The command is built first, then sent inside the usual lock set, wait and clear
        // sequence.
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
        MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 4, data);
        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
    }


    /**
     * Logs the memory use of both caches when debug bit 0x800 is set.
     */
    public final void showDebugInfo() {

        debugLog(false, 0x800, "frame buffers " + frameBuffers.memoryUsage() + " pictures "
                + pixelCache.memoryUsage());
    }


    /**
     * Forwards every trackball event to the engine, then returns whatever the base class returns
     * for it.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {

        final float x = event.getX();
        final float y = event.getY();

        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);

        // Only the first 12 bytes are sent: the event code and x, y in hundredths. For example x =
        // 1.5 is sent as 150, with fractions truncated toward zero.
        byte[] array = new byte[16];

        MainGarleRaClass.putDword(array, 0, MainGarleRaClass.GUICOMMAND_TRACKBALL);
        MainGarleRaClass.putDword(array, 4, (int) (x * 100));
        MainGarleRaClass.putDword(array, 8, (int) (y * 100));

        // The wait for the lock status comes after the message is built but before it is sent.
        MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);

        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_INSTREAM_PUTCOMMAND, 12, array);

        MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);

        return super.onTrackballEvent(event);

    }


}
