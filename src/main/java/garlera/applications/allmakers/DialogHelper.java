package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.a.a.LicenseChecker;

import java.util.ArrayList;

/**
 * The app's dialogs (message boxes, native application dialogs, Java-side pickers), the reply to
 * the pending native dialog command (libIO 12), the shared dialog state and the strip tables.
 * The statics are shared by the listener classes; the listeners get this instance as their owner.
 */
public class DialogHelper {

	// ████████ dialog lifecycle and reply protocol
	public static boolean stateReady;// -------- a modal dialog was opened while handling a command
	public static int openDialogs;// -------- number of dialogs currently open
	public static boolean ioInProgress;// -------- the reply to the pending command was already sent
	public static AlertDialog currentDialog;// -------- dialog shown in OpenGL mode (closed on resize)
	public static boolean dialogActive;
	public static int dialogId;// -------- redirected app dialog: minus the dialog id
	public static int dialogMode;// -------- 1 = redirected app list dialog
	public static DialogTypes dialogType;
	public static int pendingSelection;// -------- 2 strip, 1 choice, 0 local button, 5376 find, -1 done
	public static int lastSelection = -1;
	public static boolean promptMode;

	// ████████ localized labels (defaults; the app's own texts replace them)
	public static String okLabel = "OK";
	public static String cancelLabel = "Cancel";
	public static String yesLabel = "Yes";
	public static String noLabel = "No";
	public static String neutralLabel = "Retry";
	public static String negativeLabel = "Cancel";
	public static String errorTitle = "Error";
	public static String outOfMemoryText = "Out of memory.";
	public static String extraLabel = "Please wait...";
	public static String popupTitle = "Menu";
	public static String popupTitleSelection = "Selection";
	static String abortLabel = "Abort";
	static String ignoreLabel = "Ignore";

	// ░░░░░░░░ texts of command 41 (slot 2, 5, 13, 14 are named)
	public static String terminateMessage, messageTitle, waitMessage;
	public static String uiText0, uiText1, uiText3, uiText4, uiText6, uiText7, uiText8, uiText9, uiText10, uiText11, uiText12, uiText15;
	public static Toast toast;// -------- "press Back again to exit" hint (command 41 slot 14)
	public static long timestamp;
	public static Toast lastToast;// -------- strip button tooltip
	public static boolean busy;// -------- US locale: lengths in inches instead of cm
	public static boolean initialized;// -------- the device has a permanent menu key

	// ████████ colour/grid picker (dialog 3) and value dialog (dialog 6)
	public static int colorIndex, altColorIndex, itemCount, editMode;
	public static int[] paletteRgb, rgbTable;
	public static String[] colorNames, parsedItems;
	public static ColorButtonClass colorButton;
	public static StripBarClass stripBar;
	public static String pendingId;// -------- title of the colour dialog
	public static String colorPrefix;// -------- caption of the clicked colour button; parse error of dialog 6
	public static String labelText, colorLabel, colorLabelAlt, subLabel, inputText;

	// ░░░░░░░░ redirected app list dialog (filled by apc.onPopupResult)
	public static String[] listItems;
	public static int listStyle, minValue, maxValue, checkedItem;
	public static String captionText, helpText, errorText, extraText, extraHint, defaultValue, dialogTitle;

	// ████████ WebView viewer with find, format dialog, size dialog, forms
	public static String findQuery;
	public static View dialogView;
	public static DataBlock dialogData;
	public static int[] fontSizes;
	public static byte checkFlags;
	public static boolean adsShown;// -------- recursion guard of the ratio text watchers
	public static byte[] rawData;
	public Spinner firstSpinner, secondSpinner, thirdSpinner, listSpinner;
	public EditText focusEdit;

	// ████████ strips: button set (command 79) and strip tables (command 80)
	public static int[] itemIds = new int[0], itemGroups = new int[0], groupIds = new int[0];
	public static boolean[] itemChecked = new boolean[0];
	public static BitmapDrawable[] itemIcons = new BitmapDrawable[0];
	public static String[][] groupNames = new String[0][];
	public static int firstGroupCount, secondGroupEnd;
	public static Bitmap iconBitmapAlt;
	public static int spareCount;
	public static int[] selectedIds = new int[0];
	public static int[][] sourceTable = new int[0][], tableCopy = new int[0][];

	// ████████ licence check
	public static LicenseChecker licenseClient;

	// ████████ DialogHelper(): labels from the system resources
	public DialogHelper() {
		if (MainGarleRaClass.thisClass != null) {
			okLabel = MainGarleRaClass.thisClass.getString(android.R.string.ok);
			cancelLabel = MainGarleRaClass.thisClass.getString(android.R.string.cancel);
			negativeLabel = cancelLabel;
			yesLabel = MainGarleRaClass.thisClass.getString(android.R.string.yes);
			noLabel = MainGarleRaClass.thisClass.getString(android.R.string.no);
		}
	}

	// ████████ createDialog(int id): builds the dialog for Activity.showDialog (not shown here)
	public Dialog createDialog(int id) {
		switch (id) {
		case 3:
			return createGridDialog(this);

		case 6:
			return createValueDialog(this);

		default:
			// No Java dialog for this id yet: answer like a cancelled dialog.
			answerCancelled();
			return null;
		}
	}

	/**
	 * Dialog 3: the colour grid (statics preset by the strip or format dialog colour buttons), or,
	 * with dialogMode 1, the list of a redirected app dialog, whose fields apc fills from the
	 * command. A pick answers through ItemPickListener, a cancel through StatusDismissListener.
	 */
	private static Dialog createGridDialog(DialogHelper owner) {
		Context context = MainGarleRaClass.thisClass;
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		AdapterView<?> view;
		if (dialogMode == 1) {
			dialogMode = 0;
			ioInProgress = false;
			MainGarleRaClass.apc.onPopupResult(-dialogId, dlg, null, MainGarleRaClass.smDataGlobal);
			// the app closed it while filling it (its data was short)
			if (ioInProgress)
				return null;
			pendingSelection = 1;
			altColorIndex = 0;
			parsedItems = null;
			ListView list = new ListView(context);
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, listItems));
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setItemChecked(checkedItem, true);
			list.setSelection(checkedItem);
			// list with number (listStyle 2): the caption and help text head the list
			if (listStyle == 2)
				dlg.setMessage(captionText + (helpText != null ? "\n" + helpText : ""));
			dlg.setTitle(dialogTitle);
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, (DialogInterface.OnClickListener) null);
			view = list;
		} else {
			SwatchGridAdapter adapter = new SwatchGridAdapter(owner, context, itemCount != 0 ? altColorIndex : colorIndex, paletteRgb, itemCount);
			GridView grid = new GridView(context);
			grid.setNumColumns(adapter.columns);
			grid.setAdapter(adapter);
			dlg.setTitle(pendingId);
			view = grid;
		}
		view.setOnItemClickListener(new ItemPickListener(owner, dlg));
		dlg.setView(view);
		dlg.setOnDismissListener(new StatusDismissListener(owner));
		stateReady = true;
		openDialogs++;
		return dlg;
	}

	/**
	 * Dialog 6: value input (editMode != 0) or list choice. Asked for by the engine, it reads the
	 * command block (a DataBlock: names title, prompt, sub label, text, range error with two %d,
	 * parse error; strings the list rows; values edit mode, value type, minimum, maximum); from the
	 * Java side (find query, a list shown again) it shows the preset statics.
	 */
	private static Dialog createValueDialog(DialogHelper owner) {
		Context context = MainGarleRaClass.thisClass;
		if (MainGarleRaClass.smDataGlobal != null) {
			DataBlock block = new DataBlock(MainGarleRaClass.smDataGlobal);
			clearState();
			colorLabel = block.names[0];
			labelText = block.names[1];
			subLabel = block.names[2];
			inputText = block.names[3];
			colorLabelAlt = block.names[4];
			colorPrefix = block.names[5];
			parsedItems = block.strings;
			editMode = block.values[0];
			colorIndex = block.values[1];
			altColorIndex = block.values[2];
			itemCount = block.values[3];
		}
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(colorLabel);
		stateReady = true;
		if (editMode == 0) {
			// no dismiss listener: ListItemClickListener2 replies and dismisses by itself
			b.setItems(parsedItems, new ListItemClickListener2(parsedItems));
			b.setOnCancelListener(new CancelLibIOListener());
			b.setOnKeyListener(new MenuKeyDismissListener());
			return b.create();
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dpToPx(16);
		layout.setPadding(pad, pad, pad, 0);
		for (String label : new String[] { labelText, subLabel })
			if (label != null && label.length() > 0) {
				TextView text = new TextView(context);
				text.setText(label);
				layout.addView(text);
			}
		final EditText edit = new EditText(context);
		edit.setSingleLine(true);
		if (colorIndex == 2 || colorIndex == 5 || colorIndex == 6)
			edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		edit.setText(inputText);
		layout.addView(edit);
		b.setView(layout);
		b.setPositiveButton(okLabel, null);
		b.setNegativeButton(cancelLabel, null);
		final AlertDialog dlg = b.create();
		final DialogHelper helper = owner;
		// after show, so that OK keeps the dialog open when the value is rejected
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ValueConfirmListener(helper, edit, edit, dlg));
				dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogCloseClickListener(helper, dlg));
			}
		});
		dlg.setOnDismissListener(new FinishDismissListener(owner));
		openDialogs++;
		return dlg;
	}

	/** Ends the pending request as a cancelled dialog would (see the dismiss listeners). */
	private static void answerCancelled() {
		if (pendingSelection > 2)
			closeFindDialog(pendingSelection, null);
		else if (pendingSelection == 0 || pendingSelection == 1) {
			if (!ioInProgress) {
				ioInProgress = true;
				MainGarleRaClass.libIO(12, 0, null);
			}
		}
		clearState();
	}

	// ████████ closeDialog(): send the reply (once) and close the dialog
	public static void closeDialog(Dialog dlg, byte[] data) {
		if (!ioInProgress) {
			ioInProgress = true;
			MainGarleRaClass.libIO(12, data == null ? 0 : data.length, data);
		}
		if (dlg != null)
			dlg.dismiss();
		if (dlg == currentDialog)
			currentDialog = null;
	}

	// ████████ clearState(): reset the per-dialog state (safe before any Activity exists)
	public static void clearState() {
		ioInProgress = false;
		pendingSelection = 0;
		promptMode = false;
		lastSelection = -1;
		dialogMode = 0;
	}

	public static void resetReady() {
		stateReady = false;
	}

	// ████████ showNativeDialog(): an app dialog whose layout and content come from apc
	public static void showNativeDialog(int id, byte[] cmd, int len) {
		stateReady = true;
		int layout = MainGarleRaClass.apc.tabIndexFor(id);
		if (layout == 0) {
			stateReady = false;
			MainGarleRaClass.libIO(12, 0, null);
			return;
		}
		openDialogs++;
		View content = LayoutInflater.from(MainGarleRaClass.thisClass).inflate(layout, null);
		AlertDialog dlg = new AlertDialog.Builder(MainGarleRaClass.thisClass).setView(content).create();
		MainGarleRaClass.apc.onPopupResult(id, dlg, content, cmd);
		dlg.setOnDismissListener(new DismissCleanupListener(MainGarleRaClass.guiClass));
		dlg.show();
		if (MainGarleRaClass.openGlSuccessStage == 4)
			currentDialog = dlg;
	}

	// ████████ showDialogData(): file open/save dialog (command 52, id 14)
	public static void showDialogData(byte[] cmd) {
		// The file dialog is not built yet: answer as cancelled.
		answerCancelled();
	}

	// ████████ showMessage(): message box; flags&15 = buttons, flags&0xF0 = icon
	public static void showMessage(int flags, String title, String text, boolean localOnly) {
		AlertDialog.Builder b = new AlertDialog.Builder(MainGarleRaClass.thisClass);
		b.setTitle(title).setMessage(text).setCancelable(true);
		switch (flags & 0xF0) {
		case 16:
		case 48:
			b.setIcon(android.R.drawable.ic_dialog_alert);
			break;
		case 32:
			b.setIcon(android.R.drawable.ic_menu_help);
			break;
		case 64:
			b.setIcon(android.R.drawable.ic_dialog_info);
			break;
		}
		// Answers are Win32 codes: 1 OK, 2 Cancel, 3 Abort, 4 Retry, 5 Ignore, 6 Yes, 7 No.
		switch (flags & 0x0F) {
		case 1:// -------- OK / Cancel
			b.setPositiveButton(okLabel, new PopupYesListener(localOnly));
			b.setNegativeButton(cancelLabel, new PopupNoListener(localOnly));
			b.setOnCancelListener(new PopupCancelListener(2, localOnly));
			break;
		case 2:// -------- Abort / Retry / Ignore (no cancel)
			b.setNegativeButton(abortLabel, new PopupResponseClickListener(localOnly));
			b.setPositiveButton(neutralLabel, new PopupResponseListener(localOnly));
			b.setNeutralButton(ignoreLabel, new PopupRespondListener5(localOnly));
			b.setCancelable(false);
			break;
		case 3:// -------- Yes / No / Cancel
			b.setPositiveButton(yesLabel, new PopupRespondListener6(localOnly));
			b.setNegativeButton(noLabel, new PopupRespondListener7(localOnly));
			b.setNeutralButton(cancelLabel, new PopupAnswer2Listener(localOnly));
			b.setOnCancelListener(new PopupCancelListener(2, localOnly));
			break;
		case 4:// -------- Yes / No (no cancel)
			b.setPositiveButton(yesLabel, new PopupAnswer6Listener(localOnly));
			b.setNegativeButton(noLabel, new PopupAnswer7Listener(localOnly));
			b.setCancelable(false);
			break;
		case 5:// -------- Retry / Cancel
			b.setPositiveButton(neutralLabel, new PopupAnswer4Listener(localOnly));
			b.setNegativeButton(cancelLabel, new PopupAnswer2BListener(localOnly));
			b.setOnCancelListener(new PopupCancelListener(2, localOnly));
			break;
		default:// -------- OK
			b.setPositiveButton(okLabel, new RespondPopupClickListener(localOnly));
			b.setOnCancelListener(new PopupCancelListener(1, localOnly));
			break;
		}
		// Not kept as currentDialog: closing that sends a dialog reply (libIO 12), and a
		// message box answers through libIO 33.
		b.create().show();
	}

	// ████████ showNotice(): licence request (command 67)
	public static void showNotice(byte[] cmd) {
		IdleSessionMonitor monitor = new IdleSessionMonitor(MainGarleRaClass.guiClass);
		monitor.title = errorTitle;
		monitor.message = terminateMessage;
		if (licenseClient == null)
			licenseClient = new LicenseChecker();
		licenseClient.a(monitor);
	}

	// ████████ Java-side sub-dialog results and helpers of the dialogs
	/** Delivers a Java-side sub-dialog result; value null means cancelled. 5376 = find query. */
	public static void closeFindDialog(int code, String value) {
		if (code == 5376 && value != null) {
			findQuery = value;
			WebView webView = findWebView(dialogView);
			if (webView != null)
				showFindBar(webView, true);
		}
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** Shows the matches of findQuery in the page, or clears them. */
	public static void showFindBar(WebView webView, boolean show) {
		if (show && findQuery != null && findQuery.length() > 0)
			webView.findAllAsync(findQuery);
		else
			webView.clearMatches();
	}

	/** Hides the soft keyboard of the value dialog's edit field. */
	public void cleanupValueDialog(View editView) {
		InputMethodManager imm = (InputMethodManager) MainGarleRaClass.thisClass.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editView != null)
			imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}

	/** Report export (the report dialog comes with a later issue). */
	public void sendDeviceReport(String path, String title, String s6, String s7) {
	}

	/** Action button of the size dialog (the size dialog comes with a later issue). */
	public void scaleDialogAction(View view) {
	}

	public static void setSpinnerPrompt(Spinner spinner, String prompt) {
		spinner.setPrompt(prompt);
	}

	/**
	 * Keeps in parsedItems the extensions listed between "(" and ")" of a filter name, as ".ext";
	 * returns their count, 0 for all files ("*", "*.*" or no list).
	 */
	public static int parseParenItems(String filterName) {
		parsedItems = null;
		if (filterName == null)
			return 0;
		int start = filterName.lastIndexOf('(');
		int end = filterName.lastIndexOf(')');
		if (start < 0 || end <= start)
			return 0;
		ArrayList<String> items = new ArrayList<String>();
		for (String token : filterName.substring(start + 1, end).split("[;,\\s]+")) {
			int dot = token.lastIndexOf('.');
			if (dot < 0 || token.endsWith(".*") || token.equals("*"))
				return 0;
			items.add(token.substring(dot));
		}
		if (items.isEmpty())
			return 0;
		parsedItems = items.toArray(new String[items.size()]);
		return parsedItems.length;
	}

	// ████████ strips
	public static int dpToPx(int dp) {
		float density = MainGarleRaClass.thisClass != null ? MainGarleRaClass.thisClass.getResources().getDisplayMetrics().density
				: Resources.getSystem().getDisplayMetrics().density;
		return (int) (density * dp + 0.5f);
	}

	public static void setStripVisible(boolean show) {
		if (MainGarleRaClass.stripBarMain != null)
			MainGarleRaClass.stripBarMain.setStripShown(show);
	}

	public static void setStripChecked(StripIconButton button, boolean on) {
		itemChecked[button.getId()] = on;
		button.invalidate();
	}

	/** Button set of the strips (command 79); its byte layout comes with the strips issue. */
	public static void updateRibbon(byte[] cmd) {
	}

	/**
	 * Reads count rows [id][length][length x dword] from data at offset into table (and the ids
	 * into ids when readIds); with onlyRow != -1 only that row of table is replaced.
	 */
	public static void readTable(boolean readIds, int[] ids, int[][] table, byte[] data, int count, int offset, int onlyRow) {
		for (int i = 0; i < count; i++) {
			int id = MainGarleRaClass.getDword(data, offset);
			int length = MainGarleRaClass.getDword(data, offset + 4);
			offset += 8;
			if (readIds)
				ids[i] = id;
			if (onlyRow == -1 || onlyRow == i) {
				table[i] = new int[length];
				for (int j = 0; j < length; j++)
					table[i][j] = MainGarleRaClass.getDword(data, offset + (j << 2));
			}
			offset += length << 2;
		}
	}

	/** Strip editor (dialog 12): works on a copy of the strip tables. */
	public static void prepareDialog() {
		tableCopy = new int[sourceTable.length][];
		for (int i = 0; i < sourceTable.length; i++)
			tableCopy[i] = sourceTable[i] == null ? new int[0] : sourceTable[i].clone();
		lastSelection = -1;
	}

	/** Strip editor: shows the strip of table row pos in the preview strip. */
	public static void selectStripIndex(int[] ids, StripBarClass strip, int pos) {
		strip.selectedIndex = -1;
		strip.container.setSelectedStrip(pos);
	}

	/** Strip editor: the list of available buttons (comes with the strip editor's issue). */
	public static void refreshList(int[] ids, ListView list, FileItemAdapter adapter, int[] counts, String[] labels, int pos) {
		lastSelection = -1;
	}
}
