/*
 * Hosts a native document engine inside an abstract Android activity. Touch, key, wheel, gesture,
 * menu and lifecycle events become little-endian dword packets that reach native code through
 * libIO, and the engine's requests for assets, menus, file dialogs and cloud transfers are
 * answered here. Most posts follow one sequence: INCOMMAND_STREAMS_LOCK_REQUEST_SET, a spin in
 * waitForServerResponse on the lock status query, the command itself, then
 * INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR. Nearly all state is static and shared with helper classes,
 * and thisClass holds the single live instance that onCreate sets up. onPause and onResume bring
 * the engine to a safe state through GetUsToSafeLoop before asking it to save or resume, and endit
 * tears everything down once. A touch down may be held back briefly so a swipe can become a
 * gesture; ExecuteLateMdown replays it when no gesture follows.
 */
package garlera.applications.allmakers;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import garlera.applications.filemanager.FileChooser;
import garlera.applications.filemanager.FileMode;
import garlera.applications.filemanager.FileSource;
import garlera.applications.filemanager.StringList;

/**
 * Acts as its own touch, key and gesture listener; onCreate attaches this instance to frameView
 * and to the gesture overlay that is frameView's parent.
 */
public abstract class MainGarleRaClass extends Activity implements GestureOverlayView.OnGesturePerformedListener,
		View.OnKeyListener, View.OnTouchListener {

	public static final int ALPHABITMAPBPP = 1;
	private static final int ANDROIDDPIKOEFMUL = 1000;
	public static final int APPID_PDFVIEWER = 4;
	public static final int APPID_PLANMAKER = 2;
	public static final int APPID_PRESENTATIONS = 3;
	public static final int APPID_TEXTMAKER = 1;
	/**
	 * Must name the native library before onCreate runs, because onCreate passes it to
	 * System.loadLibrary.
	 */
	public static String APPLIB;
	/**
	 * Codes passed to apc.appSpecific; APPSPECIFIC_APPTYPE returns one of the APPID_ values, and
	 * the others query or drive app-specific panes and media.
	 */
	public static final int APPSPECIFIC_APPTYPE = 0;
	public static final int APPSPECIFIC_PR_MEDIAPAUSE = 1;
	public static final int APPSPECIFIC_PR_MEDIARESUME = 2;
	public static final int APPSPECIFIC_RESIZEOPTIONS = 5;
	public static final int APPSPECIFIC_SP_PMESHASFOCUS = 4;
	public static final int APPSPECIFIC_SP_PMESSHOWN = 3;
	public static final int APPSPECIFIC_SP_PWSSSHOWN = 6;
	public static final int APPSPECIFIC_SP_PWSS_HIDE = 7;
	public static final int APPSPECIFIC_SP_PWSS_SHOW = 8;
	public static final int ARGBBITMAPBPP = 4;
	public static final int ASCROLL_CMD_CANCEL = 3;
	public static final int ASCROLL_CMD_FINALIZE = 2;
	public static final int ASCROLL_CMD_START = 0;
	public static final int ASCROLL_CMD_STATUS = 4;
	public static final int ASCROLL_CMD_UPDATE = 1;
	public static final int ASELCOMMAND_DRAWNEW = 1;
	public static final int ASELCOMMAND_RELEASEMEM = 6;
	public static final int ASELCOMMAND_RESTORE_A = 4;
	public static final int ASELCOMMAND_RESTORE_B = 5;
	public static final int ASELCOMMAND_SAVE_A = 2;
	public static final int ASELCOMMAND_SAVE_B = 3;
	/**
	 * Modes for SetImeKeyboard: hide, show, toggle, or open the input method picker. Any other
	 * value takes its default branch.
	 */
	public static final int ASIPKBD_OFF = 0;
	public static final int ASIPKBD_ON = 1;
	public static final int ASIPKBD_PICK = 3;
	public static final int ASIPKBD_TOGGLE = 2;
	/**
	 * Length of the fixed part of the buffer PassGnomeKdeInfo sends. Bytes 106 to 109 hold the
	 * density dword, so the first font name starts right after it, at 110.
	 */
	private static final int BASEDATASIZE = 110;
	public static final int BMPALLOCBLOCK = 8192;
	private static final int BORDERSNAPAREA = 20;
	/**
	 * Bits tested against debugType. RELEASE is read by isReleaseVersion, DEBUGOOM by endit to
	 * append a line to memlog.txt, and REINITEGL by onPause and onResume to choose between a full
	 * pause and only hiding the OpenGL layer.
	 */
	public static final int BUILDJAVAFLAG_AKSEL = 65536;
	public static final int BUILDJAVAFLAG_ARROWSFIX = 2048;
	public static final int BUILDJAVAFLAG_DEBUGOOM = 16384;
	public static final int BUILDJAVAFLAG_GOOGLESTORE = 4096;
	public static final int BUILDJAVAFLAG_OPENGL = 512;
	public static final int BUILDJAVAFLAG_REINITEGL = 1024;
	public static final int BUILDJAVAFLAG_RELEASE = 256;
	public static final int BUILDJAVAFLAG_RUAN = 32768;
	public static final int BUILDTYPE_HANSPREE_CHINESE_IMPROVED = 2;
	public static final int BUILDTYPE_HANSPREE_CHINESE_ORIGINAL = 1;
	public static final int BUILDTYPE_HANSPREE_STANDARD = 0;
	/**
	 * Bits of clientControlFlags. Value 2 makes ToggleFullScreen arm lateFullScreenCounter when
	 * full screen starts.
	 */
	public static final int CLIENTCONTROLFLAG_HTCFULLSCREENFIX = 2;
	public static final int CLIENTCONTROLFLAG_OGLVIEWFIX = 1;
	public static final int COPYBLOCKSIZE = 32768;
	public static final int CR_PAINTOBTAINED = 7;
	public static final int DCBPP = 3;
	private static final int DCENTRYSIZE = 128;
	public static final int DEBUGJAVAFLAG_CLEAROUTPUT = 1;
	public static final int DEBUGJAVAFLAG_ENDIT = 8;
	public static final int DEBUGJAVAFLAG_KEYBOARD = 2;
	public static final int DEBUGJAVAFLAG_MESSAGES = 4;
	public static final int DEBUGJAVAFLAG_NONE = 0;
	public static final int DEBUGJAVAFLAG_RUAN = 16;
	public static final int DEFAULT_KBDWAIT = 500;
	public static final String DROPBOXTOKEN = "smdropboxToken131";
	public static final int DROPDOWNSTYLE = android.R.layout.simple_spinner_dropdown_item;
	public static final int DWF_PITCH_NORMAL = 50;
	public static final int DWF_WEIGHT_NORMAL = 4;
	private static final int DWICONEX_ENABLED = 1;
	private static final int DWICONEX_FILLEDGRAY = 2;
	/**
	 * Menu entry flag bits read by MakeMenuFromData. A checked mark is shown only when the
	 * checkbox bit is also set.
	 */
	private static final int DWMF_CHECKED = 1;
	private static final int DWMF_GRAYED = 128;
	private static final int DWMF_HASCHECKBOX = 4096;
	private static final int DWPS_DASH = 1;
	private static final int DWPS_DASHDOT = 3;
	private static final int DWPS_DASHDOTDOT = 4;
	private static final int DWPS_DOT = 2;
	private static final int DWPS_NULL = 5;
	private static final int DWPS_SOLID = 0;
	private static final int DWPS_STYLESMASK = 7;
	public static final int DWWRM_AND = 1;
	public static final int DWWRM_COPY = 0;
	public static final int DWWRM_EQ = 10;
	public static final int DWWRM_NOTAND = 8;
	public static final int DWWRM_NOTCOPY = 4;
	public static final int DWWRM_OR = 2;
	public static final int DWWRM_XOR = 3;
	private static final int DW_TRANSPARENT = -1;
	public static final String EVERNOTETOKEN = "smEvernoteToken122";
	/**
	 * Icon resource ids start at this value; GetIconFromId subtracts it to get the position in the
	 * icon sheet.
	 */
	private static final int FI_OFFSET = 100;
	/**
	 * Bits of fullScreenFlags. The SET bits are requests, and the ACTIVE bits record what
	 * ToggleFullScreen has applied so it never applies a state twice. FORBIDRESIZE is set when
	 * bars must stay hidden, and the LATESTRIP bits mark strip changes that arrived while strips
	 * were hidden; these are replayed when the strips return.
	 */
	public static final int FSFM_ACTIVEFULLSCREEN = 16;
	public static final int FSFM_ACTIVENOSTRIPS = 32;
	public static final int FSFM_FORBIDRESIZE = 128;
	public static final int FSFM_LATESTRIPHIDE = 512;
	public static final int FSFM_LATESTRIPSET = 64;
	public static final int FSFM_LATESTRIPSHOW = 256;
	public static final int FSFM_SETFULLSCREEN = 1;
	public static final int FSFM_SETNOSTRIPS = 2;
	public static final String GOOGLETOKEN = "googleToken";
	/**
	 * Event codes placed in the first dword of each packet posted with
	 * INCOMMAND_INSTREAM_PUTCOMMAND. The rest of the packet depends on the code, for example 20
	 * bytes for mouse events and 16 for the wheel.
	 */
	public static final int GUICOMMAND_AUI_EXECUTE_COMMAND = 12;
	public static final int GUICOMMAND_AUI_EXECUTE_STRIPCMD = 13;
	public static final int GUICOMMAND_GESTURE_CLOSE = 8;
	public static final int GUICOMMAND_GESTURE_SCROLLDOWN = 6;
	public static final int GUICOMMAND_GESTURE_SCROLLLEFT = 10;
	public static final int GUICOMMAND_GESTURE_SCROLLRIGHT = 11;
	public static final int GUICOMMAND_GESTURE_SCROLLUP = 7;
	public static final int GUICOMMAND_GESTURE_ZOOMSIZE = 9;
	public static final int GUICOMMAND_GRABBEDMENUKEY = 17;
	public static final int GUICOMMAND_KEYDOWN = 4;
	public static final int GUICOMMAND_KEYUP = 5;
	public static final int GUICOMMAND_MOUSEDOWN = 1;
	public static final int GUICOMMAND_MOUSEMOVE = 3;
	public static final int GUICOMMAND_MOUSEUP = 2;
	public static final int GUICOMMAND_MOUSEWHEEL = 19;
	public static final int GUICOMMAND_MULTITOUCH_END = 16;
	public static final int GUICOMMAND_MULTITOUCH_MOVE = 15;
	public static final int GUICOMMAND_MULTITOUCH_START = 14;
	public static final int GUICOMMAND_TRACKBALL = 18;
	public static final int IME_RESETFLAGS_IMECREATION = 1;
	public static final int IME_RESETFLAGS_WASRESET = 2;
	/**
	 * Command codes passed as the first argument of libIO. The meaning of size, data and the
	 * return value depends on the code.
	 */
	public static final int INCOMMAND_ASTRIP_GETCOMBODATA = 86;
	public static final int INCOMMAND_ASTRIP_GETCOMBOSIZE = 85;
	public static final int INCOMMAND_ASTRIP_GETDEFAULT = 77;
	public static final int INCOMMAND_ASTRIP_GETTOOLTIP = 78;
	public static final int INCOMMAND_AUI_MENU_GETDATA = 32;
	public static final int INCOMMAND_AUI_MENU_GETHEADER = 31;
	public static final int INCOMMAND_AUI_POPUPMENUCHOICE = 33;
	public static final int INCOMMAND_BFT_FRAME_SIZE = 4;
	public static final int INCOMMAND_DATA_APKPATH_PASS = 84;
	public static final int INCOMMAND_DATA_ASSETS_PASS = 12;
	public static final int INCOMMAND_DATA_BITMAP_PASS = 16;
	public static final int INCOMMAND_DATA_CANCELOPERATION = 35;
	public static final int INCOMMAND_DATA_CFGPATH_PASS = 13;
	public static final int INCOMMAND_DATA_DATPATH_PASS = 15;
	public static final int INCOMMAND_DATA_DEVICEID_PASS = 38;
	public static final int INCOMMAND_DATA_GNOMEKDE_PASS = 28;
	public static final int INCOMMAND_DATA_ITABLE_PASS = 11;
	public static final int INCOMMAND_DATA_LOCDATE_PASS = 65;
	public static final int INCOMMAND_DATA_LOCINFO_PASS = 30;
	public static final int INCOMMAND_DATA_LOCSTRINGSORDER_PASS = 52;
	public static final int INCOMMAND_DATA_LOCSTRING_PASS = 29;
	public static final int INCOMMAND_DATA_MACADDRESS_PASS = 80;
	public static final int INCOMMAND_DATA_PROGPATH_PASS = 58;
	public static final int INCOMMAND_DATA_RESBMP_PASS = 17;
	public static final int INCOMMAND_DATA_RESOURCECOPY_CLOSE = 3;
	public static final int INCOMMAND_DATA_RESOURCECOPY_OPEN = 1;
	public static final int INCOMMAND_DATA_RESOURCECOPY_WRITE = 2;
	public static final int INCOMMAND_DATA_STARTFILE_PASS = 39;
	public static final int INCOMMAND_DATA_STORAGESTATUS = 27;
	public static final int INCOMMAND_DATA_SYSVERSION_PASS = 70;
	public static final int INCOMMAND_DATA_TMPPATH_PASS = 14;
	public static final int INCOMMAND_DATA_UNIQUE_DEVICEID = 87;
	public static final int INCOMMAND_EXTERNAL_CARDS_OBTAIN = 64;
	public static final int INCOMMAND_EXTERNAL_CARDS_PREPARE = 63;
	public static final int INCOMMAND_HOLDBLINK_CLEAR = 37;
	public static final int INCOMMAND_HOLDBLINK_SET = 36;
	public static final int INCOMMAND_IME_BATCHTEXT = 45;
	public static final int INCOMMAND_IME_CLEAR = 56;
	public static final int INCOMMAND_IME_COMMAND = 46;
	public static final int INCOMMAND_IME_DELETESURROUNDINGTEXT = 43;
	public static final int INCOMMAND_IME_FINISHCOMPOSE = 48;
	public static final int INCOMMAND_IME_GETCAPSMODE = 55;
	public static final int INCOMMAND_IME_GETEXTRACTEDTEXTDATA = 42;
	public static final int INCOMMAND_IME_GETEXTRACTEDTEXTINFO = 41;
	public static final int INCOMMAND_IME_GETMODE = 57;
	public static final int INCOMMAND_IME_LOCK = 50;
	public static final int INCOMMAND_IME_QUERYCALLIGRAPHER = 61;
	public static final int INCOMMAND_IME_REENABLECALLIGRAPHER = 60;
	public static final int INCOMMAND_IME_SETCOMPOSE = 47;
	public static final int INCOMMAND_IME_SETSELECTION = 44;
	public static final int INCOMMAND_IME_UNLOCK = 51;
	public static final int INCOMMAND_INSTREAM_PUTCOMMAND = 6;
	public static final int INCOMMAND_LICENCE_RESULT = 40;
	public static final int INCOMMAND_MESSAGE_OPENGL_FINALOGLEXECUTED = 83;
	public static final int INCOMMAND_MESSAGE_OPENGL_UPDATE = 69;
	public static final int INCOMMAND_MESSAGE_OPENGL_VIEWPORTSIZEVALID = 82;
	public static final int INCOMMAND_MESSAGE_PAINT_PASS = 18;
	public static final int INCOMMAND_NEWKBD_GETTEXTDATA = 73;
	public static final int INCOMMAND_NEWKBD_GETTEXTLEN = 72;
	public static final int INCOMMAND_NEWKBD_SELECTREPLACEANDSETCARET = 74;
	public static final int INCOMMAND_OUTSTREAM_GETCOMMAND = 5;
	public static final int INCOMMAND_OUTSTREAM_GETINSTANTDATA = 54;
	public static final int INCOMMAND_OUTSTREAM_GETINSTANTSIZE = 53;
	public static final int INCOMMAND_QUERY_DOCUMENT_MODIFIED = 75;
	public static final int INCOMMAND_RESET_IME_IN_MAIN = 76;
	public static final int INCOMMAND_SENDVARIOUSDATA = 62;
	public static final int INCOMMAND_STREAMS_HAS_INSTREAM_MSG = 71;
	public static final int INCOMMAND_STREAMS_HAS_OUTSTREAM_MSG = 10;
	public static final int INCOMMAND_STREAMS_LOCK_AND_MEMORY_CLEAR = 26;
	public static final int INCOMMAND_STREAMS_LOCK_MLRQ_WCLR = 49;
	public static final int INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR = 8;
	public static final int INCOMMAND_STREAMS_LOCK_REQUEST_SET = 7;
	public static final int INCOMMAND_STREAMS_LOCK_STATUS_QUERY = 9;
	public static final int INCOMMAND_STREAMS_MAINLOOP_REQUEST_CLEAR = 25;
	public static final int INCOMMAND_STREAMS_MAINLOOP_REQUEST_HARDSET = 34;
	public static final int INCOMMAND_STREAMS_MAINLOOP_REQUEST_SOFTSET = 24;
	public static final int INCOMMAND_SYSTEM_DATARESUMED_QUERY = 22;
	public static final int INCOMMAND_SYSTEM_DATASAVED_QUERY = 20;
	public static final int INCOMMAND_SYSTEM_DIALOGSIZECLOSED = 81;
	public static final int INCOMMAND_SYSTEM_OPENGL_ALLOCATE = 68;
	public static final int INCOMMAND_SYSTEM_OPENGL_RELEASE = 66;
	public static final int INCOMMAND_SYSTEM_OPENGL_STATUS = 67;
	public static final int INCOMMAND_SYSTEM_RESUMEDATA = 21;
	public static final int INCOMMAND_SYSTEM_SAVEDATA_CRASH = 23;
	public static final int INCOMMAND_SYSTEM_SAVEDATA_PAUSE = 19;
	public static final int INCOMMAND_SYSTEM_WRITEREPORT = 79;
	public static final int INCOMMAND_UNDOLASTWAIT = 59;
	public static final int INTSIZE = 4;
	public static final int JAVACOMMAND_RESETOFFSET = 10;
	public static final int JAVASLEEPPAUSE = 0;
	public static final int JAVA_LAZYREFRESH = 100;
	public static final int JAVA_REFRESH = 10;
	public static final int JAVA_SWITCHTOLAZYDELAY = 3000;
	public static final int JCBLINKFREQUENCY = 500;
	public static MainLoopRefresher JavaRefreshRun;
	private static final int LATEFSHIDECOUNT_HIDE = 1;
	private static final int LATEFSHIDECOUNT_SHOW = 3;
	public static final int LF_FACESIZE = 32;
	public static final int LIGHTMODE_TRESHOLD = 128;
	public static final int MTMINIMUMSTARTLINEINDP = 20;
	public static final int MTZMOVEMENTTOLINDP = 40;
	public static final int NONALPHABITMAPBPP = 3;
	public static final int OGLSS_DISABLED = 1;
	public static final int OGLSS_EGLCREATED = 3;
	public static final int OGLSS_ENABLED = 4;
	public static final int OGLSS_NOTHINGDONEYET = 0;
	public static final int OGLSS_SURFACEHOLDERMADE = 2;
	public static final int ONLA_ALLOCATE = 2;
	public static final int ONLA_KILLED = 3;
	public static final int ONLA_NOTHING = 0;
	public static final int ONLA_RELEASE = 1;
	/**
	 * Codes of commands sent from the native side. InstantResponse reads one from dword 0 of
	 * fetched data and hands it to smIdle.handleCommand.
	 */
	public static final int OUTCOMMAND_APPLICATIONID = 32768;
	public static final int OUTCOMMAND_APP_INIT_FINISHED = 74;
	public static final int OUTCOMMAND_ASCROLL = 76;
	public static final int OUTCOMMAND_ASELECTIONMARKER = 66;
	public static final int OUTCOMMAND_ASTRIP_SETCHECK = 58;
	public static final int OUTCOMMAND_CLIENT_OOM_P1 = 72;
	public static final int OUTCOMMAND_CLIENT_OOM_P2 = 73;
	public static final int OUTCOMMAND_DEBUG_JAVA = 38;
	public static final int OUTCOMMAND_DRAW_ALPHAFADE = 31;
	public static final int OUTCOMMAND_DRAW_BITBLT = 6;
	public static final int OUTCOMMAND_DRAW_CLEARALPHAMATRIX = 33;
	public static final int OUTCOMMAND_DRAW_CLIPSET = 3;
	public static final int OUTCOMMAND_DRAW_CREATEDC = 4;
	public static final int OUTCOMMAND_DRAW_DELETEDC = 5;
	public static final int OUTCOMMAND_DRAW_FILLPATTERN = 9;
	public static final int OUTCOMMAND_DRAW_FPATRECT = 10;
	public static final int OUTCOMMAND_DRAW_FPOLYGON = 11;
	public static final int OUTCOMMAND_DRAW_FRECT = 2;
	public static final int OUTCOMMAND_DRAW_GETBMDATA = 30;
	public static final int OUTCOMMAND_DRAW_ICON = 14;
	public static final int OUTCOMMAND_DRAW_JAVACARET = 81;
	public static final int OUTCOMMAND_DRAW_MASKBLT = 35;
	public static final int OUTCOMMAND_DRAW_MIXWITHCOLOR = 37;
	public static final int OUTCOMMAND_DRAW_PICTURE_PUT = 28;
	public static final int OUTCOMMAND_DRAW_PICTURE_RELEASE = 29;
	public static final int OUTCOMMAND_DRAW_REALLOCATEDCARRAY = 23;
	public static final int OUTCOMMAND_DRAW_RESBITMAP = 16;
	public static final int OUTCOMMAND_DRAW_SETALPHAMATRIX = 32;
	public static final int OUTCOMMAND_DRAW_SETCOLOR = 1;
	public static final int OUTCOMMAND_DRAW_SETLINESTYLE = 13;
	public static final int OUTCOMMAND_DRAW_SETPIXEL = 12;
	public static final int OUTCOMMAND_DRAW_SHADERECT = 8;
	public static final int OUTCOMMAND_DRAW_STRETCHBLT = 34;
	public static final int OUTCOMMAND_DRAW_VBITBLT_PUT = 17;
	public static final int OUTCOMMAND_DRAW_VGLYPH_PUT = 19;
	public static final int OUTCOMMAND_DRAW_VLINE = 7;
	public static final int OUTCOMMAND_DRAW_WRITEMODE = 21;
	public static final int OUTCOMMAND_EXEC = 51;
	public static final int OUTCOMMAND_FINALOPENGL = 77;
	public static final int OUTCOMMAND_GESTURESCONFIG = 20;
	public static final int OUTCOMMAND_GETASSETS = 24;
	public static final int OUTCOMMAND_GETCLIPBOARDDATA = 45;
	public static final int OUTCOMMAND_GETCLIPBOARDSTATUS = 44;
	public static final int OUTCOMMAND_GETENVIRONMENT = 26;
	public static final int OUTCOMMAND_GETGNOMEKDEDATA = 43;
	public static final int OUTCOMMAND_GETLOCALEINFO = 48;
	public static final int OUTCOMMAND_GETRESOURCEFILES = 27;
	public static final int OUTCOMMAND_GETRESOURCEHANDLE = 25;
	public static final int OUTCOMMAND_GETSHAREDKEY = 61;
	public static final int OUTCOMMAND_GETSHAREDSTRING = 63;
	public static final int OUTCOMMAND_GETSTORAGESTATUS = 42;
	public static final int OUTCOMMAND_GRABBACKKEY = 65;
	public static final int OUTCOMMAND_GRABMENUKEY = 68;
	public static final int OUTCOMMAND_IME_FLAG = 71;
	public static final int OUTCOMMAND_INITCLIENTRESOURCES = 15;
	public static final int OUTCOMMAND_INITSTRIPBUTTONS = 79;
	public static final int OUTCOMMAND_INITSTRIPCONFIG = 80;
	public static final int OUTCOMMAND_JAVAMESSAGE = 47;
	public static final int OUTCOMMAND_LICENCE_REQUEST = 67;
	public static final int OUTCOMMAND_LOCKJAVAUPDATE = 59;
	public static final int OUTCOMMAND_NEW_BUFFER_GRANTED = 56;
	public static final int OUTCOMMAND_OOM = 40;
	public static final int OUTCOMMAND_PASSLOCALIZEDSTRINGS = 41;
	public static final int OUTCOMMAND_PUTSHAREDKEY = 62;
	public static final int OUTCOMMAND_PUTSHAREDSTRING = 64;
	public static final int OUTCOMMAND_SENDEXTERNALDIR = 78;
	public static final int OUTCOMMAND_SENDFILETODROPBOX = 75;
	public static final int OUTCOMMAND_SETCLIPBOARDDATA = 46;
	public static final int OUTCOMMAND_SETCLOSEONPAUSE = 69;
	public static final int OUTCOMMAND_SETFULLSCREEN = 55;
	public static final int OUTCOMMAND_SETMAINTITLE = 39;
	public static final int OUTCOMMAND_SETSIPKEYBOARD = 60;
	public static final int OUTCOMMAND_SETWAIT = 54;
	public static final int OUTCOMMAND_SHOWDIALOG = 52;
	public static final int OUTCOMMAND_SHOWMESSAGEBOX = 50;
	public static final int OUTCOMMAND_SHOWMPOPUPMENU = 49;
	public static final int OUTCOMMAND_SHOWOPTIONSMENU = 53;
	public static final int OUTCOMMAND_SHOWSTRIP = 57;
	public static final int OUTCOMMAND_SUPRESSCARETBLINK = 82;
	public static final int OUTCOMMAND_TERMINATE = 22;
	public static final int OUTCOMMAND_WAITFORPAINT = 36;
	public static final int PAINTWAITTIMEOUT = 500;
	private static final int PICENTRYSIZE = 256;
	public static final String RESEXT = ".mp3";
	public static final String SKYDRIVETOKEN = "skyDrive";
	/**
	 * Lock states returned by INCOMMAND_STREAMS_LOCK_STATUS_QUERY. Their order matters:
	 * GetUsToSafeLoop waits for a status at or above a minimum, and PauseKernel saves only in
	 * states 2 through 4, so SLOCK_EXIT (5) skips the save.
	 */
	public static final int SLOCK_DANGEROUSNORMAL = 1;
	public static final int SLOCK_DIALOG = 3;
	public static final int SLOCK_EXIT = 5;
	public static final int SLOCK_MAINLOOP = 4;
	public static final int SLOCK_NORMAL = 2;
	public static final int SLOCK_UNLOCKED = 0;
	private static final int STARTDCINDEX = 1;
	/**
	 * Modifier bits of the third dword of a key packet, set in onKeyKernel. VKS is set for shift,
	 * VKA for alt, VKC for control or sym, and VKIME while FrameGarleRaClass.frameCounter is
	 * positive. A packet with VKC set is not posted.
	 */
	public static final int VKA = 1024;
	public static final int VKC = 512;
	public static final int VKIME = 32768;
	public static final int VKS = 256;
	/**
	 * Key codes carried in key packets. onKeyKernel maps Android key codes to them, and
	 * GetKeyCodeFromUniCode maps characters to them.
	 */
	private static final int VK_ADD = 107;
	private static final int VK_BACK = 8;
	private static final int VK_COLON = 88;
	private static final int VK_CONTROL = 17;
	private static final int VK_DECIMAL = 110;
	private static final int VK_DELETE = 46;
	private static final int VK_DIVIDE = 111;
	public static final int VK_DOWN = 40;
	private static final int VK_END = 35;
	private static final int VK_ESCAPE = 27;
	private static final int VK_F1 = 112;
	private static final int VK_F10 = 121;
	private static final int VK_F11 = 122;
	private static final int VK_F12 = 123;
	private static final int VK_F2 = 113;
	private static final int VK_F3 = 114;
	private static final int VK_F4 = 115;
	private static final int VK_F5 = 116;
	private static final int VK_F6 = 117;
	private static final int VK_F7 = 118;
	private static final int VK_F8 = 119;
	private static final int VK_F9 = 120;
	private static final int VK_HOME = 36;
	public static final int VK_LEFT = 37;
	private static final int VK_MENU = 18;
	private static final int VK_MULTIPLY = 106;
	private static final int VK_NEXT = 34;
	private static final int VK_PRIOR = 33;
	public static final int VK_RETURN = 13;
	public static final int VK_RIGHT = 39;
	private static final int VK_SEMICOLON = 89;
	private static final int VK_SHIFT = 16;
	private static final int VK_SUBSTRACT = 109;
	private static final int VK_TAB = 9;
	public static final int VK_UP = 38;
	/**
	 * Bits of wasKeyDownFixes. onKeyDown sets the plain flags when a real key down arrives, onKey
	 * clears the EMULATED flags on each real down, and onKeyUp replays a key down when neither
	 * flag is set for that key. SHIFTSELECTION marks a shift-held down and is cleared by onKeyUp
	 * once shift is released.
	 */
	public static final int WASKEYDOWNDFIXES_BKSPFLAG = 8;
	public static final int WASKEYDOWNDFIXES_BKSPFLAG_EMULATED = 64;
	public static final int WASKEYDOWNDFIXES_DOWNFLAG = 512;
	public static final int WASKEYDOWNDFIXES_ENTERFLAG = 1;
	public static final int WASKEYDOWNDFIXES_LEFTFLAG = 2;
	public static final int WASKEYDOWNDFIXES_LEFTFLAG_EMULATED = 16;
	public static final int WASKEYDOWNDFIXES_RIGHTFLAG = 4;
	public static final int WASKEYDOWNDFIXES_RIGHTFLAG_EMULATED = 32;
	public static final int WASKEYDOWNDFIXES_SHIFTSELECTION = 128;
	public static final int WASKEYDOWNDFIXES_UPFLAG = 256;
	/**
	 * Application-specific hooks, queried through appSpecific with APPSPECIFIC_ codes.
	 */
	public static TabSetupBase apc;
	static final boolean bAllowMenuKeyKeyboardToggle = true;
	public static final boolean bAndroidUI = true;
	static final boolean bOptionsMenuLayoutForSubMenus = false;
	public static boolean bTrialOpenPlayStore;
	/**
	 * Distance in pixels from the right and bottom edges inside which a touch down is posted at
	 * once instead of being held for gesture detection. PassGnomeKdeInfo sets it to density × 20 ×
	 * 160 / 96; at density 2.0 that is 66.67, truncated to 66.
	 */
	private static int borderSnapTol;
	public static int buildType;
	public static ClipboardManager clipBoard;
	private static boolean crashed;
	/**
	 * External storage state from updateExternalStorageState: 2 means mounted, 1 mounted
	 * read-only, 0 anything else.
	 */
	static int esStatus;
	/**
	 * Filled by GetExtPathsFromData; nExtPaths counts only the paths that decoded.
	 */
	public static String[] extPaths;
	public static FrameGarleRaClass frameView;
	public static View fullScreenFixView;
	public static DialogHelper guiClass;
	public static long jcOnTimer;
	/**
	 * Area redrawn by onWindowFocusChangedKernel whenever jcOnFlags is nonzero.
	 */
	public static Rect jcRect;
	/**
	 * Uptime of the last key or touch handled by onKeyKernel or onTouch.
	 */
	public static long lastBusyJavaTime;
	public static String mAppName;
	public static int mEvernoteUserId;
	public static String mMainTitle;
	public static TextView mainCaption;
	public static Handler mainLoopHandler;
	public static LinearLayout mainTitleBar;
	/**
	 * State of a held-back touch down: the position, event time and uptime of the press, plus the
	 * latest move in the mmove fields. ExecuteLateMdown replays them, shifted by the frame offset.
	 */
	static int mdownT;
	static long mdownUptime;
	static int mdownX;
	static int mdownY;
	static int mmoveT;
	static int mmoveX;
	static int mmoveY;
	public static int mtLastLine;
	public static int nExtPaths;
	public static OpenGlLayerClass openGlLayer;
	static boolean paused;
	public static String profilePath;
	protected static byte[] smDataGlobal;
	public static CommandHandler smIdle;
	static String startUpFile;
	static int[][] storeRestorePicData;
	static int[] storeRestorePicSize;
	public static StripBarClass stripBarChild;
	public static StripBarClass stripBarMain;
	public static StripMenuClass stripMenu;
	public static Uri szTrialPlayStoreUrl;
	/**
	 * Set once by endit. After that, onKeyKernel and onTouch ignore input, and endit's teardown
	 * does not run again.
	 */
	public static boolean terminated;
	/**
	 * Stage of OpenGL setup. This class only compares it: the values 1 and 4 decide the paths in
	 * ToggleFsfv, onPause and onResume.
	 */
	public static int openGlSuccessStage = 0;
	public static final Bitmap.Config DCDEPTH = Bitmap.Config.RGB_565;
	public static final Bitmap.Config NONALPHABITMAPDEPTH = Bitmap.Config.RGB_565;
	public static byte supressJcBlink = 0;
	public static int jcOnFlags = 0;
	// Reset the test if a longer pause passes between two swaps
	private static int SWL_RESETPAUSE = 1000;
	/**
	 * Pixel budget for SwapLoadMonitor. Exceeding it across back-to-back swaps ends the app
	 * through endit's out-of-memory path.
	 */
	private static int SWL_PIXELSLIMIT = 10000000;
	/**
	 * Swap timing for SwapLoadMonitor. The start time is compared with the previous end time to
	 * decide whether two swaps are back to back.
	 */
	static long swlCurrentSwapStartTime = 0L;
	static long swlLastSwapEndTime = 0L;
	static long swlPixels = 0L;
	/**
	 * The one live activity. Static helpers use it for context, windows and dialogs, and onCreate
	 * shuts down instead of setting up when it is already set.
	 */
	public static MainGarleRaClass thisClass = null;
	// Visibility of strips and panes saved before entering full screen
	public static boolean stripBarMainWasShown = false;
	public static boolean stripBarChildWasShown = false;
	public static boolean stripMenuWasShown = false;
	public static boolean pwssWasShown = false;
	// major * 10000 + minor * 100 + micro
	public static int androidOsVersion = 0;
	/**
	 * Cleared only while GetUsToSafeLoop runs a message pass with bDoSleep false.
	 */
	public static boolean allowSleep = true;
	/**
	 * Compared but not set in this class: HoldBlink needs it nonzero, ToggleFullScreen and onPause
	 * need it above 1, and onPrepareOptionsMenu builds no menu while it is below 2.
	 */
	public static int appRunsFully = 0;
	public static boolean bMainFocus = false;
	/**
	 * Progress dialog that endit dismisses during teardown.
	 */
	public static ProgressDialog waitDlg = null;
	static int extraMemoryStress = 0;
	static boolean swapWait = false;
	public static boolean bImeCommunicationDisabled = false;
	/**
	 * Menu state. menuRunType is 0 when idle, 1 for an options menu built by PrepareMenu, and 3 or
	 * 4 for a native popup whose choice must be answered through RespondFromPopup; type 4 is shown
	 * as the options menu built from popMenuData. Bit 0x01 of menuFlags picks the selection title
	 * for popups. menuInvalidate makes HandleMenuInvalidate reset the run type when it is 1, or
	 * reopen the options menu for any other nonzero value.
	 */
	static int menuRunType = 0;
	static int menuFlags = 0;
	static int menuInvalidate = 0;
	/**
	 * True between choosing a submenu entry and the next menu build, so the close callback of the
	 * parent menu keeps actMenu and its caller name.
	 */
	static boolean openSubMenu = false;
	/**
	 * The menu PrepareMenu requests next. A null caller name marks a top-level menu, which is
	 * built without the submenu marker.
	 */
	private static int actMenu = 0;
	private static int actMenuIndex = 0;
	private static String actMenuCallerName = null;
	/**
	 * Popup menu data that is consumed once, by onCreateContextMenu or onPrepareOptionsMenu.
	 */
	static byte[] popMenuData = null;
	public static int wasKeyDownFixes = 0;
	/**
	 * Modifier state tracked from the modifier keys themselves. It is merged with each event's
	 * meta state when converting a key to a character and when building the modifier bits.
	 */
	public static int metaKeyState = 0;
	/**
	 * Multi-touch state. onTouch posts GUICOMMAND_MULTITOUCH_END once, when bMultiTouch is set and
	 * both pointer ids are back to 0.
	 */
	public static boolean bMultiTouch = false;
	public static int multiId1 = 0;
	public static int multiId2 = 0;
	public static long appStartTime = 0L;
	/**
	 * Set by onResume when it only shows the OpenGL layer. The next onPause then clears it instead
	 * of pausing the engine.
	 */
	public static boolean bLateResume = false;
	/**
	 * Colours that are also written into the PassGnomeKdeInfo buffer; each call resets them to
	 * match the chosen palette.
	 */
	protected static int kBtnFaceClr_R = 216;
	protected static int kBtnFaceClr_G = 216;
	protected static int kBtnFaceClr_B = 216;
	protected static int kSheetFaceClr_R = 216;
	protected static int kSheetFaceClr_G = 216;
	protected static int kSheetFaceClr_B = 216;
	protected static int kWindowTextClr_R = 0;
	protected static int kWindowTextClr_G = 0;
	protected static int kWindowTextClr_B = 0;
	protected static int kGrayTextPenClr_R = 128;
	protected static int kGrayTextPenClr_G = 128;
	protected static int kGrayTextPenClr_B = 128;
	/**
	 * mdownGestureWait is how long, in milliseconds, a press is held back; 0 turns holding off. It
	 * is also the long-press length for the menu key, which uses 500 when it is 0 or less.
	 */
	protected static boolean mdownGestureShow = false;
	protected static int mdownGestureWait = 500;
	// Squared distance, so that no square root is needed for comparisons
	protected static int mdownMotionTolerance = 512;
	/**
	 * Gesture mode ends at the first event that arrives this many milliseconds after the press.
	 */
	protected static int mdownMaxGestureTime = 1500;
	static boolean mdownGestureMode = false;
	static boolean mdownWatch = false;
	/**
	 * Back-key handling. The value 2 swallows the next back key up once, any nonzero value makes
	 * onKeyKernel report the escape key as handled, and 1 keeps onKeyDown from posting the close
	 * gesture.
	 */
	static int consumeBackKeyFlag = 0;
	static boolean bGrabMenuKey = false;
	static boolean bCloseOnPause = false;
	/**
	 * Holds -1 when idle and the uptime of the menu key down while it is held. It is set to -2
	 * after a long press was handled, so the following key up opens no menu.
	 */
	static long menuPressUptime = -1L;
	static Scroller aScroller = null;
	/**
	 * Set to LATEFSHIDECOUNT_HIDE + LATEFSHIDECOUNT_SHOW = 4 when full screen starts with client
	 * control flag 2. Leaving full screen while it is positive zeroes it and hides
	 * fullScreenFixView at once.
	 */
	static int lateFullScreenCounter = 0;
	/**
	 * Read by ToggleFsfv when fullScreenFixView is hidden. The value 2 posts a paint pass at once;
	 * any other nonzero value sets a pending timer and invalidates a one-pixel column.
	 */
	static int lateFsPaintUnlock = 0;
	public static int fullScreenFlags = 0;
	/**
	 * Strip setup held while the strips are hidden. ToggleFullScreen parses it when
	 * FSFM_LATESTRIPSET is set and then drops it.
	 */
	public static byte[] fslSmd = null;
	public static int debugType = 0;
	public static int clientControlFlags = 0;
	/**
	 * Cloud credentials restored by readKeyToken and set by writeKeyToken and writeLoginInfo. The
	 * Dropbox pair becomes empty strings when readKeyToken loads none.
	 */
	public static String mDropboxUkey = null;
	public static String mDropboxSkey = null;
	public static String mEvernoteAuthToken = "";
	public static String mEvernoteNoteStoreUrl = "";
	public static String mEvernoteWebApiUrlPrefix = "";
	public static String mGoogleAccessToken = "";
	public static String mGoogleRefreshToken = "";
	public static com.b.a.bg mSkyDriveSession = null;
	private static int mImageCount = 0;
	/**
	 * Camera output path chosen by insertPicture. onActivityResult hands it over for the camera
	 * request code, whatever the result.
	 */
	private static String mCurrentCamaraImage = null;

	private BroadcastReceiver mExternalStorageReceiver;
	/**
	 * Parallel arrays filled by MakeMenuFromData and indexed by menu item id: the command id and
	 * submenu id of each entry.
	 */
	private int[] menuCmd;
	private int menuEntries;
	private int[] menuSub;
	/**
	 * Both values go into the path built by getConfigDirectory.
	 */
	public String appNameShort = "not set";
	public int appVersion = -1;
	public final String SHAREDPREFS_FILE = "smshare";
	public final String KEY_DLL = "dllinfo";
	/**
	 * Picked image path waiting for onWindowFocusChanged, which delivers it through
	 * closeFileDialog and then clears it.
	 */
	private String mResponsePath = null;
	/**
	 * Appended to submenu labels in non-context menus, and stripped again in MenuSelect before the
	 * label becomes a caller name.
	 */
	private final String SUBMENUENTRYMARK = " >";
	/**
	 * File chooser of the latest dialog or transfer; each show, upload or download method replaces
	 * it.
	 */
	FileChooser mFileManager;
	/**
	 * Which of the two frames is visible; showFrame keeps it in step with the views.
	 */
	FrameType mCurrentFrame = FrameType.MAIN_FRAME;

	public MainGarleRaClass() {
		mFileManager = null;
	}

	/**
	 * Blocks in waitForSurface before calling initEgl, and returns whether initEgl succeeded.
	 */
	public static boolean AllocateOpenGlContext() {
		openGlLayer.waitForSurface();
		return openGlLayer.initEgl();
	}

	/**
	 * Removes the app's cache directory and the cache folder under the home path, recursively.
	 * Does nothing before onCreate has stored thisClass.
	 */
	static void DiskCleanUp() {
		if (thisClass != null) {
			AppUtils.deleteRecursive(thisClass.getCacheDir());
			AppUtils.deleteRecursive(getHomePathCacheDir());
		}
	}

	/**
	 * Replays a touch down that onTouch held back. The bits of nInstr work as follows: 1 takes the
	 * stream lock first, 2 releases it at the end, 4 also sends the latest move, and 8 together
	 * with 4 also sends a mouse up unless mdownWatch is set. onTouch passes 4 on release and 0
	 * when a hold times out, and holds the lock in both cases.
	 */
	public static void ExecuteLateMdown(int nInstr) {
		if ((nInstr & 1) != 0) {
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
		}
		{
			byte data[] = new byte[20];
			// Fifth dword of each packet: how long the press was held back. For example, a press
			// at uptime 10000 replayed at 10650 gives 650.
			int latedown = (int) (SystemClock.uptimeMillis() - mdownUptime);
			putDword(data, 0, GUICOMMAND_MOUSEDOWN);
			// Coordinates are made relative to the document area by subtracting the frame offset,
			// as in onTouch.
			putDword(data, 4, mdownX - FrameGarleRaClass.offsetX);
			putDword(data, 8, mdownY - FrameGarleRaClass.offsetY);
			putDword(data, 12, mdownT);
			putDword(data, 16, latedown);
			waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
			libIO(INCOMMAND_INSTREAM_PUTCOMMAND, 20, data);
			// The same buffer is reused, so each later packet only rewrites the fields that
			// change; the mouse up keeps the move's position and time.
			if ((nInstr & 4) != 0) {
				putDword(data, 0, GUICOMMAND_MOUSEMOVE);
				putDword(data, 4, mmoveX - FrameGarleRaClass.offsetX);
				putDword(data, 8, mmoveY - FrameGarleRaClass.offsetY);
				putDword(data, 12, mmoveT);
				putDword(data, 16, latedown);
				libIO(INCOMMAND_INSTREAM_PUTCOMMAND, 20, data);

				if ((nInstr & 8) != 0) {
					if (!mdownWatch) {
						putDword(data, 0, GUICOMMAND_MOUSEUP);
						libIO(INCOMMAND_INSTREAM_PUTCOMMAND, 20, data);
					}
				}
			}
		}
		if ((nInstr & 2) != 0) {
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
		}
	}

	/**
	 * Parses the external-card list. Dword 0 is skipped, dword 4 is the count, and each path then
	 * follows as a length dword and that many UTF-16LE bytes. Example: a count of 2 with paths of
	 * 10 and 6 bytes takes 8 + 14 + 10 = 32 bytes. A count of 0 or less sets extPaths to null.
	 */
	public static void GetExtPathsFromData(byte[] data) {
		int location = 4;
		nExtPaths = getDword(data, location);
		location = location + 4;
		if (nExtPaths > 0) {
			extPaths = new String[nExtPaths];
			int nInvalidPathCount = 0;
			for (int i = 0; i < nExtPaths; i++) {
				int extPathLen = getDword(data, location);
				byte[] extPath = new byte[extPathLen];
				location = location + 4;
				System.arraycopy(data, location, extPath, 0, extPathLen);
				location = location + extPathLen;
				try {
					// A failed decode is skipped by writing the later paths nInvalidPathCount
					// slots earlier. nExtPaths is then reduced so only filled slots count.
					extPaths[i - nInvalidPathCount] = new String(extPath, "UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					nInvalidPathCount++;
				}
			}
			nExtPaths = nExtPaths - nInvalidPathCount;
		} else {
			extPaths = null;
		}
	}

	/**
	 * Maps a character to a key code. Lower-case letters become upper-case codes ('a', 97, gives
	 * 65). Digits, upper-case letters, space, backspace 8, tab 9 and return 13 pass through
	 * unchanged. Five punctuation marks become keypad codes, and every other character gives 0.
	 */
	static int GetKeyCodeFromUniCode(int uniChar) {
		int returnValue = 0;

		if (uniChar >= 97 && uniChar <= 122)
			returnValue = uniChar - 32;
		else if (uniChar >= 48 && uniChar <= 90 || uniChar == 32 || uniChar == 8 || uniChar == 9 || uniChar == 13 || uniChar == 88 || uniChar == 89)
			returnValue = uniChar;
		else {
			// Example: '.' (46) gives 110, which is VK_DECIMAL.
			if (uniChar == 46) // dot
				returnValue = 110;
			else if (uniChar == 43) // plus
				returnValue = VK_ADD;
			else if (uniChar == 45) // dash
				returnValue = VK_SUBSTRACT;
			else if (uniChar == 42) // asterisk
				returnValue = VK_MULTIPLY;
			else if (uniChar == 47) // slash
				returnValue = VK_DIVIDE;
			else
				returnValue = 0;
		}
		return returnValue;
	}

	/*
	 * Runs the message loop until the native lock status reaches at least lockMin.
	 * Returns the reached lock status (SLOCK_EXIT if the message loop asked to stop).
	 */
	protected static int GetUsToSafeLoop(int lockMin, boolean bDoSleep) {
		// Marks a main-loop request before polling. Inside the loop the request is cleared only on
		// the first pass and hard-set again after every pass. The caller clears the request when
		// done, as PauseKernel and ResumeKernel do.
		libIO(INCOMMAND_STREAMS_MAINLOOP_REQUEST_SOFTSET, 0, null);

		int retValue = 1;
		int lockStatus;
		do {
			lockStatus = libIO(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, 0, null);

			if (lockStatus < lockMin) {
				if (retValue != 0)
					libIO(INCOMMAND_STREAMS_MAINLOOP_REQUEST_CLEAR, 0, null);

				allowSleep = bDoSleep;
				// A false result sets SLOCK_EXIT, which ends the do-while because 5 is above the
				// minimum of 2 that PauseKernel and ResumeKernel pass. allowSleep carries bDoSleep
				// into the pass and is restored to true afterwards.
				if (!smIdle.processMessages(false)) {
					lockStatus = SLOCK_EXIT;
				}
				allowSleep = true;

				if (retValue != 0) {
					libIO(INCOMMAND_STREAMS_MAINLOOP_REQUEST_HARDSET, 0, null);
					retValue = 0;
				} else
					libIO(INCOMMAND_STREAMS_MAINLOOP_REQUEST_HARDSET, 0, null);
			}
		} while (lockStatus < lockMin);

		return lockStatus;
	}

	/**
	 * Runs after a menu is built. menuInvalidate 1, set on a menu key down on Honeycomb and later,
	 * resets menuRunType to 0; any other nonzero value reopens the options menu. Either way the
	 * request is consumed.
	 */
	private void HandleMenuInvalidate() {
		if (menuInvalidate != 0) {
			if (menuInvalidate == 1)
				menuRunType = 0;
			else
				openOptionsMenu();
			menuInvalidate = 0;
		}
	}

	/**
	 * Sets or clears the engine's caret-blink hold, and is skipped before the app runs and after
	 * endit. When the lock status is 0 the call takes the stream lock around the command;
	 * otherwise it sends the command directly.
	 */
	static void HoldBlink(boolean bHoldOff) {
		if (appRunsFully != 0 && !terminated) {
			int lockStatus = libIO(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, 0, null);

			if (lockStatus == 0) {
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);

				waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);

				if (bHoldOff)
					libIO(INCOMMAND_HOLDBLINK_SET, 0, null);
				else
					libIO(INCOMMAND_HOLDBLINK_CLEAR, 0, null);

				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
			} else {
				if (bHoldOff)
					libIO(INCOMMAND_HOLDBLINK_SET, 0, null);
				else
					libIO(INCOMMAND_HOLDBLINK_CLEAR, 0, null);
			}
		}
	}

	/**
	 * Fetches an urgent reply in two steps: the 4-byte size, then that many bytes. The command in
	 * the first dword is then dispatched to smIdle.handleCommand.
	 */
	public static void InstantResponse() {
		byte[] data = new byte[4];
		libIO(INCOMMAND_OUTSTREAM_GETINSTANTSIZE, 4, data);

		int dataLength = getDword(data, 0);
		data = new byte[dataLength];
		libIO(INCOMMAND_OUTSTREAM_GETINSTANTDATA, dataLength, data);

		int command = getDword(data, 0);
		smIdle.handleCommand(command, dataLength, data, false);
	}

	/**
	 * Shows a one-button alert only when the app is not paused and bDelay is set. bTwoWay picks
	 * the Finish listeners for click and cancel; otherwise the Cancel listeners are used. When no
	 * alert is shown, a one-way message posts an empty INCOMMAND_DATA_ASSETS_PASS in its place,
	 * and a two-way message does nothing.
	 */
	public static void JavaMessage(String szMessage, String szButton, boolean bTwoWay, boolean bDelay) {
		if (!paused && bDelay) {
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(thisClass);
			if (bTwoWay) {
				adBuilder.setMessage(szMessage).setCancelable(true).setNegativeButton(szButton, new FinishOnClickListener());
				adBuilder.setOnCancelListener(new FinishOnCancelListener());
			} else {
				adBuilder.setMessage(szMessage).setCancelable(true);
				adBuilder.setNegativeButton(szButton, new CancelOnClickListener());
				adBuilder.setOnCancelListener(new CancelOnCancelListener());
			}

			adBuilder.create().show();
		} else if (!bTwoWay)
			libIO(INCOMMAND_DATA_ASSETS_PASS, 0, null);
	}

	/**
	 * Decides between a long and a short menu key press. Example with mdownGestureWait 500: a
	 * press at uptime 10000 checked at 10600 gives 600 >= 500, so it counts as long; menu state is
	 * reset and true is returned. menuPressUptime becomes -1 when called from the key up
	 * (bSpecKey) and -2 otherwise, so the later key up opens nothing.
	 */
	public static boolean MenuPressCheck(boolean bSpecKey) {
		boolean bRetValue = false;
		int menuHoldNeed = mdownGestureWait > 0 ? mdownGestureWait : 500;
		if (menuPressUptime >= 0 && (SystemClock.uptimeMillis() - menuPressUptime) >= menuHoldNeed) {
			if (bSpecKey)
				menuPressUptime = -1;
			else
				menuPressUptime = -2;
			openSubMenu = false;
			actMenuIndex = 0;
			actMenu = 0;
			actMenuCallerName = null;
			menuRunType = 0;
			menuFlags = 0;
			SetImeKeyboard(false, ASIPKBD_TOGGLE); // a long menu press toggles the soft keyboard
			bRetValue = true;
		} else {
			// Short press at key up: hides the strip menu and opens the options menu unless a long
			// press was already handled (-2), then returns to idle.
			if (bSpecKey) {
				if (menuPressUptime != -2) {
					if (stripMenu.isShown())
						stripMenu.setMenuVisible(false);
					thisClass.openOptionsMenu();
				}
				menuPressUptime = -1;
			}
		}

		return bRetValue;
	}

	/**
	 * Computes value × multiplier / divisor in integers, capped from above only. Examples: 140 ×
	 * 1800 / 1000 = 252 is kept, 140 × 1200 / 1000 = 168 is kept, and 255 × 1200 / 1000 = 306 is
	 * capped to 255.
	 */
	public static int MulDivLimit(int value, int multiplier, int divisor, int limit) {
		int nRetValue = value * multiplier / divisor;
		if (nRetValue <= limit)
			return nRetValue;
		else
			return limit;
	}

	public static void OpenUrl(String url) {
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		if (url.length() < 8 || (url.substring(0, 7).compareToIgnoreCase("http://") != 0
				&& url.substring(0, 8).compareToIgnoreCase("https://") != 0))
			return;

		Intent viewIt = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse(url);
		if (data != null) {
			viewIt.setData(data);
			thisClass.startActivity(viewIt);
		}
	}

	/**
	 * Fills a 238-byte buffer of interface colours and metrics and passes it with
	 * INCOMMAND_DATA_GNOMEKDE_PASS. A nonzero nMSGs selects a fixed light palette. Zero selects a
	 * darker one, derived through MulDivLimit from a sheet colour of 140 and a button colour of
	 * 66, 69, 66. Both paths also set the k*Clr fields. Returns true once the buffer is sent, and
	 * false when the font names cannot be encoded.
	 */
	static boolean PassGnomeKdeInfo(int nMSGs) {
		boolean bRetValue = false;

		byte data[] = new byte[238];

		double density = thisClass.getResources().getDisplayMetrics().density;

		data[0] = 9;
		data[1] = 0;
		data[2] = 50;
		data[3] = 4;

		data[5] = 11;
		data[6] = 0;
		data[7] = 50;
		data[8] = 4;

		data[10] = 0;
		data[11] = 0;
		data[12] = 0;

		if (nMSGs != 0) {
			kBtnFaceClr_R = 216;
			kBtnFaceClr_G = 216;
			kBtnFaceClr_B = 216;
			data[13] = (byte) kBtnFaceClr_R;
			data[14] = (byte) kBtnFaceClr_G;
			data[15] = (byte) kBtnFaceClr_B;

			data[61] = -1;
			data[62] = -1;
			data[63] = -1;
			data[64] = -51;
			data[65] = -51;
			data[66] = -51;

			data[100] = -1;
			data[101] = -1;
			data[102] = -1;
			data[103] = -51;
			data[104] = -51;
			data[105] = -51;

			data[67] = -40;
			data[68] = -40;
			data[69] = -40;
			data[70] = -73;
			data[71] = -73;
			data[72] = -73;

			data[73] = -56;
			data[74] = -56;
			data[75] = -56;
			data[76] = -40;
			data[77] = -40;
			data[78] = -40;

			data[79] = -31;
			data[80] = -31;
			data[81] = -31;
			data[82] = 78;
			data[83] = 78;
			data[84] = 78;

			data[85] = -17;
			data[86] = -17;
			data[87] = -17;
			data[88] = -1;
			data[89] = -1;
			data[90] = -1;

			kSheetFaceClr_R = 216;
			kSheetFaceClr_G = 216;
			kSheetFaceClr_B = 216;
			data[91] = (byte) kSheetFaceClr_R;
			data[92] = (byte) kSheetFaceClr_G;
			data[93] = (byte) kSheetFaceClr_B;

			data[94] = 127;
			data[95] = 127;
			data[96] = 127;

			kGrayTextPenClr_R = 128;
			kGrayTextPenClr_G = 128;
			kGrayTextPenClr_B = 128;
			data[97] = (byte) kGrayTextPenClr_R;
			data[98] = (byte) kGrayTextPenClr_G;
			data[99] = (byte) kGrayTextPenClr_B;

			data[19] = 11;
			data[20] = 115;
			data[21] = -89;
			data[22] = 8;
			data[23] = 81;
			data[24] = 117;
			data[34] = 80;
			data[35] = 120;
			data[36] = -1;
			data[43] = 11;
			data[44] = 115;
			data[45] = -89;

			data[16] = 0;
			data[17] = 0;
			data[18] = 0;
			data[40] = -1;
			data[41] = -1;
			data[42] = -1;

			data[49] = 0;
			data[50] = 0;
			data[51] = 0;

			kWindowTextClr_R = 0;
			kWindowTextClr_G = 0;
			kWindowTextClr_B = 0;
		} else {
			kSheetFaceClr_R = 140;
			kSheetFaceClr_G = 140;
			kSheetFaceClr_B = 140;
			data[91] = (byte) kSheetFaceClr_R;
			data[92] = (byte) kSheetFaceClr_G;
			data[93] = (byte) kSheetFaceClr_B;

			// Casting to byte keeps the low 8 bits, so results above 127 are stored as negative
			// bytes. Example: 140 × 1800 / 1000 = 252.
			data[61] = (byte) MulDivLimit(kSheetFaceClr_R, 1800, 1000, 255);
			data[62] = (byte) MulDivLimit(kSheetFaceClr_G, 1800, 1000, 255);
			data[63] = (byte) MulDivLimit(kSheetFaceClr_B, 1800, 1000, 255);
			data[64] = (byte) MulDivLimit(kSheetFaceClr_R, 1200, 1000, 255);
			data[65] = (byte) MulDivLimit(kSheetFaceClr_G, 1200, 1000, 255);
			data[66] = (byte) MulDivLimit(kSheetFaceClr_B, 1200, 1000, 255);

			data[79] = (byte) MulDivLimit(kSheetFaceClr_R, 1200, 1000, 255);
			data[80] = (byte) MulDivLimit(kSheetFaceClr_G, 1200, 1000, 255);
			data[81] = (byte) MulDivLimit(kSheetFaceClr_B, 1200, 1000, 255);

			data[85] = (byte) MulDivLimit(kSheetFaceClr_R, 1800, 1000, 255);
			data[86] = (byte) MulDivLimit(kSheetFaceClr_G, 1800, 1000, 255);
			data[87] = (byte) MulDivLimit(kSheetFaceClr_B, 1800, 1000, 255);

			data[82] = (byte) MulDivLimit(kSheetFaceClr_R, 0, 780, 255);
			data[83] = (byte) MulDivLimit(kSheetFaceClr_G, 0, 780, 255);
			data[84] = (byte) MulDivLimit(kSheetFaceClr_B, 0, 780, 255);

			data[67] = (byte) MulDivLimit(kSheetFaceClr_R, 1200, 1000, 255);
			data[68] = (byte) MulDivLimit(kSheetFaceClr_G, 1200, 1000, 255);
			data[69] = (byte) MulDivLimit(kSheetFaceClr_B, 1200, 1000, 255);

			data[70] = (byte) MulDivLimit(kSheetFaceClr_R, 717, 780, 255);
			data[71] = (byte) MulDivLimit(kSheetFaceClr_G, 717, 780, 255);
			data[72] = (byte) MulDivLimit(kSheetFaceClr_B, 717, 780, 255);

			data[88] = (byte) MulDivLimit(kSheetFaceClr_R, 1000, 780, 255);
			data[89] = (byte) MulDivLimit(kSheetFaceClr_G, 1000, 780, 255);
			data[90] = (byte) MulDivLimit(kSheetFaceClr_B, 1000, 780, 255);

			kBtnFaceClr_R = 66;
			kBtnFaceClr_G = 69;
			kBtnFaceClr_B = 66;
			// Button shades use their own ratios, for example 66 × 1800 / 1400 = 84 and 66 × 1200
			// / 1600 = 49.
			data[100] = (byte) MulDivLimit(kBtnFaceClr_R, 1800, 1400, 255);
			data[101] = (byte) MulDivLimit(kBtnFaceClr_G, 1800, 1400, 255);
			data[102] = (byte) MulDivLimit(kBtnFaceClr_B, 1800, 1400, 255);
			data[103] = (byte) MulDivLimit(kBtnFaceClr_R, 1200, 1600, 255);
			data[104] = (byte) MulDivLimit(kBtnFaceClr_G, 1200, 1600, 255);
			data[105] = (byte) MulDivLimit(kBtnFaceClr_B, 1200, 1600, 255);

			data[94] = (byte) MulDivLimit(kBtnFaceClr_R, 666, 1000, 255);
			data[95] = (byte) MulDivLimit(kBtnFaceClr_G, 666, 1000, 255);
			data[96] = (byte) MulDivLimit(kBtnFaceClr_B, 666, 1000, 255);

			data[73] = (byte) MulDivLimit(kBtnFaceClr_R, 784, 780, 255);
			data[74] = (byte) MulDivLimit(kBtnFaceClr_G, 784, 780, 255);
			data[75] = (byte) MulDivLimit(kBtnFaceClr_B, 784, 780, 255);

			data[76] = (byte) MulDivLimit(kBtnFaceClr_R, 847, 780, 255);
			data[77] = (byte) MulDivLimit(kBtnFaceClr_G, 847, 780, 255);
			data[78] = (byte) MulDivLimit(kBtnFaceClr_B, 847, 780, 255);

			// Grey text is 60 percent of the button colour: 66 gives 39 and 69 gives 41.
			kGrayTextPenClr_R = kBtnFaceClr_R * 600 / 1000;
			kGrayTextPenClr_G = kBtnFaceClr_G * 600 / 1000;
			kGrayTextPenClr_B = kBtnFaceClr_B * 600 / 1000;
			data[97] = (byte) kGrayTextPenClr_R;
			data[98] = (byte) kGrayTextPenClr_G;
			data[99] = (byte) kGrayTextPenClr_B;

			data[13] = (byte) kBtnFaceClr_R;
			data[14] = (byte) kBtnFaceClr_G;
			data[15] = (byte) kBtnFaceClr_B;

			data[19] = -1;
			data[20] = -33;
			data[21] = 123;
			data[22] = -17;
			data[23] = -102;
			data[24] = 0;
			data[34] = -9;
			data[35] = -78;
			data[36] = 0;
			data[43] = -17;
			data[44] = -102;
			data[45] = 0;

			data[16] = -1;
			data[17] = -1;
			data[18] = -1;
			data[40] = 0;
			data[41] = 0;
			data[42] = 0;

			// light text on a dark button face
			if (kBtnFaceClr_R * 30 + kBtnFaceClr_G * 59 + kBtnFaceClr_B * 11 < 100 * 128) {
				// The weighted sum 30·R + 59·G + 11·B is compared with 100 × 128. For 66, 69, 66
				// it is 1980 + 4071 + 726 = 6777, below 12800, so this palette always takes the
				// light-text branch. The text colour is stored as -1, with all bits set.
				data[49] = -1;
				kWindowTextClr_R = -1;
				data[50] = -1;
				kWindowTextClr_G = -1;
				data[51] = -1;
				kWindowTextClr_B = -1;
			} else {
				data[49] = 0;
				kWindowTextClr_R = 0;
				data[50] = 0;
				kWindowTextClr_G = 0;
				data[51] = 0;
				kWindowTextClr_B = 0;
			}
		}

		data[25] = -1;
		data[26] = -1;
		data[27] = -1;
		data[28] = -73;
		data[29] = -73;
		data[30] = -73;

		data[31] = -1;
		data[32] = -1;
		data[33] = -1;

		data[37] = -1;
		data[38] = -1;
		data[39] = -1;

		data[46] = -1;
		data[47] = -1;
		data[48] = -1;

		data[52] = 0;
		data[53] = 0;
		data[54] = 0;

		data[55] = (byte) kWindowTextClr_R;
		data[56] = (byte) kWindowTextClr_G;
		data[57] = (byte) kWindowTextClr_B;

		data[58] = 0;
		data[59] = 0;
		data[60] = 0;

		// Density × 1000, rounded, is stored as a dword at byte 106: density 1.5 gives 1500, and
		// 2.625 gives 2625.
		putDword(data, 106, (int) (1000.0 * density + 0.5));
		borderSnapTol = (int) (density * 20.0 * 160.0 / 96.0);

		String fontStringOne = new String("Droid Sans");
		String fontStringTwo = new String("Droid Sans");

		// Each font name is written as UTF-16LE, with its byte length in data[4] or data[9]. Both
		// names have 10 characters, so 20 bytes each; idx ends at 110 + 40 = 150, and 150 of the
		// 238 allocated bytes are sent.
		try {
			byte[] tmpInfoData = fontStringOne.getBytes("UTF-16LE");
			int tmpLength1 = tmpInfoData.length;
			data[4] = (byte) tmpLength1;

			// font names are appended after the base data
			int idx = BASEDATASIZE;
			for (int dataIdx = 0; dataIdx < tmpLength1; dataIdx++, idx++) {
				data[idx] = tmpInfoData[dataIdx];
			}

			tmpInfoData = fontStringTwo.getBytes("UTF-16LE");
			int tmpLength2 = tmpInfoData.length;
			data[9] = (byte) tmpLength2;

			for (int dataIdx = 0; dataIdx < tmpLength2; dataIdx++, idx++) {
				data[idx] = tmpInfoData[dataIdx];
			}

			libIO(INCOMMAND_DATA_GNOMEKDE_PASS, idx, data);
			bRetValue = true;

		} catch (UnsupportedEncodingException uniEx) {
			// Without the encoding the buffer is never sent; the app ends with code 18 and false
			// is returned.
			endit(0, 18);
		}

		return bRetValue;
	}

	/**
	 * Brings the engine to a safe state and asks it to save. It runs once per pause: a normal
	 * pause stays until ResumeKernel clears paused, and a crash pause until onCreate clears
	 * crashed. Sleep in the wait loop is allowed only for a crash pause. For app type 3, media is
	 * paused first.
	 */
	protected static void PauseKernel(boolean bCrash) {
		if (paused || crashed)
			return;
		if (bCrash)
			crashed = bCrash;
		else
			paused = true;

		if (apc != null && apc.appSpecific(APPSPECIFIC_APPTYPE) == APPID_PRESENTATIONS) {
			apc.appSpecific(APPSPECIFIC_PR_MEDIAPAUSE);
		}

		int lockStatus = GetUsToSafeLoop(2, bCrash);
		// Save only in lock states 2 to 4; SLOCK_EXIT (5) from a stopped message loop skips it.
		if (lockStatus >= 2 && lockStatus <= 4) {
			if (bCrash)
				libIO(INCOMMAND_SYSTEM_SAVEDATA_CRASH, 0, null);
			else
				libIO(INCOMMAND_SYSTEM_SAVEDATA_PAUSE, 0, null);
		}

		// Drops the main-loop request left set by GetUsToSafeLoop, then hides the soft keyboard.
		libIO(INCOMMAND_STREAMS_MAINLOOP_REQUEST_CLEAR, 0, null);

		InputMethodManager mgr = (InputMethodManager) thisClass.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.getInputMethodList();
		mgr.hideSoftInputFromWindow(frameView.getWindowToken(), 0);
	}

	/**
	 * Finds the main strip, its child strip and the strip menu, and makes none of them focusable.
	 * The main strip is hidden without animation and padded from the menu's widest item: a width
	 * of 48 gives padding of 48, 48 and 96.
	 */
	private void PrepareStripBar() {
		stripBarMain = (StripBarClass) findViewById(ViewIds.stripBarMain);
		stripBarChild = (StripBarClass) findViewById(ViewIds.anchorViewId);

		stripMenu = (StripMenuClass) findViewById(ViewIds.stripMenu);
		{
			stripBarMain.setFocusable(false);
			stripBarChild.setFocusable(false);
			stripMenu.setFocusable(false);
		}

		// Links the two strips to each other
		stripBarMain.subStripBar = stripBarChild;
		stripBarChild.parentStripBar = stripBarMain;
		{
			stripBarMain.setStripShown(false);
			stripBarMain.animateStrip(false);
			stripMenu.setupMenu();
			stripBarMain.setStripPadding(stripMenu.maxItemWidth, stripMenu.maxItemWidth, stripMenu.maxItemWidth << 1);
		}
	}

	/**
	 * Sets the content view. Before Honeycomb the system title is turned off, which must happen
	 * before setContentView, and the layout's own title bar stays. From Honeycomb on, that bar is
	 * hidden and ToggleFullScreen works with the action bar instead.
	 */
	private void PrepareTitleBar() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); // must be requested before the content is set
		}

		setContentView(LayoutIds.main);
		mainTitleBar = (LinearLayout) findViewById(ViewIds.mainTitleBar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainTitleBar.setVisibility(View.GONE);
		}
		mainCaption = (TextView) findViewById(ViewIds.mainCaption);
	}

	/**
	 * Frees frame buffers, pooled bitmaps and the pixel cache when the frame view exists, then
	 * clears the disk caches.
	 */
	public static void ReleaseMemory() {
		if (frameView != null) {
			FrameGarleRaClass.frameBuffers.recycleAll();
			frameView.bitmapPool.recycleBitmaps();
			frameView.pixelCache.releaseAll();
		}

		DiskCleanUp();
	}

	public static boolean ReleaseOpenGlContext() {
		OpenGlLayerClass.releaseEgl();

		return true;
	}

	/**
	 * For a hardware key down of back, an arrow, enter or delete, returns true. When iActionSource
	 * is 10 or more, it also passes that value to SetImeKeyboard as the mode. onKeyKernel passes
	 * 12, which takes SetImeKeyboard's default branch: IME communication is enabled again and
	 * AndroidVersionClass.eventCode becomes 1.
	 */
	public static boolean ResetImeKeyCode(boolean bWasSoftkey, int keyActionCode, int keyACode, boolean keyUpDownBool, int iActionSource) {
		if (!bWasSoftkey && keyActionCode == GUICOMMAND_KEYDOWN) {
			switch (keyACode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DEL:
				if (iActionSource >= 10) {
					SetImeKeyboard(keyUpDownBool, iActionSource);
				}
				return true;
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * Answers a popup with a 4-byte reply under the stream lock and forgets popMenuData. Callers
	 * pass 0 when the menu closed without a choice, and the item's command id otherwise. The lock
	 * is released only if useLock is set; with optional set, nothing is sent.
	 */
	public static void RespondFromPopup(int command, int reply, boolean optional, boolean useLock) {
		if (!optional) {
			popMenuData = null;
			byte[] data = new byte[1 * 4];
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
			waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);

			putDword(data, 0, reply);

			libIO(command, 4, data);
			if (useLock)
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
		}
	}

	/**
	 * Counterpart of PauseKernel, acting only after a normal pause and before endit. Resume data
	 * is requested only in lock states 2 and 4, and the main-loop request set while waiting is
	 * cleared at the end.
	 */
	protected static void ResumeKernel() {
		if (terminated || !paused)
			return;
		paused = false;

		int lockStatus = GetUsToSafeLoop(2, true);

		if (lockStatus == 2 || lockStatus == 4)
			libIO(INCOMMAND_SYSTEM_RESUMEDATA, 0, null);

		if (apc != null && apc.appSpecific(APPSPECIFIC_APPTYPE) == APPID_PRESENTATIONS) {
			apc.appSpecific(APPSPECIFIC_PR_MEDIARESUME);
		}

		libIO(INCOMMAND_STREAMS_MAINLOOP_REQUEST_CLEAR, 0, null);
	}

	/**
	 * Sends the bytes of an asset stored under its name plus .mp3. nSize 0 sends the whole asset;
	 * otherwise nOffset bytes are skipped and nSize bytes read. Any shortfall sends a size of 0.
	 * Example: with offset 100 and size 50, skip returns 100 and read returns 50, so 50 bytes go
	 * out. An IOException ends the app with code 4.
	 */
	static void SendAssets(String assetsHandleName, int nOffset, int nSize) {
		AssetManager assestManager = thisClass.getAssets();
		try {
			byte[] data = null;
			AssetFileDescriptor afd = assestManager.openFd(assetsHandleName + ".mp3");
			int itemsRead;
			if (afd != null) {
				FileInputStream fis = afd.createInputStream();
				if (fis != null) {
					if (nSize == 0) {
						nSize = (int) afd.getLength();
						data = new byte[nSize];
						itemsRead = fis.read(data);
					} else {
						if (nOffset > 0)
							itemsRead = (int) fis.skip(nOffset);
						else
							itemsRead = 0;
						if (itemsRead == nOffset) {
							data = new byte[nSize];
							itemsRead = fis.read(data);
						}
					}
					if (itemsRead != nSize)
						itemsRead = 0;
					fis.close();
				} else
					itemsRead = 0;
				afd.close();
			} else
				itemsRead = 0;

			libIO(INCOMMAND_DATA_ASSETS_PASS, itemsRead, data);

		} catch (IOException e) {
			endit(0, 4);
		}
	}

	/**
	 * Gives the native side the package file descriptor, with the asset's start offset and length,
	 * instead of its bytes. A missing asset or any IOException passes null, 0, 0.
	 */
	static void SendAssetsHandle(String assetsHandleName, int nAssetType) {
		AssetManager am = thisClass.getAssets();
		try {
			AssetFileDescriptor AFD = am.openFd(assetsHandleName + ".mp3");
			if (AFD != null) {
				libResourceHandle(AFD.getFileDescriptor(), nAssetType, (int) AFD.getStartOffset(), (int) AFD.getLength());

				AFD.close();
			} else {
				libResourceHandle(null, nAssetType, 0, 0);
			}
		} catch (IOException exIO) {
			libResourceHandle(null, nAssetType, 0, 0);
		}
	}

	/**
	 * Maps the ASIPKBD_ modes onto InputMethodManager calls against frameView's window. Any other
	 * value, such as 12 from ResetImeKeyCode, reaches the default branch.
	 */
	public static void SetImeKeyboard(boolean bUpDown, int iMode) {
		InputMethodManager mgr = (InputMethodManager) thisClass.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.getInputMethodList();
		switch (iMode) {
		case ASIPKBD_OFF: {
			mgr.hideSoftInputFromWindow(frameView.getWindowToken(), 0);
		}
		break;
		case ASIPKBD_ON: {
			mgr.showSoftInput(frameView, 0);
		}
		break;
		case ASIPKBD_TOGGLE: {
			mgr.toggleSoftInputFromWindow(frameView.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}
		break;
		case ASIPKBD_PICK: {
			mgr.showInputMethodPicker();
		}
		break;
		default:
			bImeCommunicationDisabled = false;
			AndroidVersionClass.eventCode = 1;
			break;
		}
	}

	public static void SleepIfNeeded(boolean canSleep) {
	}

	/**
	 * Counts pixels drawn by back-to-back OpenGL swaps for app type 3 in active full screen. A
	 * swap starting within SWL_RESETPAUSE (1000 ms) after the last one ended adds its pixels;
	 * otherwise the count restarts. Example: with the previous end at 5000 and the start at 5400,
	 * the gap is 400 and the pixels add up, while a start at 6500 restarts the count. Past
	 * 10,000,000 pixels the app ends with code 0xFF25.
	 */
	static void SwapLoadMonitor(int nPixels) {
		if (apc.appSpecific(APPSPECIFIC_APPTYPE) == APPID_PRESENTATIONS && (fullScreenFlags & FSFM_ACTIVEFULLSCREEN) != 0) {
			if ((swlCurrentSwapStartTime - swlLastSwapEndTime) <= SWL_RESETPAUSE && (swlCurrentSwapStartTime >= swlLastSwapEndTime) && (swlLastSwapEndTime != 0))
				swlPixels += nPixels;
			else
				swlPixels = nPixels;

			if (swlPixels > SWL_PIXELSLIMIT) {
				// The caller holds the stream lock. It is released around endit and taken again,
				// so the caller's later clear still matches. The end time is not updated in this
				// branch.
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
				endit(0, 0xFF25);

				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
				waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
			} else
				swlLastSwapEndTime = SystemClock.uptimeMillis();
		}
	}

	/**
	 * Presents the current EGL surface, using the static display and surface held by
	 * OpenGlLayerClass.
	 */
	public static void SwapOpenGlBuffers() {
		OpenGlLayerClass.egl.eglSwapBuffers(OpenGlLayerClass.eglDisplay, OpenGlLayerClass.eglSurface);
	}

	/**
	 * Shows or hides fullScreenFixView and, at OpenGL stage 1, the OpenGL layer with it. A pending
	 * paint unlock runs only when hiding. The value 2 posts a paint pass at once, taking the
	 * stream lock around it when bInvalidate is set. Other values set
	 * FrameGarleRaClass.pendingTimer and invalidate a one-pixel column.
	 */
	static void ToggleFsfv(int nVisibilityStatus, boolean bInvalidate) {
		if (fullScreenFixView != null) {
			fullScreenFixView.setVisibility(nVisibilityStatus);
			if (openGlLayer != null) {
				if (openGlSuccessStage == 1) {
					openGlLayer.setVisibility(nVisibilityStatus);
				}
			}
		}

		if (lateFsPaintUnlock != 0)
			if (nVisibilityStatus == View.GONE) {
				if (lateFsPaintUnlock == 2) {
					FrameGarleRaClass.pendingTimer = 0;

					if (bInvalidate) {
						libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
						waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
						libIO(INCOMMAND_MESSAGE_PAINT_PASS, 0, null);
						libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
					} else
						libIO(INCOMMAND_MESSAGE_PAINT_PASS, 0, null);

				} else {
					FrameGarleRaClass.pendingTimer = SystemClock.uptimeMillis();

					frameView.invalidateFrameRect(0, 0, 1, frameView.getHeight());
				}
				lateFsPaintUnlock = 0;
			}
	}

	/**
	 * Brings the window and strips in line with fullScreenFlags, but only once appRunsFully is
	 * above 1. The window flag follows FSFM_SETFULLSCREEN, and the strips follow SETFULLSCREEN or
	 * SETNOSTRIPS. Each part is guarded by its ACTIVE bit, so repeated calls change nothing.
	 * FSFM_FORBIDRESIZE is cleared at the start and set again by bNeverBars only when the strip
	 * state changes.
	 */
	public static void ToggleFullScreen(boolean bNeverBars, boolean bInvalidate) {
		if (appRunsFully > 1) {

			fullScreenFlags &= ~FSFM_FORBIDRESIZE;

			if ((fullScreenFlags & FSFM_SETFULLSCREEN) != 0) {
				if ((fullScreenFlags & FSFM_ACTIVEFULLSCREEN) == 0) {
					fullScreenFlags |= FSFM_ACTIVEFULLSCREEN;
					// Adds FLAG_FULLSCREEN and removes FLAG_FORCE_NOT_FULLSCREEN; leaving full
					// screen swaps the two.
					thisClass.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					thisClass.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					if ((clientControlFlags & CLIENTCONTROLFLAG_HTCFULLSCREENFIX) != 0)
						lateFullScreenCounter = LATEFSHIDECOUNT_HIDE + LATEFSHIDECOUNT_SHOW;
				}

			} else {
				if ((fullScreenFlags & FSFM_ACTIVEFULLSCREEN) != 0) {
					fullScreenFlags &= ~FSFM_ACTIVEFULLSCREEN;
					thisClass.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					thisClass.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (lateFullScreenCounter > 0) {
						lateFullScreenCounter = 0;
						ToggleFsfv(View.GONE, bInvalidate);
					}
				}
			}

			if ((fullScreenFlags & (FSFM_SETFULLSCREEN | FSFM_SETNOSTRIPS)) != 0) {
				if ((fullScreenFlags & FSFM_ACTIVENOSTRIPS) == 0) {
					fullScreenFlags |= FSFM_ACTIVENOSTRIPS;

					// Remembers which strips were shown, so leaving full screen restores only
					// those. App type 2 also saves and hides its extra pane.
					stripBarMainWasShown = stripBarMain.isShown();
					stripBarChildWasShown = stripBarChild.isShown();
					stripMenuWasShown = stripMenu.isShown();

					if (apc.appSpecific(APPSPECIFIC_APPTYPE) == APPID_PLANMAKER) {
						pwssWasShown = apc.appSpecific(APPSPECIFIC_SP_PWSSSHOWN) != 0;
						apc.appSpecific(APPSPECIFIC_SP_PWSS_HIDE);
					} else
						pwssWasShown = false;

					if (bNeverBars)
						fullScreenFlags |= FSFM_FORBIDRESIZE;

					// From Honeycomb on, HideActionBarTask hides the action bar 100 ms later; when
					// SETNOSTRIPS is set, this happens only on devices with a permanent menu key.
					// Earlier versions hide the layout's title bar directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						if ((fullScreenFlags & FSFM_SETNOSTRIPS) == 0 || DialogHelper.hasMenuKey) {
							new Handler().postDelayed(new HideActionBarTask(), 100);
						}
					} else
						mainTitleBar.setVisibility(View.GONE);

					stripBarMain.setVisibility(View.GONE);
					stripBarChild.setVisibility(View.GONE);
					stripMenu.setVisibility(View.GONE);

				}
			} else {
				if ((fullScreenFlags & FSFM_ACTIVENOSTRIPS) != 0) {
					fullScreenFlags &= ~FSFM_ACTIVENOSTRIPS;

					if (bNeverBars)
						fullScreenFlags |= FSFM_FORBIDRESIZE;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ActionBar actionBar = thisClass.getActionBar();
						if (actionBar != null)
							actionBar.show();
					} else
						mainTitleBar.setVisibility(View.VISIBLE);

					if (stripBarMainWasShown)
						stripBarMain.setVisibility(View.VISIBLE);

					if (stripBarChildWasShown)
						stripBarChild.setVisibility(View.VISIBLE);

					if (stripMenuWasShown)
						stripMenu.setVisibility(View.VISIBLE);

					if (pwssWasShown)
						apc.appSpecific(APPSPECIFIC_SP_PWSS_SHOW);

					// Strip setup that arrived while the strips were hidden
					if ((fullScreenFlags & FSFM_LATESTRIPSET) != 0) {
						// fslSmd layout: dword 4 is the spare count, dword 8 the number of types,
						// and the table starts at byte 12.
						fullScreenFlags &= ~FSFM_LATESTRIPSET;
						DialogHelper.spareCount = getDword(fslSmd, 4);
						int typeCount = getDword(fslSmd, 8);
						DialogHelper.selectedIds = new int[typeCount];
						DialogHelper.sourceTable = new int[typeCount][];
						DialogHelper.readTable(true, DialogHelper.selectedIds, DialogHelper.sourceTable, fslSmd, typeCount, 12, -1);
						fslSmd = null;
					}

					// A pending show is checked first; a pending hide is applied only when no show
					// is pending.
					if ((fullScreenFlags & FSFM_LATESTRIPSHOW) != 0) {
						DialogHelper.setStripVisible(true);
						fullScreenFlags &= ~FSFM_LATESTRIPSHOW;
					} else if ((fullScreenFlags & FSFM_LATESTRIPHIDE) != 0) {
						DialogHelper.setStripVisible(false);

						fullScreenFlags &= ~FSFM_LATESTRIPHIDE;
					}

				}
			}
		}
	}

	/**
	 * Under the stream lock, asks the engine how many bytes the card list needs and fetches
	 * exactly that. It then releases the lock and parses the data with GetExtPathsFromData.
	 */
	public static void UpdateExternalCardsList() {
		libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
		waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
		int nRequestParameter = 0;
		int nExtScNeed = libIO(INCOMMAND_EXTERNAL_CARDS_PREPARE, nRequestParameter, null);

		byte[] SmDataExtPaths = new byte[nExtScNeed];
		libIO(INCOMMAND_EXTERNAL_CARDS_OBTAIN, nExtScNeed, SmDataExtPaths);
		libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);

		GetExtPathsFromData(SmDataExtPaths);
	}

	/**
	 * Logs the call, then tears down on the first call only: EGL, memory and disk caches are
	 * released and the wait dialog is closed. If the high byte of param2 is 0xFF, it runs a crash
	 * pause, which asks for a crash save, and then shows the out-of-memory alert. Otherwise it
	 * hides the soft keyboard and finishes the activity. Examples: 0xFF21 and 65520 (0xFFF0) both
	 * mask to 0xFF00, while 60 masks to 0.
	 */
	public static void endit(int param1, int param2) {
		AndroidVersionClass.debugLog(false, 8, "Endit: " + param1 + " ; " + param2 + " ; " + (terminated ? "1" : "0"));
		if ((debugType & BUILDJAVAFLAG_DEBUGOOM) != 0) {
			try {
				// Only with the DEBUGOOM build flag: appends one line to memlog.txt under the home
				// path, ignoring write errors.
				FileWriter wrDebug = new FileWriter(getHomePath() + "memlog.txt", true);

				PrintWriter pwStackTrace = new PrintWriter(wrDebug);
				pwStackTrace.println("Endit called: " + param1 + " ; " + param2 + " ; " + (terminated ? "1" : "0"));
				pwStackTrace.flush();
				pwStackTrace.close();
			} catch (IOException ioE) {
			}
		}

		if (!terminated) {
			terminated = true;
			OpenGlLayerClass.releaseEgl();

			ReleaseMemory();

			if (waitDlg != null) {
				swapWait = false;
				waitDlg.dismiss();
				waitDlg = null;
			}

			int ntypeVal = param2 & 0xFF00;
			if (ntypeVal == 0xFF00) { // out of memory codes
				System.gc();
				PauseKernel(true);
				JavaMessage(guiClass.outOfMemoryText, guiClass.okLabel, true, true);
			} else {
				if (thisClass != null) {
					if (frameView != null) {
						InputMethodManager mgr = (InputMethodManager) thisClass.getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.getInputMethodList();
						mgr.hideSoftInputFromWindow(frameView.getWindowToken(), 0);
					}
					thisClass.finish();
				}
			}
		}
	}

	/**
	 * Reads a little-endian 32-bit signed value from the four bytes at location; location + 3 must
	 * be inside the array. The top byte is split into 7 value bits and the sign bit, giving the
	 * same result as plain int assembly. Example: 16, 39, 0, 0 gives 10000, and four bytes of -1
	 * give -1.
	 */
	public static int getDword(byte[] data, int location) {
		int tmpData1, tmpData2, tmpData3, tmpData4;
		tmpData1 = data[location]; // bytes are read as unsigned values
		if (tmpData1 < 0)
			tmpData1 = tmpData1 + 256;
		location++;

		tmpData2 = data[location];
		if (tmpData2 < 0)
			tmpData2 = tmpData2 + 256;
		location++;

		tmpData3 = data[location];
		if (tmpData3 < 0)
			tmpData3 = tmpData3 + 256;
		location++;

		tmpData4 = data[location];
		if (tmpData4 < 0)
			tmpData4 = tmpData4 + 256;

		int val = tmpData1 + (tmpData2 << 8) + (tmpData3 << 16) + ((tmpData4 & 0x7F) << 24);
		if ((tmpData4 & 0x80) != 0) // restore the sign bit
			val = val - 0x80000000;
		return val;
	}

	/**
	 * Fixed folder under external storage, returned with a trailing slash so callers can append
	 * file names directly.
	 */
	public static String getHomePath() {
		File externalPath = Environment.getExternalStorageDirectory();
		File dataDir = new File(externalPath, "GarleRa");
		return dataDir.getAbsolutePath() + "/";
	}

	/**
	 * Cache folder under the home path, removed by DiskCleanUp.
	 */
	public static File getHomePathCacheDir() {
		File dataDir = new File(getHomePath());
		return new File(dataDir, "cache");
	}

	/**
	 * Starts an image request whose request code equals nResCode, so onActivityResult can tell the
	 * sources apart. Code 15 picks from the gallery, 16 takes a photo into image.jpg in the app's
	 * external files directory, and 17 asks any content provider. Other codes start nothing.
	 */
	public static void insertPicture(int nResCode) {
		Intent intent = null;
		switch (nResCode) {
		case 15: // from gallery
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);

			break;
		case 16: // from camera
			try {
				File f = new File(thisClass.getExternalFilesDir(null), "image.jpg");
				mCurrentCamaraImage = f.getAbsolutePath();
				Uri uri = Uri.fromFile(f);
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			} catch (Exception e) {
				AppUtils.showDebugToast(e.getMessage());
				thisClass.closeFileDialog(null, 0, null, null, null, null);
			}

			break;
		case 17: // from content providers
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			break;
		}
		if (intent != null) {
			thisClass.startActivityForResult(Intent.createChooser(intent, "Select Picture"), nResCode);
		}
	}

	public static boolean isReleaseVersion() {
		return (debugType & BUILDJAVAFLAG_RELEASE) != 0;
	}

	/**
	 * Single entry point into the native engine. How size and data are used, and what the return
	 * value means, depends on command: in this class it is a lock status, a byte count, or a
	 * nonzero success flag.
	 */
	public static native int libIO(int command, int size, byte[] data);

	public static native int libLoop(int destWidth, int destHeight, int srcWidth, int srcHeight, int optPaintOnly);

	/**
	 * Receives an asset's file descriptor together with the type, offset and length given by
	 * SendAssetsHandle.
	 */
	public static native int libResourceHandle(FileDescriptor resfile, int apktype, int offset, int resId);

	/**
	 * Turns a key event into a 20-byte key packet for the engine; nothing happens after endit.
	 * Keys go through only while the main frame has focus and app type 2 does not report focus of
	 * its own. The menu key is handled separately. Every other key is mapped to a VK_ code in
	 * iCommand plus a character in iKeyCode, which is 0 for keys without one. Returns true when
	 * the key was consumed here.
	 */
	public static boolean onKeyKernel(int iActionSource, int iKeyCode, KeyEvent kevKeys, boolean bWasSoftkey) {
		boolean returnValue = false;
		if (terminated)
			return false;
		if (kevKeys != null) {
			AndroidVersionClass.debugLog(false, 2, "OnKeyKernel: " + iActionSource + " ;w " + iKeyCode + " ;u " + kevKeys.getFlags() + " ;x " + kevKeys.getKeyCode() + " ;y "
					+ kevKeys.getUnicodeChar() + " ;z " + kevKeys.getMetaState() + " ;a " + kevKeys.describeContents() + " ;b " + kevKeys.getAction() + " ;c " + kevKeys.getCharacters() + " ;d "
					+ kevKeys.getDisplayLabel() + " ;e " + kevKeys.getCharacters() + " ;f " + kevKeys.isSystem() + " ;g " + kevKeys.isAltPressed() + " ;h " + kevKeys.isCanceled() + " ;i "
					+ kevKeys.isLongPress() + " ;k " + kevKeys.isPrintingKey() + " ;l " + kevKeys.isShiftPressed() + " ;m " + kevKeys.isSymPressed() + " ;x " + AndroidVersionClass.isCtrlPressed()
					+ " ;n " + kevKeys.isTracking() + " ;p " + kevKeys.getEventTime() + " ;q " + kevKeys.getNumber() + " ;r " + kevKeys.getDownTime() + " ;s " + bWasSoftkey);
			KeyCharacterMap.KeyData kd = new KeyCharacterMap.KeyData();
			AndroidVersionClass.debugLog(false, 2, "DeprecatedA: " + kevKeys.getKeyData(kd));
			AndroidVersionClass.debugLog(false, 2, "DeprecatedB: " + kd.number + " ; " + kd.displayLabel + " ; " + kd.meta.toString());
		} else
			AndroidVersionClass.debugLog(false, 2, "NullCall: " + iKeyCode);
		lastBusyJavaTime = SystemClock.uptimeMillis();
		// A menu key down on Honeycomb and later invalidates the options menu with menuInvalidate
		// 1, so the rebuilt menu resets menuRunType through HandleMenuInvalidate.
		if (iKeyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			if (iActionSource == GUICOMMAND_KEYDOWN) {
				menuInvalidate = 1;
				thisClass.invalidateOptionsMenu();
			}

		if (bMainFocus && (apc == null || apc.appSpecific(APPSPECIFIC_APPTYPE) != APPID_PLANMAKER || apc.appSpecific(APPSPECIFIC_SP_PMESHASFOCUS) == 0)) {
			if (DialogHelper.lastToast != null)
				if (DialogHelper.lastToast.getView().isShown())
					DialogHelper.lastToast.cancel();

			// This build type only accepts system key events, apart from Enter and Delete
			int iFilteredKeyCode;
			// Keys filtered out here reach the default branch below with code 0.
			if (buildType == BUILDTYPE_HANSPREE_CHINESE_ORIGINAL && kevKeys != null && (kevKeys.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) == 0
					&& iKeyCode != KeyEvent.KEYCODE_ENTER && iKeyCode != KeyEvent.KEYCODE_DEL)
				iFilteredKeyCode = 0;
			else
				iFilteredKeyCode = iKeyCode;

			if (iFilteredKeyCode == KeyEvent.KEYCODE_MENU) {
				// With the menu key grabbed, down and up are posted as GUICOMMAND_GRABBEDMENUKEY
				// plus one trailing byte, 0 for down and 1 for up, making a 5-byte packet.
				if (bGrabMenuKey) {
					byte data[] = new byte[1 + 4];
					putDword(data, 0, GUICOMMAND_GRABBEDMENUKEY);
					data[4] = (byte) (iActionSource == GUICOMMAND_KEYDOWN ? 0 : 1);
					libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
					waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
					libIO(INCOMMAND_INSTREAM_PUTCOMMAND, 1 + 4, data);
					libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
					returnValue = true;
				} else if (iActionSource == GUICOMMAND_KEYDOWN) {
					// An open popup is answered with 0 first. Then the options-menu state is set
					// up and the press is timed for MenuPressCheck; the timer starts only from
					// idle (-1).
					if (menuRunType == 3 || menuRunType == 4)
						RespondFromPopup(INCOMMAND_AUI_POPUPMENUCHOICE, 0, false, true);

					openSubMenu = false;
					actMenuIndex = 0;
					actMenu = 0;
					actMenuCallerName = null;

					menuRunType = 1;
					menuFlags = 0;

					if (menuPressUptime == -1) {
						menuPressUptime = SystemClock.uptimeMillis();
					}

					returnValue = true;
				} else if (MenuPressCheck(true)) {
					returnValue = true;
				}
			} else {
				// The return value is ignored; the call matters only for its effect through
				// SetImeKeyboard.
				ResetImeKeyCode(bWasSoftkey, iActionSource, iFilteredKeyCode, true, 12);

				int iCommand;
				// Control key codes and meta bits come from AndroidVersionClass. Left and right
				// are tracked separately, and the shared control bit is cleared only when both are
				// up: left down, right down, then left up leaves it set.
				if (iFilteredKeyCode == AndroidVersionClass.getKeyCtrlLeft()) {
					if (iActionSource == GUICOMMAND_KEYDOWN) {
						metaKeyState |= AndroidVersionClass.getMetaCtrlLeftOn() | AndroidVersionClass.getMetaCtrlOn();
					} else {
						metaKeyState &= ~AndroidVersionClass.getMetaCtrlLeftOn();
						if ((metaKeyState & AndroidVersionClass.getMetaCtrlRightOn()) == 0)
							metaKeyState &= ~AndroidVersionClass.getMetaCtrlOn();
					}
					iCommand = VK_CONTROL;
					iKeyCode = 0;
				} else if (iFilteredKeyCode == AndroidVersionClass.getKeyCtrlRight()) {
					if (iActionSource == GUICOMMAND_KEYDOWN) {
						metaKeyState |= AndroidVersionClass.getMetaCtrlRightOn() | AndroidVersionClass.getMetaCtrlOn();
					} else {
						metaKeyState &= ~AndroidVersionClass.getMetaCtrlRightOn();
						if ((metaKeyState & AndroidVersionClass.getMetaCtrlLeftOn()) == 0)
							metaKeyState &= ~AndroidVersionClass.getMetaCtrlOn();
					}
					iCommand = VK_CONTROL;
					iKeyCode = 0;
				} else if (iFilteredKeyCode == AndroidVersionClass.getKeyForwardDel()) {
					iCommand = VK_DELETE;
					iKeyCode = 0;
				} else if (iFilteredKeyCode == AndroidVersionClass.getKeyPageUp()) {
					iCommand = VK_PRIOR;
					iKeyCode = 0;
				} else if (iFilteredKeyCode == AndroidVersionClass.getKeyPageDown()) {
					iCommand = VK_NEXT;
					iKeyCode = 0;
				} else if (iFilteredKeyCode == AndroidVersionClass.getKeyMoveHome()) {
					iCommand = VK_HOME;
					iKeyCode = 0;
				} else if (iFilteredKeyCode == AndroidVersionClass.getKeyMoveEnd()) {
					iCommand = VK_END;
					iKeyCode = 0;
				} else {
					switch (iFilteredKeyCode) {
					case KeyEvent.KEYCODE_BACK:
						iCommand = VK_ESCAPE;
						iKeyCode = VK_ESCAPE;
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						iCommand = VK_UP;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						iCommand = VK_DOWN;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						iCommand = VK_LEFT;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						iCommand = VK_RIGHT;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_ALT_LEFT:
					case KeyEvent.KEYCODE_ALT_RIGHT:
					case KeyEvent.KEYCODE_SHIFT_LEFT:
					case KeyEvent.KEYCODE_SHIFT_RIGHT:
					case KeyEvent.KEYCODE_SYM:
						// Modifier keys update metaKeyState and send VK_MENU for alt, VK_SHIFT for
						// shift and command 0 for sym; the character is always 0. The shared alt
						// or shift bit is cleared only when neither side is still down.
						if (iActionSource == GUICOMMAND_KEYDOWN) {
							switch (iKeyCode) {
							case KeyEvent.KEYCODE_ALT_LEFT:
								metaKeyState |= KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_ON;
								iCommand = VK_MENU;
								break;
							case KeyEvent.KEYCODE_ALT_RIGHT:
								metaKeyState |= KeyEvent.META_ALT_RIGHT_ON | KeyEvent.META_ALT_ON;
								iCommand = VK_MENU;
								break;
							case KeyEvent.KEYCODE_SHIFT_LEFT:
								metaKeyState |= KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_ON;
								iCommand = VK_SHIFT;
								break;
							case KeyEvent.KEYCODE_SHIFT_RIGHT:
								metaKeyState |= KeyEvent.META_SHIFT_RIGHT_ON | KeyEvent.META_SHIFT_ON;
								iCommand = VK_SHIFT;
								break;
							case KeyEvent.KEYCODE_SYM:
								metaKeyState |= KeyEvent.META_SYM_ON;
								iCommand = 0;
								break;
							default:
								iCommand = 0;
								break;
							}
						} else {
							switch (iKeyCode) {
							case KeyEvent.KEYCODE_ALT_LEFT:
								metaKeyState &= ~KeyEvent.META_ALT_LEFT_ON;
								if ((metaKeyState & KeyEvent.META_ALT_RIGHT_ON) == 0)
									metaKeyState &= ~KeyEvent.META_ALT_ON;
								iCommand = VK_MENU;
								break;
							case KeyEvent.KEYCODE_ALT_RIGHT:
								metaKeyState &= ~KeyEvent.META_ALT_RIGHT_ON;
								if ((metaKeyState & KeyEvent.META_ALT_LEFT_ON) == 0)
									metaKeyState &= ~KeyEvent.META_ALT_ON;
								iCommand = VK_MENU;
								break;
							case KeyEvent.KEYCODE_SHIFT_LEFT:
								metaKeyState &= ~KeyEvent.META_SHIFT_LEFT_ON;
								if ((metaKeyState & KeyEvent.META_SHIFT_RIGHT_ON) == 0)
									metaKeyState &= ~KeyEvent.META_SHIFT_ON;
								iCommand = VK_SHIFT;
								break;
							case KeyEvent.KEYCODE_SHIFT_RIGHT:
								metaKeyState &= ~KeyEvent.META_SHIFT_RIGHT_ON;
								if ((metaKeyState & KeyEvent.META_SHIFT_LEFT_ON) == 0)
									metaKeyState &= ~KeyEvent.META_SHIFT_ON;
								iCommand = VK_SHIFT;
								break;
							case KeyEvent.KEYCODE_SYM:
								metaKeyState &= ~KeyEvent.META_SYM_ON;
								iCommand = 0;
								break;
							default:
								iCommand = 0;
								break;
							}
						}
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_TAB:
						iCommand = VK_TAB;
						iKeyCode = VK_TAB;
						break;
					case KeyEvent.KEYCODE_ENTER:
						iCommand = VK_RETURN;
						iKeyCode = VK_RETURN;
						break;
					case KeyEvent.KEYCODE_DEL:
						iCommand = VK_BACK;
						iKeyCode = VK_BACK;
						break;
					case KeyEvent.KEYCODE_F1:
						iCommand = VK_F1;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F2:
						iCommand = VK_F2;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F3:
						iCommand = VK_F3;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F4:
						iCommand = VK_F4;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F5:
						iCommand = VK_F5;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F6:
						iCommand = VK_F6;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F7:
						iCommand = VK_F7;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F8:
						iCommand = VK_F8;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F9:
						iCommand = VK_F9;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F10:
						iCommand = VK_F10;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F11:
						iCommand = VK_F11;
						iKeyCode = 0;
						break;
					case KeyEvent.KEYCODE_F12:
						iCommand = VK_F12;
						iKeyCode = 0;
						break;
					default:
						// The character comes from the event, with metaKeyState merged into its
						// meta state. For build type 1 and an event not from the system, iKeyCode
						// keeps its incoming value instead. Example: 'a' gives character 97 and
						// command 65.
						if (buildType != BUILDTYPE_HANSPREE_CHINESE_ORIGINAL || (kevKeys.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) != 0) {
							iKeyCode = kevKeys.getUnicodeChar(metaKeyState | kevKeys.getMetaState());
						}
						AndroidVersionClass.debugLog(false, 2, "UniChar: " + iKeyCode);
						iCommand = GetKeyCodeFromUniCode(iKeyCode);
						break;
					}
				}

				// From here on kevKeys must be non-null. Only the menu path above works without an
				// event, and that is the path onSearchRequested takes.
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
				AndroidVersionClass.debugLog(false, 2, "OnKeyKernel-Send: " + iCommand + " ; " + iKeyCode);

				// The shift bit is also set while FrameGarleRaClass.forceRedraw is true.
				int nPack = (!kevKeys.isShiftPressed() && (metaKeyState & KeyEvent.META_SHIFT_ON) == 0 && !FrameGarleRaClass.forceRedraw) ? 0 : VKS;

				if (kevKeys.isAltPressed() || (metaKeyState & KeyEvent.META_ALT_ON) != 0)
					nPack |= VKA;

				// Control counts only with a hardware keyboard; sym also sets VKC.
				if ((AndroidVersionClass.isCtrlPressed() || (metaKeyState & AndroidVersionClass.getMetaCtrlOn()) != 0) && AppUtils.hasHardKeyboard()) {
					nPack |= VKC;
				}

				if (kevKeys.isSymPressed() || (metaKeyState & KeyEvent.META_SYM_ON) != 0)
					nPack |= VKC;

				if (FrameGarleRaClass.frameCounter > 0) {
					nPack |= VKIME;
				}

				// The packet holds action, command, modifier bits, character, and repeat count +
				// 1. A first press of 'a' gives 4, 65, 0, 97, 1 when no modifier or IME bit is
				// set. With VKC set nothing is posted, though the lock is still taken and
				// released.
				if ((nPack & VKC) == 0) {
					byte[] data = new byte[4 + 4 + 4 + 4 + 4];
					putDword(data, 0, iActionSource);
					putDword(data, 0 + 1 * 4, iCommand);
					putDword(data, 0 + 2 * 4, nPack);
					putDword(data, 0 + 3 * 4, iKeyCode);
					putDword(data, 0 + 4 * 4, kevKeys.getRepeatCount() + 1);

					waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
					libIO(INCOMMAND_INSTREAM_PUTCOMMAND, data.length, data);
				}
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);

				// Flag 2 is cleared on the next back event, and that event is reported as handled
				// only if it is a key up. Any other nonzero flag reports the key as handled.
				if (iCommand == VK_ESCAPE) {
					if (consumeBackKeyFlag == 2) {
						consumeBackKeyFlag = 0;
						if (iActionSource == GUICOMMAND_KEYUP)
							return true;
					}

					if (consumeBackKeyFlag != 0)
						returnValue = true;
				}
			}
		}

		return returnValue;
	}

	/**
	 * Writes value little-endian, low byte first; unsigned shifts carry the sign into the top
	 * byte. Example: 10000 gives 16, 39, 0, 0, and -1 gives four bytes of -1. location + 3 must be
	 * inside the array.
	 */
	public static void putDword(byte[] data, int location, int value) {
		data[location] = (byte) value;
		location++;
		data[location] = (byte) (value >>> 8);
		location++;
		data[location] = (byte) (value >>> 16);
		location++;
		data[location] = (byte) (value >>> 24);
	}

	/**
	 * Restores cloud credentials saved by writeKeyToken or writeLoginInfo. The stored list holds
	 * the fields followed by a timestamp, so the timestamp sits at index 2 for Dropbox (two keys)
	 * and at index 4 for Evernote (token, two URLs, user id). A list of the wrong size returns
	 * early, and a timestamp that does not parse shows a debug toast.
	 */
	public static void readKeyToken(CloudService cloudType) {
		String TOKEN;
		int period = 2;
		String[] loopTokens = { null };
		switch (cloudType) {
		case DROPBOX: {
			TOKEN = DROPBOXTOKEN;
		}
		break;

		case EVERNOTE: {
			TOKEN = EVERNOTETOKEN;
			period = 4;
		}
		break;

		default:
			return;
		}

		long lastTime = 0;

		// loopTokens holds one null entry, so this loop runs once and passes null to
		// loadPrefBytes. lastTime starts at 0, so any positive timestamp is accepted.
		for (int i = 0; i < loopTokens.length; i++) {
			StringList Tokens = new StringList(CommandHandler.loadPrefBytes(loopTokens[i], TOKEN), (byte) 0);

			if (Tokens.size() == 0)
				continue;

			try {
				long currentTime = Long.parseLong(Tokens.getString(period));

				if (currentTime > lastTime) {
					switch (cloudType) {
					case DROPBOX: {
						if (Tokens.size() == 3) {
							mDropboxUkey = Tokens.getString(0);
							mDropboxSkey = Tokens.getString(1);
						} else
							return;
					}
					break;

					case EVERNOTE: {
						if (Tokens.size() == 5) {
							mEvernoteAuthToken = Tokens.getString(0);
							mEvernoteNoteStoreUrl = Tokens.getString(1);
							mEvernoteWebApiUrlPrefix = Tokens.getString(2);
							mEvernoteUserId = (int) Long.parseLong(Tokens.getString(3));
						} else
							return;
					}
					break;

					default:
						break;
					}

					lastTime = currentTime;
				}
			} catch (NumberFormatException e) {
				AppUtils.showDebugToast(e.getMessage());
			}
		}

		// The Dropbox keys default to empty strings when nothing was loaded; the early returns
		// above skip this step.
		if (mDropboxUkey == null) {
			mDropboxSkey = "";
			mDropboxUkey = "";
		}
	}

	/**
	 * Copies source into cacheDir under fileName in 1 KB chunks, creating cacheDir one level deep
	 * if it is missing. The copy is then offered through a share chooser, with the file name as
	 * subject and a file Uri as the stream. Copy errors are only printed.
	 */
	public static void sendDocument(File source, File cacheDir, String fileName) {
		if (!source.exists()) {
			AppUtils.showMessage("file not found");
			return;
		}

		try {
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}

			File newFile = new File(cacheDir, fileName);
			FileOutputStream out = new FileOutputStream(newFile);
			FileInputStream in = new FileInputStream(source);

			try {
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = in.read(b)) > 0) {
					out.write(b, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}

			if (newFile.exists()) {
				Intent mailto = new Intent();
				mailto.setAction(Intent.ACTION_SEND);
				mailto.putExtra(Intent.EXTRA_SUBJECT, newFile.getName());
				mailto.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
				mailto.setType("application/*");
				thisClass.startActivity(Intent.createChooser(mailto, newFile.getName()));
			} else {
				AppUtils.showMessage("failed to save file.");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches to the dialog frame and inflates layoutId into it. Because a root is given,
	 * LayoutInflater returns the container itself.
	 */
	private View showDialogFullScreen(int layoutId) {
		showFrame(FrameType.DIALOG_FRAME);

		ViewGroup dialogContainer = (ViewGroup) findViewById(ViewIds.dialogFrame);
		return LayoutInflater.from(this).inflate(layoutId, dialogContainer);
	}

	/**
	 * Shows one frame, hides the other, and informs onWindowFocusChangedKernel. The dialog frame
	 * counts as lost focus, so the caret blink is held and key events stop reaching the engine.
	 */
	private void showFrame(FrameType type) {
		View mainFrame = findViewById(ViewIds.mainFrame);
		View dialogFrame = findViewById(ViewIds.dialogFrame);
		switch (type) {
		case DIALOG_FRAME:
			mainFrame.setVisibility(View.GONE);
			dialogFrame.setVisibility(View.VISIBLE);
			mCurrentFrame = FrameType.DIALOG_FRAME;
			onWindowFocusChangedKernel(false);
			break;
		default:
			mainFrame.setVisibility(View.VISIBLE);
			dialogFrame.setVisibility(View.GONE);
			mCurrentFrame = FrameType.MAIN_FRAME;
			onWindowFocusChangedKernel(true);
			break;
		}
	}

	/**
	 * Registers a FileManagerReceiver for storage mount, unmount, eject, removal and sharing, plus
	 * three UDISK actions. Media broadcasts carry a file: data Uri, which is why the filter adds
	 * that scheme. stopWatchingExternalStorage undoes the registration.
	 */
	private void startWatchingExternalStorage() {
		mExternalStorageReceiver = new FileManagerReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction("android.intent.action.UDISK_MOUNTED");
		filter.addAction("android.intent.action.UDISK_REMOVED");
		filter.addAction("android.intent.action.UDISK_UNMOUNTED");
		filter.addDataScheme("file");
		registerReceiver(mExternalStorageReceiver, filter);
	}

	public static void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			esStatus = 2;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			esStatus = 1;
		} else {
			esStatus = 0;
		}
	}

	/**
	 * Polls libIO with the given command and no data until it returns nonzero, then returns that
	 * value. There is no delay or timeout; callers use it with the lock status query right after
	 * setting a lock request.
	 */
	public static int waitForServerResponse(int bitMask, boolean bAlowedSleep) {
		boolean bInitial = MainGarleRaClass.allowSleep;
		int bReturn;

		do {
			bReturn = libIO(bitMask, 0, null);
		} while (bReturn == 0);

		return bReturn;
	}

	/**
	 * Stores the Dropbox keys and a millisecond timestamp as three entries, the layout
	 * readKeyToken expects. Other services are ignored.
	 */
	public static void writeKeyToken(CloudService cloudType, String mUkey, String mSkey) {
		switch (cloudType) {
		case DROPBOX: {
			mDropboxUkey = mUkey;
			mDropboxSkey = mSkey;

			StringList Tokens = new StringList();
			Tokens.add(mUkey);
			Tokens.add(mSkey);
			Tokens.add(String.valueOf(System.currentTimeMillis()));
			CommandHandler.savePrefBytes(null, DROPBOXTOKEN, Tokens.toBytes());
		}
		break;

		default:
			break;
		}
	}

	/**
	 * Sets the fields from a list of 2 entries (Dropbox) or 4 (Evernote). It then appends the
	 * current time to the caller's list and saves that list under the service's key. A wrong size
	 * or another service returns without saving. A non-numeric Evernote user id throws after the
	 * first three fields are set.
	 */
	public static void writeLoginInfo(CloudService cloudType, StringList Tokens) {
		String TOKEN;
		switch (cloudType) {
		case DROPBOX: {
			if (Tokens.size() == 2) {
				mDropboxUkey = Tokens.getString(0);
				mDropboxSkey = Tokens.getString(1);

				TOKEN = DROPBOXTOKEN;
			} else
				return;
		}
		break;

		case EVERNOTE: {
			if (Tokens.size() == 4) {
				mEvernoteAuthToken = Tokens.getString(0);
				mEvernoteNoteStoreUrl = Tokens.getString(1);
				mEvernoteWebApiUrlPrefix = Tokens.getString(2);
				mEvernoteUserId = (int) Long.parseLong(Tokens.getString(3));

				TOKEN = EVERNOTETOKEN;
			} else
				return;
		}
		break;

		default:
			return;
		}

		Tokens.add(String.valueOf(System.currentTimeMillis()));
		byte[] byUkey = Tokens.toBytes();
		CommandHandler.savePrefBytes(null, TOKEN, byUkey);
	}

	// Cuts the icon out of the icon sheet (32 icons per row)
	Bitmap GetIconFromId(int iconResID) {
		// The icon size comes from originX[0] and originY[0], and the grid step from
		// scaleSteps[0]. Example: id 137 is index 37, at column 37 & 31 = 5 and row 37 >> 5 = 1;
		// with step 24 the icon starts at 120, 24. Returns null when the sheet is not loaded, or
		// after ending the app on out of memory.
		Bitmap updateBitmap;
		if (frameView.bitmapPool.bitmaps[0] == null) {
			updateBitmap = null;
		} else {
			try {
				int iconWidth = frameView.bitmapPool.originX[0];
				int iconHeight = frameView.bitmapPool.originY[0];
				int iconIndex = iconResID - FI_OFFSET;
				int nIconX = (iconIndex & 0x1f) * frameView.bitmapPool.scaleSteps[0];
				int nIconY = (iconIndex >> 5) * frameView.bitmapPool.scaleSteps[0];
				int[] pixels = new int[iconWidth * iconHeight];
				frameView.bitmapPool.bitmaps[0].getPixels(pixels, 0, iconWidth, nIconX, nIconY, iconWidth, iconHeight);
				updateBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
				updateBitmap.setPixels(pixels, 0, iconWidth, 0, 0, iconWidth, iconHeight);
			} catch (OutOfMemoryError e) {
				endit(0, 0xFF21);
				updateBitmap = null;
			}
		}

		return updateBitmap;
	}

	/**
	 * Returns the launching document as a path with a one-character prefix: 0 for a file: Uri, and
	 * 1 for a content: Uri copied in 32 KB chunks into maildoc.dat in the app's files directory.
	 * Other schemes, a missing path, or an IOException give null.
	 */
	String GetOrPrepareStartUp(Intent intent) {
		String retPath = null;
		if (intent != null && intent.getScheme() != null && intent.getData() != null) {
			if (intent.getScheme().equals("file")) {
				if (intent.getData().getPath() != null) {
					retPath = "0" + intent.getData().getPath();
				}
			} else if (intent.getScheme().equals("content")) {
				try {
					InputStream is = getContentResolver().openInputStream(intent.getData());
					String extPath = getFilesDir().getAbsolutePath();
					if (!extPath.endsWith("/")) {
						extPath = extPath + "/";
					}
					String dataPath = extPath + "maildoc.dat";

					FileOutputStream fout = new FileOutputStream(dataPath);

					try {
						byte buffer[] = new byte[32768];
						while (true) {
							int count = is.read(buffer);
							if (count == -1) {
								break;
							}
							fout.write(buffer, 0, count);
						}
					} finally {
						fout.close();
						is.close();
					}
					retPath = "1" + dataPath;
				} catch (IOException e) {
					retPath = null;
				}
			}
		}
		return retPath;
	}

	/**
	 * Call at the creation of the main activity.
	 */
	void InitAndroidOsVersion() {
		String RelString = Build.VERSION.RELEASE;
		String majorPart;
		String minorPart;
		String microPart;

		int dotIdx = RelString.indexOf('.');
		if (dotIdx != -1) {
			majorPart = RelString.substring(0, dotIdx);
			String restPart = RelString.substring(dotIdx + 1);
			int dotIdx2 = restPart.indexOf('.');
			if (dotIdx2 != -1) {
				minorPart = restPart.substring(0, dotIdx2);
				microPart = restPart.substring(dotIdx2 + 1);
				int dotIdx3 = microPart.indexOf('.');
				if (dotIdx3 != -1) {
					microPart = microPart.substring(0, dotIdx3);
				}
			} else {
				minorPart = restPart;
				microPart = "0";
			}
		} else {
			microPart = "0";
			majorPart = RelString;
			minorPart = "0";
		}

		int major = 0;
		try {
			int parsed = Integer.parseInt(majorPart);
			major = parsed > 99 ? 99 : parsed;
		} catch (NumberFormatException e) {
		}

		int minor = 0;
		try {
			int parsed = Integer.parseInt(minorPart);
			minor = parsed > 99 ? 99 : parsed;
		} catch (NumberFormatException e) {
		}

		int micro = 99;
		try {
			int parsed = Integer.parseInt(microPart);
			if (parsed <= 99)
				micro = parsed;
		} catch (NumberFormatException e) {
			micro = 0;
		}

		androidOsVersion = major * 100 * 100 + minor * 100 + micro;
	}

	/**
	 * Builds menu items from engine data, where dword 0 is the entry count. Each entry has 20
	 * header bytes followed by its UTF-16LE label; a 4-character label takes 8 bytes, so that
	 * entry uses 28 and the next one starts 28 bytes on. The item id is the entry index, which
	 * MenuSelect uses to look up menuCmd and menuSub.
	 */
	public void MakeMenuFromData(boolean bContextStyle, byte[] data, Menu Menu) {
		menuEntries = getDword(data, 0);

		menuCmd = new int[menuEntries];
		menuSub = new int[menuEntries];

		// Entry layout: command, submenu, (unused), flags, label length, label
		int idx = 4;
		for (int i = 0; i < menuEntries; i++) {
			menuCmd[i] = getDword(data, idx);
			menuSub[i] = getDword(data, idx + 4);

			int labelLen = getDword(data, idx + 16);

			try {
				byte labelBuffer[] = new byte[labelLen];
				System.arraycopy(data, idx + 20, labelBuffer, 0, labelLen);
				String label = new String(labelBuffer, "UTF-16LE");

				if (!bContextStyle && menuSub[i] != 0)
					label = label + SUBMENUENTRYMARK;
				MenuItem mItem = Menu.add(0, i, 0, label);

				int flags = getDword(data, idx + 12);
				if ((flags & DWMF_CHECKED) != 0 && (flags & DWMF_HASCHECKBOX) != 0) {
					mItem.setCheckable(true);
					mItem.setChecked(true);
				} else if ((flags & DWMF_HASCHECKBOX) != 0) {
					mItem.setCheckable(true);
				}

				idx = idx + labelLen + 20;
			} catch (UnsupportedEncodingException uniEx) {
				// On a decoding failure the app ends with code 33 and the loop stops; items
				// already added stay.
				endit(0, 33);
				i = menuEntries; // ends the loop
			}
		}

		openSubMenu = false;
	}

	/**
	 * Called when a menu closes. While a submenu is being opened nothing changes; otherwise an
	 * open popup is answered with 0 and the menu state is reset.
	 */
	public void MenuClosedKernel(Menu menu) {
		if (!openSubMenu) {
			if (menuRunType == 3 || menuRunType == 4)
				RespondFromPopup(INCOMMAND_AUI_POPUPMENUCHOICE, 0, false, true);
			actMenuIndex = 0;
			actMenu = 0;
			actMenuCallerName = null;
			menuRunType = 0;
			menuFlags = 0;
		}
	}

	/**
	 * Handles a chosen item; ids at or beyond menuEntries are not from these menus and return
	 * false. A submenu entry records its id, its command and its label without the marker, then
	 * closes the current menu; openSubMenu keeps the close callback from clearing that state. A
	 * command entry answers a popup, or otherwise posts GUICOMMAND_AUI_EXECUTE_COMMAND with the
	 * command id, and then resets the menu state.
	 */
	public boolean MenuSelect(MenuItem item) {
		boolean ReturnValue = true;
		int item_index = item.getItemId();
		if (item_index < menuEntries) {
			if (menuSub[item_index] != 0) {
				openSubMenu = true;
				actMenu = menuSub[item_index];
				actMenuIndex = menuCmd[item_index];
				actMenuCallerName = item.getTitle().toString();
				if (actMenuCallerName.endsWith(SUBMENUENTRYMARK)) {
					actMenuCallerName = actMenuCallerName.substring(0, actMenuCallerName.length() - SUBMENUENTRYMARK.length());
				}
				if (menuRunType == 1)
					closeOptionsMenu();
				else
					closeContextMenu();
			} else {
				if (menuRunType == 3 || menuRunType == 4) {
					RespondFromPopup(INCOMMAND_AUI_POPUPMENUCHOICE, menuCmd[item_index], false, true);
				} else {
					libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);

					byte[] data = new byte[1 * 4 + 4];
					putDword(data, 0, GUICOMMAND_AUI_EXECUTE_COMMAND);
					putDword(data, 0 + 1 * 4, menuCmd[item_index]);

					waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
					libIO(INCOMMAND_INSTREAM_PUTCOMMAND, data.length, data);

					libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
				}
				openSubMenu = false;
				actMenuIndex = 0;
				actMenu = 0;
				actMenuCallerName = null;
				menuRunType = 0;
				menuFlags = 0;
			}
		} else
			ReturnValue = false;

		return ReturnValue;
	}

	/**
	 * Fetches the menu named by actMenu and actMenuIndex in two calls under one lock. The header
	 * call returns the data size; a size below 4 means there is no menu, so the menu is closed.
	 * Otherwise the data call fills a buffer of that size, with actMenu in dword 0. A null caller
	 * name builds context-style items without the submenu marker.
	 */
	public void PrepareMenu(Menu menu) {
		menu.clear();

		libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
		waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);

		byte[] data = new byte[4 + 4];
		putDword(data, 0, actMenu);
		putDword(data, 4, actMenuIndex);

		int dataLength = libIO(INCOMMAND_AUI_MENU_GETHEADER, data.length, data);
		if (dataLength < 4) {
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
			openSubMenu = false;
			MenuClosedKernel(null);
		} else {
			data = new byte[dataLength];
			putDword(data, 0, actMenu);

			libIO(INCOMMAND_AUI_MENU_GETDATA, data.length, data);

			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);

			MakeMenuFromData(actMenuCallerName != null ? false : true, data, menu);
		}
	}

	/**
	 * Searches the app's private files directory listing linearly for an exact name.
	 */
	boolean ProgramDirFileExists(String fileName) {
		boolean returnValue = false;

		String[] contextArray = fileList();
		for (String entry : contextArray) {
			if (entry.equals(fileName)) {
				returnValue = true;
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Copies a packaged asset, stored under its name plus .mp3, through the engine when no file of
	 * that name is in the private files directory yet. The engine opens the target, receives 32 KB
	 * chunks, and then closes it. If opening returns 0, nothing is copied. On an IOException the
	 * partial file is deleted and the app ends with code 5.
	 */
	void UnpackResources(String targetResource) {
		if (!ProgramDirFileExists(targetResource)) {
			AssetManager assetManager = getAssets();

			if (libIO(INCOMMAND_DATA_RESOURCECOPY_OPEN, targetResource.length(), targetResource.getBytes()) != 0) {
				try {
					byte dataBuffer[] = new byte[32768];
					InputStream in = assetManager.open(targetResource + ".mp3");

					int actRead;
					do {
						actRead = in.read(dataBuffer);
						if (actRead > 0)
							libIO(INCOMMAND_DATA_RESOURCECOPY_WRITE, actRead, dataBuffer);
					} while (actRead > 0);
					libIO(INCOMMAND_DATA_RESOURCECOPY_CLOSE, 0, null);
					in.close();
				} catch (IOException e) {
					String sharedPrefs = thisClass.getFilesDir().getAbsolutePath();
					if (!sharedPrefs.endsWith("/")) {
						sharedPrefs = sharedPrefs + "/";
					}
					new File(sharedPrefs + targetResource).delete();
					endit(0, 5);
				}
			}
		}
	}

	/**
	 * Answers the engine's file request and returns to the main frame. A null userResponse sends
	 * an empty reply. Otherwise IME communication is switched off, the engine is told to reset its
	 * IME state, and six strings are sent: response code, response, then attr1 to attr4. The
	 * dialog views are then removed and the chooser's title restored to mMainTitle.
	 */
	public void closeFileDialog(String userResponse, int responseCode, String attr1, String attr2, String attr3, String attr4) {
		if (userResponse == null) {
			libIO(INCOMMAND_DATA_ASSETS_PASS, 0, null);
		} else {
			bImeCommunicationDisabled = true;

			libIO(INCOMMAND_RESET_IME_IN_MAIN, 0, null);

			StringList rootPaths = new StringList();
			rootPaths.add(String.valueOf(responseCode));
			rootPaths.add(userResponse);
			rootPaths.add(attr1);
			rootPaths.add(attr2);
			rootPaths.add(attr3);
			rootPaths.add(attr4);
			byte data[] = rootPaths.toBytes();
			libIO(INCOMMAND_DATA_ASSETS_PASS, data.length, data);
		}
		ViewGroup dialogContainer = (ViewGroup) findViewById(ViewIds.dialogFrame);
		dialogContainer.removeAllViews();
		if (mFileManager != null) {
			mFileManager.setTitleText(mMainTitle);
		}
		showMainFrame();
	}

	/**
	 * Builds a FileChooser on the dialog frame without showing that frame, then opens the target's
	 * name in the cloud source that owns currentPath. rootPaths must not be empty.
	 */
	public void downloadFileCloud(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, int responseCode) {
		AppUtils.showDebugToast("download all cloud direct");
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, targetPath, "", sdCardPaths, responseCode, rootPaths, false);
		FileSource source = mFileManager.getRootFor(currentPath);
		File ftarget = new File(targetPath);
		String name = ftarget.getName();
		source.open(currentPath, FileChooser.ITEM_DIR, name);
	}

	/**
	 * Same setup as downloadFileCloud; the transfer goes through openDropboxFile.
	 */
	public void downloadFileDirect(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, int responseCode) {
		AppUtils.showDebugToast("download direct");
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, targetPath, "", sdCardPaths, responseCode, rootPaths, false);
		mFileManager.openDropboxFile(currentPath, targetPath);
	}

	/**
	 * Same setup as downloadFileCloud; the transfer goes through reopenFromEvernote.
	 */
	public void downloadFileDirectEverNote(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, int responseCode) {
		AppUtils.showDebugToast("download evernote direct");
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, targetPath, "", sdCardPaths, responseCode, rootPaths, false);

		mFileManager.reopenFromEvernote(currentPath, targetPath);
	}

	/**
	 * Same setup as downloadFileCloud; the transfer goes through downloadFromGoogle.
	 */
	public void downloadFileDirectGoogle(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, int responseCode) {
		AppUtils.showDebugToast("download Google direct");
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, targetPath, "", sdCardPaths, responseCode, rootPaths, false);

		mFileManager.downloadFromGoogle(currentPath, targetPath);
	}

	/**
	 * Relative path of the configuration file. For example, appNameShort tm with appVersion 5
	 * gives config/tm5config.ini; with the field defaults it is config/not set-1config.ini.
	 */
	public String getConfigDirectory() {
		String cfgPath = "config/" + appNameShort + appVersion + "config.ini";
		return cfgPath;
	}

	public FrameType getCurrentFrame() {
		return mCurrentFrame;
	}

	/**
	 * Resolves a media Uri to a file path through the DATA column of the first row. Returns null
	 * when the query returns no cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String path = null;
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	public boolean isInMainFrame() {
		return mCurrentFrame == FrameType.MAIN_FRAME;
	}

	/**
	 * Receives the result of the image request started by insertPicture. A usable path is kept in
	 * mResponsePath and delivered by onWindowFocusChanged once the activity has focus again.
	 * Gallery and content results without a path, and any cancelled request other than the camera,
	 * answer the engine with an empty reply. The camera path is kept even when the result is not
	 * OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 15) {
				String path = getPath(data.getData());
				if (path != null) {
					File imageFile = new File(path);
					AppUtils.showDebugToast("file.canRead() = " + imageFile.canRead());
					mResponsePath = imageFile.getAbsolutePath();
				} else {
					closeFileDialog(null, 0, null, null, null, null);
				}
			} else if (requestCode == 17) {
				String path = data.getData().getPath();
				if (path != null) {
					AppUtils.showDebugToast("fileManagerString = " + path);
					mResponsePath = path;
				} else {
					closeFileDialog(null, 0, null, null, null, null);
				}
			} else if (requestCode == 16) {
				mResponsePath = mCurrentCamaraImage;
			}
		} else {
			if (requestCode == 16) {
				mResponsePath = mCurrentCamaraImage;
			} else {
				closeFileDialog(null, 0, null, null, null, null);
			}
		}
	}

	/**
	 * Runs one message pass, with argument true, right after the configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		smIdle.processMessages(true);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return (MenuSelect(item));
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		MenuClosedKernel(menu);
		super.onContextMenuClosed(menu);
	}

	/**
	 * Sets up the single live instance. If thisClass is already set, the running instance is
	 * paused and ended instead, and this one builds nothing. Otherwise the order matters: the
	 * native library loads before any libIO call, and PrepareTitleBar sets the content view before
	 * any view is looked up. frameView's parent must be the gesture overlay, and the main-loop
	 * refresher first runs 10 ms later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (thisClass != null) {
			if (!terminated) {
				PauseKernel(false);
				endit(0, 0);
			}
		} else {
			appStartTime = SystemClock.uptimeMillis();
			thisClass = this;

			AndroidVersionClass.debugLog(true, 1, "JavaDebugStartFromTheBeginning");

			System.loadLibrary(APPLIB);
			terminated = false;
			crashed = false;
			paused = false;
			stripBarMain = null;
			buildType = BUILDTYPE_HANSPREE_STANDARD;

			InitAndroidOsVersion();

			guiClass = new DialogHelper();

			PrepareTitleBar();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					DialogHelper.hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
				} catch (Exception e) {
				}
			}

			openGlLayer = (OpenGlLayerClass) findViewById(ViewIds.openGlLayer);
			frameView = (FrameGarleRaClass) findViewById(ViewIds.frameView);

			PrepareStripBar();

			frameView.setOnTouchListener(this);
			FrameGarleRaClass.gestureOverlay = (GestureOverlayView) frameView.getParent();
			FrameGarleRaClass.gestureOverlay.addOnGesturePerformedListener(this);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				frameView.setOnGenericMotionListener(new MotionEventForwarder(this, this));

			frameView.setFocusableInTouchMode(true);
			frameView.setLongClickable(false);
			fullScreenFixView = findViewById(ViewIds.fullScreenFixView);

			smIdle = new CommandHandler();

			mainLoopHandler = new Handler();
			JavaRefreshRun = new MainLoopRefresher(this, (byte) 0);
			mainLoopHandler.postDelayed(JavaRefreshRun, JAVA_REFRESH);

			FrameGarleRaClass.prepareResources();
			FrameGarleRaClass.preparePaints();
			FrameGarleRaClass.prepareBuffers();
			FrameGarleRaClass.prepareMetrics();
			FrameGarleRaClass.updateGestureOverlay();
			FrameGarleRaClass.prepareInput();

			frameView.setOnKeyListener(this);

			clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			storeRestorePicData = new int[2][];
			storeRestorePicSize = new int[2];

			// The launching intent's document is kept for later; onNewIntent passes later
			// documents directly.
			startUpFile = GetOrPrepareStartUp(this.getIntent());

			DiskCleanUp();
			readKeyToken(CloudService.DROPBOX);
			readKeyToken(CloudService.EVERNOTE);
			startWatchingExternalStorage();
		}
	}

	/**
	 * Popup data builds a popup menu for run types 3 and 4, titled according to bit 0x01 of
	 * menuFlags, and is dropped whatever the run type. Without popup data, the menu named by
	 * actMenu is fetched and titled with its caller name.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (popMenuData != null) {
			if (menuRunType == 3 || menuRunType == 4) {
				MakeMenuFromData(false, popMenuData, menu);
				menu.setHeaderTitle((menuFlags & 0x01) != 0 ? DialogHelper.popupTitleSelection : DialogHelper.popupTitle);
			}
			popMenuData = null;

		} else {
			PrepareMenu(menu);
			menu.setHeaderTitle(actMenuCallerName);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Create a specified Dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return guiClass.createDialog(id);
	}

	/**
	 * A destroy that is not a finish ends the app with 65520, which endit treats as out of memory.
	 * The process is then stopped with System.exit.
	 */
	@Override
	protected void onDestroy() {
		if (DialogHelper.licenseClient != null)
			DialogHelper.licenseClient.onDestroy();
		if (!isFinishing()) {
			endit(0, 65520);
		}

		super.onDestroy();
		System.exit(0);
	}

	/**
	 * Turns vertical wheel scrolling into a GUICOMMAND_MOUSEWHEEL packet at the pointer position
	 * relative to the document. The delta is the axis value times 100, so 1.0 gives 100 and -0.5
	 * gives -50. Other actions return false so normal handling continues.
	 */
	public boolean onGenericMotion(View v, MotionEvent event) {
		boolean returnType = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_SCROLL: {
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);

			byte mousePos[] = new byte[4 * 4];
			putDword(mousePos, 0, GUICOMMAND_MOUSEWHEEL);
			int deltaValue = (int) (event.getAxisValue(MotionEvent.AXIS_VSCROLL) * 100);
			putDword(mousePos, 1 * 4, (int) event.getX() - FrameGarleRaClass.offsetX);
			putDword(mousePos, 2 * 4, (int) event.getY() - FrameGarleRaClass.offsetY);
			putDword(mousePos, 3 * 4, deltaValue);

			waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
			libIO(INCOMMAND_INSTREAM_PUTCOMMAND, mousePos.length, mousePos);
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
		}
		break;

		default:
			returnType = false;
			break;
		}

		return returnType;
	}

	/**
	 * Swipes act only while onTouch has switched to gesture mode.
	 */
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		if (mdownGestureMode)
			FrameGarleRaClass.handleGesture();
	}

	/**
	 * A real key down clears the matching EMULATED flag, so onKeyUp knows this down arrived.
	 * Always returns false so the event continues to onKeyDown.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				wasKeyDownFixes &= ~WASKEYDOWNDFIXES_LEFTFLAG_EMULATED;
			else if (keyCode == KeyEvent.KEYCODE_DEL)
				wasKeyDownFixes &= ~WASKEYDOWNDFIXES_BKSPFLAG_EMULATED;
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				wasKeyDownFixes &= ~WASKEYDOWNDFIXES_RIGHTFLAG_EMULATED;
		}

		return false;
	}

	/**
	 * Records which key downs arrived for onKeyUp, handles back itself, forwards keys to
	 * onKeyKernel, and consumes tab while frameView has focus.
	 */
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent kevKeys) {
		AndroidVersionClass.debugLog(false, 2, "OnKeyDown: " + iKeyCode + " [66 ; 67]");

		if (iKeyCode == KeyEvent.KEYCODE_ENTER) {
			wasKeyDownFixes |= WASKEYDOWNDFIXES_ENTERFLAG;
		}

		if (iKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			wasKeyDownFixes |= WASKEYDOWNDFIXES_LEFTFLAG;
		} else if (iKeyCode == KeyEvent.KEYCODE_DEL) {
			wasKeyDownFixes |= WASKEYDOWNDFIXES_BKSPFLAG;
		} else if (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			wasKeyDownFixes |= WASKEYDOWNDFIXES_RIGHTFLAG;
		} else if (iKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
			wasKeyDownFixes |= WASKEYDOWNDFIXES_UPFLAG;
		} else if (iKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			wasKeyDownFixes |= WASKEYDOWNDFIXES_DOWNFLAG;
		}

		// Back closes, in this order: the password form or the file dialog, the strip menu, then
		// the document through a close gesture. consumeBackKeyFlag 1 skips the close gesture and
		// lets the key reach onKeyKernel.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {

			if (consumeBackKeyFlag != 1)
				consumeBackKeyFlag = 0;

			if (findViewById(ViewIds.dialogFrame).getVisibility() == View.VISIBLE) {
				if (mFileManager != null && mFileManager.hidePasswordFormIfVisible()) {
					return true;
				}
				closeFileDialog(null, 0, null, null, null, null);
				return true;
			}
			if (stripMenu.isShown()) {
				stripMenu.setMenuVisible(false);
				return true;
			}
			if (consumeBackKeyFlag != 1) {
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
				waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
				// First back press shows a hint, a second one within the interval passes on
				if (DialogHelper.toast != null) {
					// For an unmodified document, a back press at least 3500 ms after the last
					// hint shows only the hint, releasing the lock before returning. A press while
					// the hint shows, or sooner than 3500 ms, cancels it and closes. A modified
					// document closes at once.
					if (!DialogHelper.toast.getView().isShown()) {
						if (SystemClock.uptimeMillis() - DialogHelper.timestamp >= 3500) {
							if (libIO(INCOMMAND_QUERY_DOCUMENT_MODIFIED, 0, null) == 0) {
								DialogHelper.toast.show();
								DialogHelper.timestamp = SystemClock.uptimeMillis();
								libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
								return true;
							}
						} else {
							DialogHelper.toast.cancel();
						}
					} else {
						DialogHelper.toast.cancel();
					}
				}

				byte data[] = new byte[4];
				putDword(data, 0, GUICOMMAND_GESTURE_CLOSE);
				libIO(INCOMMAND_INSTREAM_PUTCOMMAND, 4, data);
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
				return true;
			}
		}

		// While the IME holds non-empty composing text, only back, enter and the arrows go to
		// onKeyKernel; other keys stay with the IME and default handling.
		if (BaseInputConnection.getComposingSpanStart(frameView.currentEditable()) >= 0 && frameView.currentEditable().toString().compareTo("") != 0) {
			switch (iKeyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (onKeyKernel(GUICOMMAND_KEYDOWN, iKeyCode, kevKeys, false))
					return true;
			}
				break;
			default:
				break;
			}
		} else {
			if (onKeyKernel(GUICOMMAND_KEYDOWN, iKeyCode, kevKeys, false))
				return true;
		}
		// A shift-held down starts selection mode: SHIFTSELECTION is set, pending arrow keys are
		// dropped, and eventCode becomes 9.
		if (kevKeys.isShiftPressed()) {
			wasKeyDownFixes |= WASKEYDOWNDFIXES_SHIFTSELECTION;
			AndroidVersionClass.pendingArrowKeys = 0;
			AndroidVersionClass.eventCode = 9;
		}
		return ((iKeyCode == KeyEvent.KEYCODE_TAB) && frameView.hasFocus()) ? true : super.onKeyDown(iKeyCode, kevKeys);
	}

	/**
	 * Enter gets a replayed down whenever ENTERFLAG is clear. Left and right get one only when a
	 * pending arrow bit (1 for left, 2 for right) or shift selection is set and neither a real nor
	 * an emulated down was seen; delete also gets one when the editable is empty. Up and down with
	 * shift send the down straight to onKeyKernel. Each key's flags are cleared afterwards, and
	 * then the key up is posted.
	 */
	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent kevKeys) {
		// Releasing shift after a shift selection ends selection mode; eventCode is reset only
		// when frameView holds text.
		if ((wasKeyDownFixes & WASKEYDOWNDFIXES_SHIFTSELECTION) != 0 && kevKeys.isShiftPressed() == false) {
			wasKeyDownFixes &= ~WASKEYDOWNDFIXES_SHIFTSELECTION;
			if (frameView.length() != 0)
				AndroidVersionClass.eventCode = 0;
		}

		AndroidVersionClass.debugLog(false, 2, "OnKeyUp: " + iKeyCode + " [66 ; 67] + (" + wasKeyDownFixes + ")");

		// Emulates key downs that the keyboard did not deliver
		if (iKeyCode == KeyEvent.KEYCODE_ENTER) {
			if ((wasKeyDownFixes & WASKEYDOWNDFIXES_ENTERFLAG) == 0) {
				onKeyDown(iKeyCode, kevKeys);
			}

			wasKeyDownFixes &= ~WASKEYDOWNDFIXES_ENTERFLAG;
		}

		if (iKeyCode == KeyEvent.KEYCODE_ENTER) {
			frameView.enterReleased = true;
			frameView.enterPending = false;
		}

		if (iKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (((AndroidVersionClass.pendingArrowKeys & 1) != 0 || (wasKeyDownFixes & WASKEYDOWNDFIXES_SHIFTSELECTION) != 0) && ((wasKeyDownFixes & (WASKEYDOWNDFIXES_LEFTFLAG_EMULATED | WASKEYDOWNDFIXES_LEFTFLAG)) == 0)) {
				AndroidVersionClass.pendingArrowKeys &= ~1;
				onKeyDown(iKeyCode, kevKeys);
			}
			wasKeyDownFixes &= ~(WASKEYDOWNDFIXES_LEFTFLAG_EMULATED | WASKEYDOWNDFIXES_LEFTFLAG);
		} else if (iKeyCode == KeyEvent.KEYCODE_DEL) {
			if (((AndroidVersionClass.pendingArrowKeys & 1) != 0 || frameView.currentEditable().length() == 0) && ((wasKeyDownFixes & (WASKEYDOWNDFIXES_BKSPFLAG_EMULATED | WASKEYDOWNDFIXES_BKSPFLAG)) == 0)) {
				AndroidVersionClass.pendingArrowKeys &= ~1;
				onKeyDown(iKeyCode, kevKeys);
			}
			wasKeyDownFixes &= ~(WASKEYDOWNDFIXES_BKSPFLAG_EMULATED | WASKEYDOWNDFIXES_BKSPFLAG);
		} else if (iKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (((AndroidVersionClass.pendingArrowKeys & 2) != 0 || (wasKeyDownFixes & WASKEYDOWNDFIXES_SHIFTSELECTION) != 0) && ((wasKeyDownFixes & (WASKEYDOWNDFIXES_RIGHTFLAG_EMULATED | WASKEYDOWNDFIXES_RIGHTFLAG)) == 0)) {
				AndroidVersionClass.pendingArrowKeys &= ~2;
				onKeyDown(iKeyCode, kevKeys);
			}

			wasKeyDownFixes &= ~(WASKEYDOWNDFIXES_RIGHTFLAG_EMULATED | WASKEYDOWNDFIXES_RIGHTFLAG);
		}

		if (iKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (kevKeys.isShiftPressed()) {
				if (((AndroidVersionClass.pendingArrowKeys & 1) != 0 || (wasKeyDownFixes & WASKEYDOWNDFIXES_SHIFTSELECTION) != 0) && ((wasKeyDownFixes & (WASKEYDOWNDFIXES_UPFLAG)) == 0)) {
					onKeyKernel(GUICOMMAND_KEYDOWN, iKeyCode, kevKeys, false);
				}
			}
			wasKeyDownFixes &= ~(WASKEYDOWNDFIXES_UPFLAG);
		} else if (iKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (kevKeys.isShiftPressed()) {
				if (((AndroidVersionClass.pendingArrowKeys & 2) != 0 || (wasKeyDownFixes & WASKEYDOWNDFIXES_SHIFTSELECTION) != 0) && ((wasKeyDownFixes & WASKEYDOWNDFIXES_DOWNFLAG) == 0)) {
					onKeyKernel(GUICOMMAND_KEYDOWN, iKeyCode, kevKeys, false);
				}
			}

			wasKeyDownFixes &= ~(WASKEYDOWNDFIXES_DOWNFLAG);
		}

		boolean bReturnAlready = onKeyKernel(GUICOMMAND_KEYUP, iKeyCode, kevKeys, false);
		if (bReturnAlready)
			return true;

		return ((iKeyCode == KeyEvent.KEYCODE_TAB) && frameView.hasFocus()) ? true : super.onKeyUp(iKeyCode, kevKeys);
	}

	/**
	 * A later document is sent to the engine at once under the stream lock, as UTF-16LE with its 0
	 * or 1 prefix, and startUpFile is dropped. An encoding failure ends the app with code 53.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String sPath = GetOrPrepareStartUp(intent);
		if (sPath != null) {
			try {
				byte[] byFileName = sPath.getBytes("UTF-16LE");
				if (byFileName.length != 0) {
					startUpFile = null;
					libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
					waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);

					libIO(INCOMMAND_DATA_STARTFILE_PASS, byFileName.length, byFileName);

					libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
				}
			} catch (UnsupportedEncodingException uniEx) {
				endit(0, 53);
			}
		}
	}

	/**
	 * In the dialog frame the file chooser sees the item first; MenuSelect runs in both frames.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mCurrentFrame == FrameType.DIALOG_FRAME) {
			mFileManager.onMenuItemSelected(item);
		}

		AppUtils.showDebugToast(item.getTitle().toString());

		return MenuSelect(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		MenuClosedKernel(menu);
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * Pauses the engine when it is running with a render thread. With OpenGL stage 4, the
	 * REINITEGL flag and no close request, only the OpenGL layer is hidden, and the pause is
	 * skipped once if onResume set bLateResume. Any stage other than 1, apart from stage 4 with
	 * REINITEGL, sets bCloseOnPause and ends the app with code 60.
	 */
	@Override
	protected void onPause() {
		if (!terminated && FrameGarleRaClass.renderThread != null && appRunsFully > 1) {
			if (!bCloseOnPause && openGlSuccessStage == 4 && (debugType & BUILDJAVAFLAG_REINITEGL) != 0) {
				openGlLayer.setVisibility(View.INVISIBLE);
				if (bLateResume)
					bLateResume = false;
				else
					PauseKernel(false);
			} else {
				PauseKernel(false);
			}

			if (openGlSuccessStage != 1 && (openGlSuccessStage != 4 || (debugType & BUILDJAVAFLAG_REINITEGL) == 0))
				bCloseOnPause = true;

			if (bCloseOnPause) {
				endit(0, 60);
			}
		}

		System.gc();

		super.onPause();
	}

	/**
	 * Builds the options menu each time it opens, once the app runs fully. Run type 4 shows unused
	 * popup data as the options menu. Any other type answers a type 3 popup with 0, becomes a
	 * plain options menu (type 1), and fetches the menu named by actMenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (appRunsFully < 2)
			return super.onPrepareOptionsMenu(menu);
		else if (menuRunType == 4) {
			if (popMenuData != null) {
				menu.clear();
				MakeMenuFromData(false, popMenuData, menu);

				popMenuData = null;

				HandleMenuInvalidate();
			}

			return super.onPrepareOptionsMenu(menu);
		} else {
			if (menuRunType == 3)
				RespondFromPopup(INCOMMAND_AUI_POPUPMENUCHOICE, 0, false, true);

			menuRunType = 1;
			menuFlags = 0;

			PrepareMenu(menu);
			HandleMenuInvalidate();

			return super.onPrepareOptionsMenu(menu);
		}
	}

	/**
	 * With OpenGL stage 4 and REINITEGL, the engine is not resumed here; the OpenGL layer is shown
	 * and bLateResume is set. An open file dialog steps back one level on resume.
	 */
	@Override
	protected void onResume() {
		if (!terminated && FrameGarleRaClass.renderThread != null) {
			if (openGlSuccessStage == 4 && (debugType & BUILDJAVAFLAG_REINITEGL) != 0) {
				bLateResume = true;
				openGlLayer.setVisibility(View.VISIBLE);
			} else
				ResumeKernel();
		}

		super.onResume();

		if (!isInMainFrame() && mFileManager != null) {
			mFileManager.goBack();
		}

		if (AppUtils.isNetworkAvailable()) {
			com.b.a.bp.a();
		}
	}

	/**
	 * The search key takes the menu path of onKeyKernel with no event. Returning false means no
	 * system search is started.
	 */
	@Override
	public boolean onSearchRequested() {
		onKeyKernel(GUICOMMAND_KEYDOWN, KeyEvent.KEYCODE_MENU, null, false);
		return false;
	}

	/**
	 * Turns touches into 20-byte mouse packets. AndroidVersionClass handles multi-touch first, and
	 * once it ends, one MULTITOUCH_END is posted. A down may be held back: if the finger moves
	 * past the tolerance within mdownGestureWait, it becomes a gesture. Otherwise ExecuteLateMdown
	 * replays the down before the next move or the release.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bReturnValue = false;

		if (terminated)
			return bReturnValue;

		lastBusyJavaTime = SystemClock.uptimeMillis();

		if (DialogHelper.lastToast != null)
			if (DialogHelper.lastToast.getView().isShown())
				DialogHelper.lastToast.cancel();

		int iActionCode = event.getAction();
		byte[] multiTouchData = new byte[4 + 3 * 4];
		if (AndroidVersionClass.handleMultiTouch(event, multiTouchData)) {
			mdownWatch = false;
			return true;
		}

		if (bMultiTouch && multiId1 == 0 && multiId2 == 0) {
			bMultiTouch = false;
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
			putDword(multiTouchData, 0, GUICOMMAND_MULTITOUCH_END);
			waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
			libIO(INCOMMAND_INSTREAM_PUTCOMMAND, 4, multiTouchData);
			libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
			return true;
		} else if (bMultiTouch) {
			return true;
		}

		// A down closes the strip menu and is consumed. When app type 2 reports
		// APPSPECIFIC_SP_PMESSHOWN, frameView takes focus.
		if (iActionCode == MotionEvent.ACTION_DOWN) {
			if (stripMenu.isShown()) {
				stripMenu.setMenuVisible(false);
				return true;
			}

			if (apc.appSpecific(APPSPECIFIC_APPTYPE) == APPID_PLANMAKER && apc.appSpecific(APPSPECIFIC_SP_PMESSHOWN) != 0) {
				frameView.requestFocus();
			}
		}

		// In gesture mode every event except a new down is consumed. Once mdownMaxGestureTime has
		// passed since the press, gesture mode ends, but the current event is still consumed.
		if (mdownGestureMode && iActionCode != MotionEvent.ACTION_DOWN) {
			if ((SystemClock.uptimeMillis() - mdownUptime) >= mdownMaxGestureTime) {
				mdownGestureMode = false;
			}

			if (iActionCode == MotionEvent.ACTION_UP) {
				mdownWatch = false;
			} else if (iActionCode == MotionEvent.ACTION_MOVE) {
				mmoveX = (int) event.getX();
				mmoveY = (int) event.getY();
				mmoveT = (int) event.getEventTime();
			}

			bReturnValue = true;
		} else {
			switch (iActionCode) {
			// A down away from the right and bottom edges, with holding enabled, is stored rather
			// than posted. A down inside the border area, or with mdownGestureWait 0, falls
			// through and is posted at once.
			case MotionEvent.ACTION_DOWN:
				// Outside the border snap area the press is held back to detect swipes
				if (event.getX() <= (frameView.getWidth() - borderSnapTol) && event.getY() <= (frameView.getHeight() - borderSnapTol) && mdownGestureWait > 0) {
					mdownGestureMode = false;
					FrameGarleRaClass.updateGestureOverlay();

					if (!mdownWatch) {
						mdownWatch = true;
						mdownUptime = SystemClock.uptimeMillis();
						mdownX = (int) event.getX();
						mdownY = (int) event.getY();
						mdownT = (int) event.getEventTime();

						mmoveX = mdownX;
						mmoveY = mdownY;
						mmoveT = mdownT;
					}
					return true;
				}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE: {

				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_SET, 0, null);
				byte[] data = new byte[20];

				switch (iActionCode) {
				case MotionEvent.ACTION_DOWN:
					putDword(data, 0, GUICOMMAND_MOUSEDOWN);
					break;
				case MotionEvent.ACTION_UP:
					// A release while the down is still held back replays the down and the latest
					// move first, inside the lock already taken.
					if (mdownWatch) {
						mdownWatch = false;
						ExecuteLateMdown(4);
					}
					putDword(data, 0, GUICOMMAND_MOUSEUP);
					break;
				case MotionEvent.ACTION_MOVE:
					mmoveX = (int) event.getX();
					mmoveY = (int) event.getY();
					mmoveT = (int) event.getEventTime();

					// Example with tolerance 512: a move of 20 and 15 pixels gives 400 + 225 =
					// 625, above 512, so the press becomes a gesture. No move is posted until
					// mdownGestureWait expires.
					if (mdownWatch) {
						int ddX = mmoveX - mdownX;
						int ddY = mmoveY - mdownY;

						if (SystemClock.uptimeMillis() - mdownUptime < mdownGestureWait) {
							if ((ddX * ddX + ddY * ddY) > mdownMotionTolerance) {
								mdownGestureMode = true;
								FrameGarleRaClass.updateGestureOverlay();
							}

							libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
							return true;
						}

						// The wait has expired without a gesture: the overlay is reset and the
						// held down is replayed before this move.
						mdownGestureMode = false;
						FrameGarleRaClass.cancelGesture();
						FrameGarleRaClass.updateGestureOverlay();
						mdownWatch = false;
						ExecuteLateMdown(0);
					}

					putDword(data, 0, GUICOMMAND_MOUSEMOVE);
					break;
				default:
					break;
				}

				// Shared tail of each packet: position relative to the document, event time, and 0
				// as the held-back time.
				putDword(data, 1 * 4, (int) event.getX() - FrameGarleRaClass.offsetX);
				putDword(data, 2 * 4, (int) event.getY() - FrameGarleRaClass.offsetY);
				putDword(data, 3 * 4, (int) event.getEventTime());
				putDword(data, 4 * 4, 0);

				waitForServerResponse(INCOMMAND_STREAMS_LOCK_STATUS_QUERY, true);
				libIO(INCOMMAND_INSTREAM_PUTCOMMAND, data.length, data);
				libIO(INCOMMAND_STREAMS_LOCK_REQUEST_CLEAR, 0, null);
			}
			break;

			default:
				break;
			}

			bReturnValue = true;
		}

		return bReturnValue;
	}

	/**
	 * After the system callback, a picked image path stored by onActivityResult is delivered as a
	 * response with code 0, with the path also in attr1.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		onWindowFocusChangedKernel(hasFocus);

		if (mResponsePath != null) {
			String fileManagerString = mResponsePath;
			mResponsePath = null;

			closeFileDialog(fileManagerString, 0, fileManagerString, "", "", "");
		}
	}

	/**
	 * The dialog frame always counts as unfocused. Regaining focus with a menu still marked open
	 * resets the menu state. The caret blink is held while unfocused, and the caret rectangle is
	 * redrawn.
	 */
	public void onWindowFocusChangedKernel(boolean hasFocus) {
		if (mCurrentFrame == FrameType.DIALOG_FRAME) {
			hasFocus = false;
		}

		if (hasFocus && menuRunType != 0) {
			MenuClosedKernel(null);
		}

		HoldBlink(!hasFocus);
		bMainFocus = hasFocus;
		if (frameView != null) {
			if (jcOnFlags != 0) {
				frameView.invalidateFrameRect(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);
			}

			if (apc != null && apc.appSpecific(APPSPECIFIC_APPTYPE) == APPID_PLANMAKER && apc.appSpecific(APPSPECIFIC_SP_PMESSHOWN) != 0)
				frameView.requestFocus();
		}
	}

	/**
	 * Shows the dialog frame and builds an interactive FileChooser in it. If that fails, the
	 * engine gets an empty reply and an error message is shown.
	 */
	public void showFileDialog(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, String prefix, int responseCode) {
		try {
			showFrame(FrameType.DIALOG_FRAME);
			View dialog = findViewById(ViewIds.dialogFrame);
			mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, targetPath, prefix, sdCardPaths, responseCode, rootPaths, true);
		} catch (Exception e) {
			closeFileDialog(null, 0, "", null, null, null);

			AppUtils.showMessage("Error init file manager.");
			e.printStackTrace();
		}
	}

	public void showMainFrame() {
		showFrame(FrameType.MAIN_FRAME);
	}

	/**
	 * Shows the password layout in the dialog frame; the OK button's listener receives the
	 * container and the header.
	 */
	public void showPasswordDialog(DataBlock header) {
		showFrame(FrameType.DIALOG_FRAME);

		ViewGroup dialogContainer = (ViewGroup) findViewById(ViewIds.dialogFrame);
		LayoutInflater.from(this).inflate(LayoutIds.passwordDialog, dialogContainer);

		((Button) findViewById(ViewIds.passwordOk)).setOnClickListener(new PasswordOkClickListener(this, dialogContainer, header));
	}

	void stopWatchingExternalStorage() {
		unregisterReceiver(mExternalStorageReceiver);
	}

	/**
	 * Uploads an existing cache file through the chooser, passing the refresh token and then the
	 * access token as a list. A missing file only shows a message.
	 */
	public void uploadFileCloud(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String cacheFilePath, int responseCode, String strRefreshToken, String strAccessToken) {
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, cacheFilePath, "", sdCardPaths, responseCode, rootPaths, false);
		File cacheFile = new File(cacheFilePath);
		if (cacheFile.exists()) {
			StringList Tokens = new StringList();
			Tokens.add(strRefreshToken);
			Tokens.add(strAccessToken);
			mFileManager.uploadToRoot(currentPath, cacheFile, Tokens);
		} else {
			AppUtils.showMessage("cache file not found;");
		}
	}

	/**
	 * Uploads an existing file at targetPath to Dropbox; a missing file only shows a message.
	 */
	public void uploadFileDirect(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, int responseCode) {
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, "", targetPath, sdCardPaths, responseCode, rootPaths, false);
		File cacheFile = new File(targetPath);
		if (cacheFile.exists()) {
			mFileManager.uploadToDropbox(currentPath, cacheFile);
		} else {
			AppUtils.showMessage("cache file not found;");
		}
	}

	/**
	 * Sets upload credentials on the chooser before uploading an existing file to Evernote.
	 */
	public void uploadFileDirectEverNote(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, int responseCode, String userName,
			String passwd) {
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, targetPath, "", sdCardPaths, responseCode, rootPaths, false);
		mFileManager.setUploadCredentials(userName, passwd);

		File cacheFile = new File(targetPath);
		if (cacheFile.exists()) {
			mFileManager.uploadToEvernote(currentPath, cacheFile);
		} else {
			AppUtils.showMessage("cache file not found;");
		}
	}

	/**
	 * Uploads an existing file at targetPath to Google Drive with the given tokens.
	 */
	public void uploadFileDirectGoogle(garlera.applications.filemanager.FileMode mode, String[] content, String[] sdCardPaths, String[] rootPaths, String currentPath, String targetPath, int responseCode, String refreshToken,
			String accessToken) {
		View dialog = findViewById(ViewIds.dialogFrame);
		mFileManager = new FileChooser(this, (ViewGroup) dialog, mode, content, rootPaths[0], currentPath, targetPath, "", sdCardPaths, responseCode, rootPaths, false);

		File cacheFile = new File(targetPath);
		if (cacheFile.exists()) {
			mFileManager.uploadToGoogleDrive(cacheFile, refreshToken, accessToken);
		} else {
			AppUtils.showMessage("cache file not found;");
		}
	}

}
