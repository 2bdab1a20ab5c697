/*
 * Supplies the surface for GL drawing and reports its life cycle to the engine. initHolder picks
 * the surface format and sets openGlSuccessStage to 1 when there is no holder, or 2 when there is
 * one. The surface callbacks move surfaceState between 0, 1 and 2 and forward sizes to
 * FrameGarleRaClass.updateSurfaceSize as index 1. In GL mode with debug bit 0x400 they also ask
 * the engine to allocate or release GL and poll its status. initGl and initEgl build an ES 2
 * context and window surface in static fields, and releaseEgl tears them down.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class OpenGlLayerClass extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * EGL 1.4 values that EGL10 lacks: the renderable-type attribute, the ES 2 bit and the context
     * client version.
     */
    private static final int EGL_RENDERABLE_TYPE = 0x3040;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private static boolean preferTranslucent = true; // if true, use an opaque RGB565 surface, else a translucent RGBA8888 one

    public static EGL10 egl = null;
    public static EGLDisplay eglDisplay = null;
    public static EGLSurface eglSurface = null;
    public static EGLContext eglContext = null;
    /**
     * Written by the surface callbacks; waitForSurface blocks while it is 0.
     */
    public static int surfaceState = 0; // 0 = destroyed, 1 = created but not initialized, 2 = initialized

    public OpenGlLayerClass(Context _context) {
        super(_context);
        initHolder();
    }

    public OpenGlLayerClass(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        initHolder();
    }

    public OpenGlLayerClass(Context _context, AttributeSet _attrs, int n) {
        super(_context, _attrs, n);
        initHolder();
    }


    /** Return the EGL config parameter value for the given name, or 0 if it cannot be read */
    private static int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr) {

        int[] value = new int[1];

        return egl.eglGetConfigAttrib(display, config, attr, value) ? value[0] : 0;
    }


    /**
     * Unbinds the context before destroying the surface and the context, then terminates the
     * display. egl is set to null last, so a second call does nothing. eglDisplay keeps its value.
     */
    public static void releaseEgl() {

        if (egl != null) {

            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);

            if (eglSurface != null) {
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
            }

            if (eglContext != null) {
                egl.eglDestroyContext(eglDisplay, eglContext);
                eglContext = null;
            }

            egl.eglTerminate(eglDisplay);

            egl = null;

        }
    }


    private void initHolder() {

        final SurfaceHolder holder = getHolder();

        if (holder == null) {
            MainGarleRaClass.openGlSuccessStage = 1; // bitmap fallback
        } else {
            MainGarleRaClass.openGlSuccessStage = 2; // surface not yet created

            if (preferTranslucent) {
                holder.setFormat(PixelFormat.OPAQUE);
            } else {
                holder.setFormat(PixelFormat.TRANSLUCENT);
            }

            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

            holder.addCallback(this);
        }
    }


    /**
     * synchronized because notifyAll requires the caller to hold this object's monitor.
     */
    private synchronized void notifyWaiters() {

        notifyAll(); // Wakes threads waiting in waitForSurface()
    }


    /**
     * Builds the EGL chain in order and gives false at the first missing piece: display,
     * initialize, count configs, fetch them, choose one, ES 2 context, window surface on this
     * holder, make current. Objects created before a failure stay in the static fields for
     * releaseEgl.
     */
    public final boolean initEgl() {

        boolean result = true;

        final int flags = EGL_OPENGL_ES2_BIT;

        // Asks for at least 4 bits per colour channel and ES 2 support; the exact sizes are chosen
        // below.
        final int[] attribList =
                {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                        EGL_RENDERABLE_TYPE, flags, EGL10.EGL_NONE,};

        egl = (EGL10) EGLContext.getEGL();

        if (egl == null) {
            result = false;
        } else {

            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            if (eglDisplay == null) {
                result = false;
            } else {

                int[] version = new int[2];

                egl.eglInitialize(eglDisplay, version);

                int[] selected_config = new int[1];

                // This first call, with a null array, only counts the matches; the second fills an
                // array of that size.
                egl.eglChooseConfig(eglDisplay, attribList, null, 0, selected_config);

                final int config_size = selected_config[0];

                if (config_size == 0) {
                    result = false;
                } else {

                    final EGLConfig[] configs = new EGLConfig[config_size];

                    egl.eglChooseConfig(eglDisplay, attribList, configs,
                            configs.length, selected_config);

                    EGL10 m_egl = OpenGlLayerClass.egl;

                    EGLDisplay m_eglDisplay = eglDisplay;

                    int m_eglColorBits = 8;
                    int m_eglAlphaBits = 8;

                    // The targets are 5-6-5 with no alpha when preferTranslucent is true, and
                    // 8-8-8-8 otherwise.
                    if (preferTranslucent) {
                        m_eglColorBits = 5;
                        m_eglAlphaBits = 0;
                    }

                    int target_red_size = m_eglColorBits;
                    int target_green_size = preferTranslucent ? 6 : m_eglColorBits;
                    int target_blue_size = m_eglColorBits;
                    int target_alpha_size = m_eglAlphaBits;

                    EGLConfig bestConfig = null;

                    int bestScore = 0;
                    int bestBufScore = 0;

                    for (EGLConfig nextConfig: configs) {

                        int nextDepth = getConfigAttrib(m_egl, m_eglDisplay, nextConfig,
                                EGL10.EGL_DEPTH_SIZE);

                        int nextStencil = getConfigAttrib(m_egl, m_eglDisplay, nextConfig,
                                EGL10.EGL_STENCIL_SIZE);

                        int nextSurface = getConfigAttrib(m_egl, m_eglDisplay, nextConfig,
                                EGL10.EGL_SURFACE_TYPE);

                        if (nextDepth >= 0 && nextStencil >= 0 && (nextSurface & EGL10.EGL_WINDOW_BIT) != 0) {

                            int red_size = getConfigAttrib(m_egl, m_eglDisplay, nextConfig,
                                    EGL10.EGL_RED_SIZE);

                            int green_size = getConfigAttrib(m_egl, m_eglDisplay, nextConfig,
                                    EGL10.EGL_GREEN_SIZE);

                            int blue_size = getConfigAttrib(m_egl, m_eglDisplay, nextConfig,
                                    EGL10.EGL_BLUE_SIZE);

                            int alpha_size = getConfigAttrib(m_egl, m_eglDisplay, nextConfig,
                                    EGL10.EGL_ALPHA_SIZE);

                            // An exact match of the target sizes with no depth or stencil buffer
                            // ends the search at once.
                            if (red_size == target_red_size && green_size == target_green_size
                                    && blue_size == target_blue_size
                                    && alpha_size == target_alpha_size && nextDepth == 0
                                    && nextStencil == 0) {
                                bestConfig = nextConfig;
                                break;

                            }

                            // Example: if the best so far is 8-8-8-0 with depth 16 (score 24), a
                            // 5-6-5-0 config scores 16 and replaces it. Another 8-8-8-0 with depth
                            // 24 ties on colour but has more buffer bits, so it is skipped.
                            if (red_size >= 4 && green_size >= 4 && blue_size >= 4) {

                                // Prefer fewer colour bits, then smaller depth and stencil buffers
                                if (bestConfig == null) {
                                    ;
                                } else if (bestScore > (red_size + green_size + blue_size + alpha_size)) {
                                    ;
                                } else if (bestScore != red_size + green_size + blue_size + alpha_size) {
                                    continue;
                                } else if (bestBufScore <= (nextDepth + nextStencil)) {
                                    continue;
                                }

                                bestBufScore = nextDepth + nextStencil;
                                bestScore = red_size + green_size + blue_size + alpha_size;
                                bestConfig = nextConfig;

                            }
                        }
                    }

                    if (bestConfig == null) {
                        result = false;
                    } else {

                        // Version 2 matches the ES 2 bit requested in attribList.
                        int eglCVersion = 2;

                        final int[] ec_attrib = {EGL_CONTEXT_CLIENT_VERSION, eglCVersion,
                                EGL10.EGL_NONE};

                        eglContext = egl
                                .eglCreateContext(eglDisplay, bestConfig, EGL10.EGL_NO_CONTEXT,
                                        ec_attrib);

                        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                            result = false;
                        } else {

                            SurfaceHolder holder = getHolder();

                            if (holder == null) {
                                result = false;
                            } else {

                                eglSurface = egl.eglCreateWindowSurface(eglDisplay, bestConfig, holder, null);

                                if (eglSurface == null) {
                                    result = false;
                                } else {
                                    // Binds the context to the calling thread, so later GL calls
                                    // must come from that same thread.
                                    egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
                                            eglContext);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;

    }


    /**
     * Written only by initGl; false until it runs.
     */
    private boolean glReady = false;

    /**
     * Called once from the render thread at stage 2. Sets up EGL only when the surface already
     * exists; otherwise GL is not ready and the render thread falls back to bitmap drawing. It
     * never waits for surfaceCreated, which some hosts never call.
     */
    final void initGl() {

        // A surfaceState of 0 short-circuits, so initEgl is never called without a surface.
        glReady = surfaceState != 0 && initEgl();
    }


    final boolean isGlReady() {

        return glReady;
    }


    /**
     * Blocks until surfaceCreated sets the state to non-zero and calls notifyWaiters. An interrupt
     * ends the wait early, and the surface may still be missing.
     */
    final synchronized void waitForSurface() {

        while (surfaceState == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }

    }


    /**
     * Sizes are forwarded only while not terminated and not in bitmap mode.
     */
    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

        if (MainGarleRaClass.terminated) {
            //
        } else if (MainGarleRaClass.openGlSuccessStage == 1) {
            //
        } else {
            FrameGarleRaClass.updateSurfaceSize(1, width, height);
        }

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        surfaceState = 1; // Wake any threads waiting for surface to be created

        // The state is set before the notify, so a woken waitForSurface sees a non-zero value and
        // leaves its loop.
        notifyWaiters();

        // Outside GL mode, or without debug bit 0x400, the surface counts as ready at once.
        // Otherwise GL allocation is requested under the stream lock and the status is polled
        // without pause. A 0 marks the surface ready and runs ResumeKernel if bLateResume was set,
        // 3 calls endit, and any other value keeps polling.
        if (MainGarleRaClass.terminated || MainGarleRaClass.openGlSuccessStage != 4
                || (MainGarleRaClass.debugType & 0x400) == 0) {
            surfaceState = 2;
        } else {

            MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);

            MainGarleRaClass.waitForServerResponse(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_STATUS_QUERY, false);

            MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_SYSTEM_OPENGL_ALLOCATE, 0, null);
            MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);

            for (; ; ) {

                int libIOReturnValue = MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_SYSTEM_OPENGL_STATUS, 0, null);

                if (libIOReturnValue == 3) { // Error
                    MainGarleRaClass.endit(0, 61);
                    break;
                } else if (libIOReturnValue == 0) {
                    surfaceState = 2;
                    if (MainGarleRaClass.bLateResume) {
                        MainGarleRaClass.bLateResume = false;

                        MainGarleRaClass.ResumeKernel();

                    }

                    break;
                }

            }

        }

    }


    /**
     * Because this method is synchronized, waitForSurface and notifyWaiters on this view wait
     * until it returns.
     */
    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {

        // A showing dialog is closed; a hidden one is only forgotten.
        if (DialogHelper.currentDialog != null) {
            if (DialogHelper.currentDialog.isShowing()) {
                DialogHelper.closeDialog(DialogHelper.currentDialog, null);
            } else {
                DialogHelper.currentDialog = null;
            }
        }

        surfaceState = 0;

        if (MainGarleRaClass.terminated) {
            //
        } else {

            // The frame view is invalidated so that it redraws while the surface is gone.
            MainGarleRaClass.frameView.invalidate();

            if (MainGarleRaClass.openGlSuccessStage != 4 || (MainGarleRaClass.debugType & 0x400) == 0) {
                //
            } else {

                MainGarleRaClass.GetUsToSafeLoop(3, false);

                MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_SYSTEM_OPENGL_RELEASE, 0, null);
                MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);

                // A return of 0, or 3 (error), ends this loop.
                for (; ; ) {

                    int libIOReturnValue = MainGarleRaClass.libIO(MainGarleRaClass.INCOMMAND_SYSTEM_OPENGL_STATUS, 0, null);
                    if (libIOReturnValue == 0 || libIOReturnValue == 3) {
                        break;
                    }
                }

            }
        }

    }


}
