package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.a.a.LicenseChecker;

import java.util.ArrayList;

import garlera.applications.filemanager.StringList;

/**
 * The app's dialogs (message boxes, native application dialogs, Java-side pickers), the reply to
 * the pending native dialog command (libIO 12), the shared dialog state and the strip tables.
 * The statics are shared by the listener classes; the listeners get this instance as their owner.
 *
 * File request (command 52, dialog 14; showDialogData): after the command and dialog dwords, a
 * StringList of decimal numbers and texts: [0] action (0 file chooser; downloads 1 OneDrive,
 * 2 Dropbox, 3 Evernote, 4 Google Drive; uploads 5 OneDrive, 6 Dropbox, 7 Evernote, 8 Google Drive;
 * 9 password dialog), [1] FileMode ordinal, [2] filter index, [3] start folder (a transfer's remote
 * path or id), [4] default save name (a transfer's local file), [5] start file, [6] and [7] what
 * uploads 5, 7 and 8 pass on (remote name and folder id, user and password, target folder (id or
 * path, "" for the root) and id of the file to save over ("" for a new one)), then three counted
 * lists: n and n filter names ("Presentations (*.prd)"), n and n history
 * lines ("HistoryFile1=*id*path*type"), n and n chooser texts (37: [0] title, [1..36] MessageId
 * texts). The answer comes from MainGarleRaClass.closeFileDialog.
 *
 * Strips. Command 79 (updateRibbon), after its command dword: dword n, then n buttons of three
 * dwords [item id][group][icon index] (the icon is apc.getStripIcon(index)); group 0 opens a sub strip,
 * 1 sends its command, 2 opens a popup list; the buttons come ordered by group, and the group-1
 * ones (firstGroupCount to secondGroupEnd) are those command 58 checks. Then dword m, and m lists
 * [item id][k] with k strings [dword byte length][UTF-16LE] (as the libIO 86 reply): the popup
 * items of a group-2 button (one string "\b" + 'a' or another char: fetched with libIO 85/86), or
 * the dialog title of colour button 1610/1611. Then dword c and c colours 0x00BBGGRR (as command 1),
 * the palette of the colour grid. Command 80: dword spareCount (kept and sent back by the strip
 * editor), dword r, then r rows [row id][length][length item ids] (readTable); row 0 is the main
 * strip, another row is the sub strip of the group-0 button whose item id is the row id.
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
	public static String terminateMessage = outOfMemoryText, messageTitle = okLabel, waitMessage = extraLabel;
	public static String uiText0, uiText1, uiText3, uiText4, uiText6, uiText7, uiText8, uiText9, uiText10, uiText11, uiText12, uiText15;
	public static Toast toast;// -------- "press Back again to exit" hint (command 41 slot 14)
	public static long timestamp;
	public static Toast lastToast;// -------- strip button tooltip
	public static boolean inchUnits;// -------- US locale: lengths in inches instead of cm
	public static boolean hasMenuKey;// -------- the device has a permanent menu key

	// ████████ colour/grid picker (dialog 3) and value dialog (dialog 6)
	public static int colorIndex, altColorIndex, itemCount, editMode;
	public static int[] paletteRgb, rgbTable;
	public static String[] colorNames, parsedItems;
	public static ColorButtonClass colorButton;
	public static StripBarClass stripBar;
	public static String colorDialogTitle;// -------- title of the colour dialog
	public static String colorPrefix;// -------- caption of the clicked colour button (colorDialogTitle, set when the grid opens); parse error of dialog 6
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
	public static boolean syncInProgress;// -------- recursion guard of the ratio text watchers
	public static byte[] rawData;
	public Spinner firstSpinner, secondSpinner, thirdSpinner, listSpinner;
	public EditText focusEdit;

	// ████████ strips: button set (command 79) and strip tables (command 80)
	public static int[] itemIds = new int[0], itemGroups = new int[0], groupIds = new int[0];
	public static boolean[] itemChecked = new boolean[0];
	public static BitmapDrawable[] itemIcons = new BitmapDrawable[0];
	public static String[][] groupNames = new String[0][];
	public static int firstGroupCount, secondGroupEnd;
	public static Bitmap checkedHighlight;
	public static int spareCount;
	public static int[] selectedIds = new int[0];
	public static int[][] sourceTable = new int[0][], tableCopy = new int[0][];

	// ████████ licence check
	public static LicenseChecker licenseClient;

	// ████████ DialogHelper(): the labels keep their defaults until command 41 replaces them
	public DialogHelper() {
	}

	// ████████ createDialog(int id): builds the dialog for Activity.showDialog (not shown here)
	public Dialog createDialog(int id) {
		switch (id) {
		case 3:
			return createGridDialog(this);

		case 6:
			return createValueDialog(this);
		case 12:
			return createStripEditor(this, new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.FORMAT:
			return createFormatDialog(this, new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.EXPORT:
			return createExportDialog(this, new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.REPORT:
			return createReportDialog(this, new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.SIZE:
			return createSizeDialog(this, new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.REGISTER:
			return createRegisterDialog(new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.SEND_DATA:
			return createSendDataDialog(new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.FIVE_FIELDS:
			return createFiveFieldsDialog(new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.CREDENTIALS:
			return createCredentialsDialog(new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.NOTICE:
			return createNoticeDialog(new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.TRIAL:
			return createTrialDialog(new DataBlock(MainGarleRaClass.smDataGlobal));
		case DialogTypes.WEB_PAGE:
			return createWebPageDialog(new DataBlock(MainGarleRaClass.smDataGlobal));
		default:
			// No Java dialog for this id yet: answer like a cancelled dialog.
			answerCancelled();
			return null;
		}
	}

	// ████████ strip editor (dialog 12): the strip tables, edited in tableCopy (prepareDialog)
	/*
	 * Block: names[0] title, names[1..3] the add, remove and reset buttons, names[4] the reset
	 * question (names[3] is its title too), names[5..] one name per strip table row; values: per
	 * row how many buttons it offers, then the ids of those buttons; strings: one label per id.
	 * Reply (DataSaveClickListener): [spareCount][rows]{[id][length][length x id]}.
	 */
	private static Dialog createStripEditor(DialogHelper owner, DataBlock block) {
		Context ctx = MainGarleRaClass.thisClass;
		int rows = tableCopy.length;
		int[] counts = new int[rows];
		System.arraycopy(block.values, 0, counts, 0, rows);
		int[] ids = new int[block.valueCount - rows];
		System.arraycopy(block.values, rows, ids, 0, ids.length);
		String[] stripNames = new String[rows];
		System.arraycopy(block.names, 5, stripNames, 0, rows);
		LinearLayout layout = column(ctx);
		Spinner strips = spinnerOf(ctx, stripNames, 0, rows, 0);
		layout.addView(strips);
		// -------- preview strip (its width is set through RelativeLayout.LayoutParams)
		RelativeLayout frame = new RelativeLayout(ctx);
		StripBarClass strip = new StripBarClass(ctx);
		strip.multiSelect = true;
		frame.addView(strip, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(frame);
		LinearLayout buttons = new LinearLayout(ctx);
		Button add = new Button(ctx), remove = new Button(ctx), reset = new Button(ctx);
		add.setText(block.names[1]);
		remove.setText(block.names[2]);
		reset.setText(block.names[3]);
		buttons.addView(add);
		buttons.addView(remove);
		buttons.addView(reset);
		layout.addView(buttons);
		ListView list = new ListView(ctx);
		FileItemAdapter adapter = new FileItemAdapter(ctx);
		list.setAdapter(adapter);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(200)));
		AlertDialog dlg = buildDialog(owner, block.names[0], layout);
		list.setOnItemClickListener(new ListItemClickListener(owner, adapter));
		strips.setOnItemSelectedListener(new SpinnerSelectionListener(owner, ids, strip, list, adapter, counts, block.strings));
		add.setOnClickListener(new AddItemClickListener(owner, list, strip));
		remove.setOnClickListener(new RemoveItemClickListener(owner, strip));
		reset.setOnClickListener(new ConfirmDialogShowListener(owner, block, strip));
		setButtonActions(dlg, new DataSaveClickListener(owner, dlg), new DialogDismissClickListener(owner, dlg));
		return dlg;
	}

	// ████████ character format dialog (DialogTypes.FORMAT): SettingsSaveListener's 14 bytes
	/*
	 * Block: names[0] title, names[1..7] the check boxes, names[8] and names[9] the text and the
	 * background colour captions, names[10] "no colour"; strings: the fonts, sizes, alignments,
	 * extra entries and colour names, counted by values[0..4]; values[5..8] the selections of the
	 * four lists, values[9] the checked boxes (bits 1..64), values[10] checkFlags (the boxes whose
	 * state is mixed), values[11] the text colour (0-based), values[12] the background colour
	 * (1-based, 0 none; 0x8000 mixed for both), values[13] the count of fontSizes, then fontSizes,
	 * then r, g, b of each colour. Sizes past fontSizes are sent as -1.
	 */
	private static Dialog createFormatDialog(DialogHelper owner, DataBlock block) {
		Context ctx = MainGarleRaClass.thisClass;
		int[] v = block.values;
		int[] from = new int[6];
		for (int i = 0; i < 5; i++)
			from[i + 1] = from[i] + v[i];
		colorNames = new String[v[4]];
		System.arraycopy(block.strings, from[4], colorNames, 0, v[4]);
		fontSizes = new int[v[13]];
		System.arraycopy(v, 14, fontSizes, 0, v[13]);
		paletteRgb = new int[v[4] * 3];
		System.arraycopy(v, 14 + v[13], paletteRgb, 0, paletteRgb.length);
		colorIndex = v[11];
		altColorIndex = v[12];
		checkFlags = (byte) v[10];
		colorLabel = block.names[8];
		colorLabelAlt = block.names[9];
		labelText = block.names[10];
		LinearLayout layout = column(ctx);
		Spinner font = spinnerOf(ctx, block.strings, from[0], v[0], v[5]);
		Spinner size = spinnerOf(ctx, block.strings, from[1], v[1], v[6]);
		Spinner align = spinnerOf(ctx, block.strings, from[2], v[2], v[7]);
		Spinner extra = spinnerOf(ctx, block.strings, from[3], v[3], v[8]);
		layout.addView(font);
		layout.addView(size);
		layout.addView(align);
		CheckBox[] boxes = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			boxes[i] = new CheckBox(ctx);
			boxes[i].setText(block.names[i + 1]);
			boxes[i].setChecked((v[9] & (1 << i)) != 0);
			layout.addView(boxes[i]);
		}
		// -------- each change clears the box's "mixed" bit; boxes 3 and 4 exclude each other
		boxes[0].setOnCheckedChangeListener(new ClearFlag1CheckListener(owner));
		boxes[1].setOnCheckedChangeListener(new ClearFlag2CheckListener(owner));
		boxes[2].setOnCheckedChangeListener(new UncheckNextOnSelectListener(owner, boxes[3]));
		boxes[3].setOnCheckedChangeListener(new UncheckPreviousOnSelectListener(owner, boxes[2]));
		boxes[4].setOnCheckedChangeListener(new ClearFlag8CheckListener(owner));
		boxes[5].setOnCheckedChangeListener(new ClearFlag16CheckListener(owner));
		boxes[6].setOnCheckedChangeListener(new ClearFlag32CheckListener(owner));
		ColorButtonClass text = new ColorButtonClass(ctx), back = new ColorButtonClass(ctx);
		showColor(text, colorLabel, colorIndex, false);
		showColor(back, colorLabelAlt, altColorIndex, true);
		text.setOnClickListener(new ColorPickListener(owner, text));
		back.setOnClickListener(new ColorPickClickListener(owner, back));
		layout.addView(text);
		layout.addView(back);
		layout.addView(extra);
		AlertDialog dlg = buildDialog(owner, block.names[0], scrolling(layout));
		setButtonActions(dlg, new SettingsSaveListener(owner, font, size, align, boxes[0], boxes[1], boxes[2], boxes[3], boxes[4], boxes[5], boxes[6], extra, dlg), null);
		return dlg;
	}

	/** Colour button caption and swatch: index 0x8000 is mixed; alt indexes are 1-based, 0 none. */
	private static void showColor(ColorButtonClass button, String caption, int index, boolean alt) {
		if (index == 0x8000 || (alt && index <= 0)) {
			button.setText(caption + "\n[" + (index == 0x8000 ? "---" : labelText) + "]");
			button.setButtonColor(Color.argb(0, 0, 0, 0));
		} else {
			int cell = alt ? index - 1 : index;
			button.setText(caption + "\n[" + colorNames[cell] + "]");
			button.setButtonColor(Color.argb(255, paletteRgb[cell * 3], paletteRgb[cell * 3 + 1], paletteRgb[cell * 3 + 2]));
		}
	}

	// ████████ export options (DialogTypes.EXPORT): ExportOptionsClickListener's string list
	/*
	 * Block: names[0] title, names[1..4] the captions of the delimiter, quote, row separator and
	 * fourth list; strings: their entries, counted by values[0..3] (values[3] 0: no fourth list);
	 * values[4..7] their selections. Delimiter entry 4 is the custom one, typed in focusEdit.
	 */
	private static Dialog createExportDialog(DialogHelper owner, DataBlock block) {
		Context ctx = MainGarleRaClass.thisClass;
		int[] v = block.values;
		LinearLayout layout = column(ctx);
		Spinner[] lists = new Spinner[4];
		for (int i = 0, from = 0; i < 4; from += v[i], i++)
			if (v[i] > 0) {
				layout.addView(label(ctx, block.names[i + 1]));
				lists[i] = spinnerOf(ctx, block.strings, from, v[i], v[i + 4]);
				layout.addView(lists[i]);
				if (i == 0) {
					owner.focusEdit = new EditText(ctx);
					owner.focusEdit.setVisibility(v[4] == 4 ? View.VISIBLE : View.GONE);
					owner.focusEdit.setOnFocusChangeListener(new SelectionOnFocusListener(owner));
					layout.addView(owner.focusEdit);
				}
			}
		owner.firstSpinner = lists[0];
		owner.secondSpinner = lists[1];
		owner.thirdSpinner = lists[2];
		owner.listSpinner = lists[3];
		owner.firstSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(owner));
		AlertDialog dlg = buildDialog(owner, block.names[0], layout);
		setButtonActions(dlg, new ExportOptionsClickListener(owner, dlg), null);
		return dlg;
	}

	// ████████ report export (DialogTypes.REPORT): asks before replacing the file, then sendDeviceReport
	/*
	 * Block: names[0] title, names[3] the report's title (the overwrite box's title too);
	 * strings[0..3] the text shown, strings[4] the report file, strings[5] the overwrite question,
	 * strings[6] and strings[7] go with the report (OverwriteCheckListener).
	 */
	private static Dialog createReportDialog(DialogHelper owner, DataBlock block) {
		Context ctx = MainGarleRaClass.thisClass;
		String shown = "";
		for (int i = 0; i < 4; i++)
			if (block.strings[i].length() > 0)
				shown += block.strings[i] + "\n";
		TextView text = label(ctx, shown + block.strings[4]);
		AlertDialog dlg = buildDialog(owner, block.names[0], text);
		owner.reportDialog = dlg;
		setButtonActions(dlg, new OverwriteCheckListener(owner, block), null);
		return dlg;
	}

	// ████████ size and rotation (DialogTypes.SIZE): FieldsValidateClickListener's string list
	/*
	 * Block: names[0] title, names[1..3] the height, width and angle labels, names[4] the keep
	 * ratio box; values[0..1] the height and width at 100%, values[2..3] their maxima,
	 * values[4..5] the current height and width, values[6] the angle, values[7] 1: keep the ratio.
	 */
	private static Dialog createSizeDialog(DialogHelper owner, DataBlock block) {
		Context ctx = MainGarleRaClass.thisClass;
		int[] v = block.values;
		LinearLayout layout = column(ctx);
		TextView hLabel = label(ctx, block.names[1]), wLabel = label(ctx, block.names[2]), aLabel = label(ctx, block.names[3]);
		EditText hPercent = numberEdit(ctx, v[4] * 100 / v[0]), hLength = new EditText(ctx);
		EditText wPercent = numberEdit(ctx, v[5] * 100 / v[1]), wLength = new EditText(ctx);
		hLength.setText(DataBlock.formatLength(v[4]));
		wLength.setText(DataBlock.formatLength(v[5]));
		EditNumeric angle = new EditNumeric(ctx);
		angle.setInputType(InputType.TYPE_CLASS_NUMBER);
		angle.setText("" + v[6]);
		CheckBox keep = new CheckBox(ctx);
		keep.setText(block.names[4]);
		keep.setChecked(v[7] != 0);
		layout.addView(hLabel);
		layout.addView(row(ctx, hPercent, hLength));
		layout.addView(wLabel);
		layout.addView(row(ctx, wPercent, wLength));
		layout.addView(keep);
		layout.addView(aLabel);
		layout.addView(angle);
		// -------- percent and length of each side follow each other; with keep, so does the other side
		hPercent.addTextChangedListener(new PercentTextWatcher(owner, hPercent, v[0], hLength, keep, wPercent, wLength, v[1]));
		wPercent.addTextChangedListener(new PercentSyncWatcher(owner, wPercent, v[1], wLength, keep, hPercent, hLength, v[0]));
		hLength.addTextChangedListener(new ReverseRatioWatcher(owner, hLength, v[0], hPercent, keep, wPercent, wLength, v[1]));
		wLength.addTextChangedListener(new ReverseRatioSyncWatcher(owner, wLength, v[1], wPercent, keep, hPercent, hLength, v[0]));
		keep.setOnCheckedChangeListener(new CheckboxSyncListener(owner, keep, hPercent, wPercent, hLength, wLength, v[1], v[0]));
		AlertDialog dlg = buildDialog(owner, block.names[0], layout);
		setButtonActions(dlg, new FieldsValidateClickListener(owner, hLength, hLabel, v[2], wLength, wLabel, v[3], angle, aLabel, keep, dlg), null);
		return dlg;
	}

	/**
	 * A Java-side dialog for a pending command: counted as open; closed unanswered, it replies empty.
	 * buttons: the positive, negative and neutral labels (null: no such button); none given: OK and Cancel.
	 */
	private static AlertDialog buildDialog(DialogHelper owner, String title, View content, String... buttons) {
		if (buttons.length == 0)
			buttons = new String[] { okLabel, cancelLabel, null };
		AlertDialog dlg = new AlertDialog.Builder(MainGarleRaClass.thisClass).setTitle(title).setView(content)
				.setPositiveButton(buttons[0], null).setNegativeButton(buttons[1], null).setNeutralButton(buttons[2], null).create();
		dlg.setOnDismissListener(new CleanupDismissListener(owner));
		stateReady = true;
		openDialogs++;
		if (MainGarleRaClass.openGlSuccessStage == 4)
			currentDialog = dlg;
		return dlg;
	}

	/** The OK (and Cancel, and the optional neutral) button run these listeners, which close the dialog themselves. */
	private static void setButtonActions(final AlertDialog dlg, final View.OnClickListener ok, final View.OnClickListener cancel,
			final View.OnClickListener... neutral) {
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ok);
				if (cancel != null)
					dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancel);
				if (neutral.length > 0)
					dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(neutral[0]);
			}
		});
	}

	private static LinearLayout column(Context ctx) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dpToPx(8);
		layout.setPadding(pad, pad, pad, pad);
		return layout;
	}

	private static LinearLayout row(Context ctx, View left, View right) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		return layout;
	}

	private static TextView label(Context ctx, String text) {
		TextView view = new TextView(ctx);
		view.setText(text);
		return view;
	}

	private static EditText numberEdit(Context ctx, int value) {
		EditText edit = new EditText(ctx);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setText("" + value);
		return edit;
	}

	/** A spinner of items[from..from+count), with selection selected (if in range). */
	private static Spinner spinnerOf(Context ctx, String[] items, int from, int count, int selection) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(MainGarleRaClass.DROPDOWNSTYLE);
		for (int i = 0; i < count; i++)
			adapter.add(items[from + i]);
		Spinner spinner = new Spinner(ctx);
		spinner.setAdapter(adapter);
		if (selection >= 0 && selection < count)
			spinner.setSelection(selection);
		return spinner;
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
			dlg.setTitle(colorPrefix = colorDialogTitle);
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
			// no dismiss listener: ListChoiceClickListener replies and dismisses by itself
			b.setItems(parsedItems, new ListChoiceClickListener(parsedItems));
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
		lastSelection = -1;
		dialogMode = 0;
	}

	public static void resetReady() {
		stateReady = false;
	}

	// ████████ showNativeDialog(): an app dialog whose layout and content come from apc
	public static void showNativeDialog(int id, byte[] cmd, int len) {
		stateReady = true;
		int layout = MainGarleRaClass.apc.layoutFor(id);
		if (layout == 0) {
			stateReady = false;
			MainGarleRaClass.libIO(12, 0, null);
			return;
		}
		openDialogs++;
		View content = LayoutInflater.from(MainGarleRaClass.thisClass).inflate(layout, null);
		AlertDialog dlg = new AlertDialog.Builder(MainGarleRaClass.thisClass).setView(content).create();
		MainGarleRaClass.apc.onPopupResult(id, dlg, content, cmd);
		if (ioInProgress) {// -------- closed while being filled (too little data): not shown
			openDialogs--;
			clearState();
			return;
		}
		dlg.setOnDismissListener(new DismissCleanupListener(MainGarleRaClass.guiClass));
		dlg.show();
		if (MainGarleRaClass.openGlSuccessStage == 4)
			currentDialog = dlg;
	}

	// ████████ showDialogData(): file open/save dialog (command 52, id 14)
	public static void showDialogData(byte[] cmd) {
		garlera.applications.filemanager.StringList request = new garlera.applications.filemanager.StringList(cmd);
		int action = Integer.parseInt(request.getString(0));
		garlera.applications.filemanager.FileMode mode = garlera.applications.filemanager.FileMode.values()[Integer.parseInt(request.getString(1))];
		int filterIndex = Integer.parseInt(request.getString(2));
		String folder = request.getString(3), name = request.getString(4), extra1 = request.getString(6), extra2 = request.getString(7);
		String[][] lists = new String[3][];// -------- filter names, history lines, chooser texts
		int pos = 8;
		for (int n = 0; n < 3; n++) {
			lists[n] = new String[Integer.parseInt(request.getString(pos++))];
			for (int i = 0; i < lists[n].length; i++)
				lists[n][i] = request.getString(pos++);
		}
		MainGarleRaClass app = MainGarleRaClass.thisClass;
		switch (action) {
		case 1:
			app.downloadFileCloud(mode, lists[0], lists[1], lists[2], folder, name, filterIndex);
			break;
		case 2:
			app.downloadFileDirect(mode, lists[0], lists[1], lists[2], folder, name, filterIndex);
			break;
		case 3:
			app.downloadFileDirectEverNote(mode, lists[0], lists[1], lists[2], folder, name, filterIndex);
			break;
		case 4:
			app.downloadFileDirectGoogle(mode, lists[0], lists[1], lists[2], folder, name, filterIndex);
			break;
		case 5:
			app.uploadFileCloud(mode, lists[0], lists[1], lists[2], folder, name, filterIndex, extra1, extra2);
			break;
		case 6:
			app.uploadFileDirect(mode, lists[0], lists[1], lists[2], folder, name, filterIndex);
			break;
		case 7:
			app.uploadFileDirectEverNote(mode, lists[0], lists[1], lists[2], folder, name, filterIndex, extra1, extra2);
			break;
		case 8:
			app.uploadFileDirectGoogle(mode, lists[0], lists[1], lists[2], folder, name, filterIndex, extra1, extra2);
			break;
		case 9:
			app.showPasswordDialog(new DataBlock(null));
			break;
		default:
			app.showFileDialog(mode, lists[0], lists[1], lists[2], folder, name, request.getString(5), filterIndex);
			break;
		}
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
			b.setPositiveButton(okLabel, new PopupOkListener(localOnly));
			b.setNegativeButton(cancelLabel, new PopupOkCancelCancelListener(localOnly));
			b.setOnCancelListener(new PopupCancelListener(2, localOnly));
			break;
		case 2:// -------- Abort / Retry / Ignore (no cancel)
			b.setNegativeButton(abortLabel, new PopupAbortListener(localOnly));
			b.setPositiveButton(neutralLabel, new PopupRetryListener(localOnly));
			b.setNeutralButton(ignoreLabel, new PopupIgnoreListener(localOnly));
			b.setCancelable(false);
			break;
		case 3:// -------- Yes / No / Cancel
			b.setPositiveButton(yesLabel, new PopupYesNoCancelYesListener(localOnly));
			b.setNegativeButton(noLabel, new PopupYesNoCancelNoListener(localOnly));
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
			b.setNegativeButton(cancelLabel, new PopupRetryCancelCancelListener(localOnly));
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
			promptMode = false;
			WebView webView = findWebView(dialogView);
			if (webView != null) {
				showFindBar(webView, true);
				View buttons = webView.getRootView();
				((Button) buttons.findViewById(android.R.id.button1)).setText(dialogData.names[8]);
				((Button) buttons.findViewById(android.R.id.button2)).setText(dialogData.names[9]);
				((Button) buttons.findViewById(android.R.id.button3)).setText(dialogData.names[10]);
			}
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

	private AlertDialog reportDialog;// -------- the report export dialog that sendDeviceReport closes

	/** Report export: closes the report dialog with the string list [path, title, s6, s7] as its reply. */
	public void sendDeviceReport(String path, String title, String s6, String s7) {
		StringList report = new StringList();
		report.add(path);
		report.add(title);
		report.add(s6);
		report.add(s7);
		closeDialog(reportDialog, report.toBytes());
	}

	/** ViewActionClickListener's action (no dialog uses that listener: the size dialog replies through FieldsValidateClickListener). */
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
		if (MainGarleRaClass.stripBarMain != null) {
			MainGarleRaClass.stripBarMain.setStripShown(show);
			if (show && sourceTable.length > 0)
				MainGarleRaClass.stripBarMain.container.setSelectedStrip(0);
		}
	}

	public static void setStripChecked(StripIconButton button, boolean on) {
		itemChecked[button.getId()] = on;
		button.invalidate();
	}

	/** Button set of the strips (command 79; layout in the class comment). */
	public static void updateRibbon(byte[] cmd) {
		int n = MainGarleRaClass.getDword(cmd, 4);
		int offset = 8;
		itemIds = new int[n];
		itemGroups = new int[n];
		itemChecked = new boolean[n];
		itemIcons = new BitmapDrawable[n];
		firstGroupCount = secondGroupEnd = 0;
		int iconWidth = dpToPx(32), iconHeight = iconWidth;
		for (int i = 0; i < n; i++, offset += 12) {
			itemIds[i] = MainGarleRaClass.getDword(cmd, offset);
			itemGroups[i] = MainGarleRaClass.getDword(cmd, offset + 4);
			itemIcons[i] = (BitmapDrawable) MainGarleRaClass.thisClass.getResources().getDrawable(MainGarleRaClass.apc.getStripIcon(MainGarleRaClass.getDword(cmd, offset + 8)));
			if (itemGroups[i] == 0)
				firstGroupCount++;
			if (itemGroups[i] <= 1)
				secondGroupEnd++;
			if (i == 0) {
				iconWidth = itemIcons[i].getBitmap().getWidth();
				iconHeight = itemIcons[i].getBitmap().getHeight();
			}
		}
		int m = MainGarleRaClass.getDword(cmd, offset);
		offset += 4;
		groupIds = new int[m];
		groupNames = new String[m][];
		for (int i = 0; i < m; i++) {
			groupIds[i] = MainGarleRaClass.getDword(cmd, offset);
			groupNames[i] = new String[MainGarleRaClass.getDword(cmd, offset + 4)];
			offset += 8;
			for (int j = 0; j < groupNames[i].length; j++) {
				int length = MainGarleRaClass.getDword(cmd, offset);
				groupNames[i][j] = new String(cmd, offset + 4, length, java.nio.charset.StandardCharsets.UTF_16LE);
				offset += 4 + length;
			}
		}
		rgbTable = new int[MainGarleRaClass.getDword(cmd, offset) * 3];
		offset += 4;
		for (int i = 0; i < rgbTable.length; i += 3, offset += 4) {
			int color = MainGarleRaClass.getDword(cmd, offset);
			rgbTable[i] = color & 0xff;
			rgbTable[i + 1] = (color >> 8) & 0xff;
			rgbTable[i + 2] = (color >> 16) & 0xff;
		}
		// The checked highlight drawn under an icon: the icon's size plus a margin, in the
		// highlight colour of the strip editor's list.
		int margin = dpToPx(4);
		checkedHighlight = Bitmap.createBitmap(iconWidth + 2 * margin, iconHeight + 2 * margin, Bitmap.Config.ARGB_8888);
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		paint.setColor(android.graphics.Color.argb(255, 255, 176, 96));
		new android.graphics.Canvas(checkedHighlight).drawRoundRect(new android.graphics.RectF(0, 0, checkedHighlight.getWidth(), checkedHighlight.getHeight()), margin, margin, paint);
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

	/**
	 * Strip editor: lists the buttons strip pos offers, ids[from..from+counts[pos]) with their
	 * labels, each row keeping its index in itemIds as extra.
	 */
	public static void refreshList(int[] ids, ListView list, FileItemAdapter adapter, int[] counts, String[] labels, int pos) {
		lastSelection = -1;
		int from = 0;
		for (int i = 0; i < pos; i++)
			from += counts[i];
		adapter.clear();
		for (int j = from; j < from + counts[pos]; j++)
			for (int i = 0; i < itemIds.length; i++)
				if (itemIds[i] == ids[j]) {
					adapter.addItem(new FileItemView(MainGarleRaClass.thisClass, labels[j], itemIcons[i], i, 0));
					i = itemIds.length;
				}
		adapter.notifyDataSetChanged();
	}

	// ████████ forms, notice, trial and web page (ids 34-40), built in code from the block of command 52
	// Texts come as the block's names (names[0] the title), list entries as its strings. Each dialog
	// is modal until closed, and closing it without a reply sends the empty one.
	private static View scrolling(View form) {
		android.widget.ScrollView scroll = new android.widget.ScrollView(MainGarleRaClass.thisClass);
		scroll.addView(form);
		return scroll;
	}

	private static EditText formEdit(android.widget.LinearLayout form, String label, int inputType) {
		form.addView(label(MainGarleRaClass.thisClass, label));
		EditText edit = new EditText(MainGarleRaClass.thisClass);
		edit.setInputType(inputType);
		edit.setSingleLine(true);
		form.addView(edit);
		return edit;
	}

	/**
	 * Registration (34). names: 1-3 labels of name, e-mail and country (an error text starts with
	 * the label), 4 the end of the error texts, 5 register, 6 cancel, 7 success text, 8 failure
	 * text, 9 product, 10 version, 11 key, 12 serial; strings: the countries, in the positions of
	 * CountryCodeMap. RegisterTask posts the form; only HTTP 200 closes the dialog with {1,1}.
	 */
	private Dialog createRegisterDialog(final DataBlock block) {
		android.widget.LinearLayout form = column(MainGarleRaClass.thisClass);
		final android.widget.TextView nameLabel = label(MainGarleRaClass.thisClass, block.names[1]);
		form.addView(nameLabel);
		final EditText name = new EditText(MainGarleRaClass.thisClass);
		name.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		form.addView(name);
		final android.widget.TextView emailLabel = label(MainGarleRaClass.thisClass, block.names[2]);
		form.addView(emailLabel);
		final EditText email = new EditText(MainGarleRaClass.thisClass);
		email.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		form.addView(email);
		final android.widget.TextView countryLabel = label(MainGarleRaClass.thisClass, block.names[3]);
		form.addView(countryLabel);
		Integer position = new CountryCodeMap().get(java.util.Locale.getDefault().getCountry());
		final Spinner country = spinnerOf(MainGarleRaClass.thisClass, block.strings, 0, block.strings.length, position != null ? position : -1);
		form.addView(country);
		final AlertDialog dlg = buildDialog(this, block.names[0], scrolling(form), block.names[5], block.names[6], null);
		final DialogHelper owner = this;
		dlg.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
			public void onShow(android.content.DialogInterface d) {
				android.widget.Button submit = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
				submit.setOnClickListener(new RegisterFormClickListener(owner, name, email, country, nameLabel, block.names[4], emailLabel,
						countryLabel, submit, block.names[9], block.names[10], block.names[11], dlg, block.names[7], block.names[8], block.names[12]));
			}
		});
		return dlg;
	}

	/**
	 * Send-data form (35). names: 1 platform label, 2-6 labels of the five fields (the second is
	 * the e-mail), 7 send, 8 cancel, 9 question when the e-mail is empty, 10 e-mail error; strings:
	 * the platforms. Reply: [dword platform] and the five fields as UTF-16LE, each ending in 0,0.
	 */
	private Dialog createSendDataDialog(DataBlock block) {
		android.widget.LinearLayout form = column(MainGarleRaClass.thisClass);
		form.addView(label(MainGarleRaClass.thisClass, block.names[1]));
		Spinner platform = spinnerOf(MainGarleRaClass.thisClass, block.strings, 0, block.strings.length, -1);
		form.addView(platform);
		EditText[] fields = new EditText[5];
		for (int i = 0; i < 5; i++)
			fields[i] = formEdit(form, block.names[2 + i], android.text.InputType.TYPE_CLASS_TEXT
					| (i == 1 ? android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : 0));
		AlertDialog dlg = buildDialog(this, block.names[0], scrolling(form), block.names[7], block.names[8], null);
		setButtonActions(dlg, new SendDataClickListener(this, fields[0], fields[1], fields[2], fields[3], fields[4], platform, block.names[9],
				dlg, block.names[10]), null);
		return dlg;
	}

	/** Five-field form (36). names: 1-5 labels, 6 OK, 7 cancel. Reply: five UTF-16LE texts, each ending in 0,0. */
	private Dialog createFiveFieldsDialog(DataBlock block) {
		android.widget.LinearLayout form = column(MainGarleRaClass.thisClass);
		EditText[] fields = new EditText[5];
		for (int i = 0; i < 5; i++)
			fields[i] = formEdit(form, block.names[1 + i], android.text.InputType.TYPE_CLASS_TEXT);
		AlertDialog dlg = buildDialog(this, block.names[0], scrolling(form), block.names[6], block.names[7], null);
		setButtonActions(dlg, new ComposeFieldsListener(this, fields[0], fields[1], fields[2], fields[3], fields[4], dlg), null);
		return dlg;
	}

	/**
	 * Credentials (37). names: 1-3 labels of first name, last name and company, 4 OK, 5 cancel.
	 * Reply: the three as UTF-16LE, each ending in 0,0.
	 */
	private Dialog createCredentialsDialog(DataBlock block) {
		android.widget.LinearLayout form = column(MainGarleRaClass.thisClass);
		int personName = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
		EditText first = formEdit(form, block.names[1], personName);
		EditText last = formEdit(form, block.names[2], personName);
		EditText company = formEdit(form, block.names[3], android.text.InputType.TYPE_CLASS_TEXT);
		AlertDialog dlg = buildDialog(this, block.names[0], scrolling(form), block.names[4], block.names[5], null);
		setButtonActions(dlg, new CredentialsClickListener(this, first, last, company, dlg), null);
		return dlg;
	}

	/** Notice (38). names: 1 text, 2 "don't show again", 3 OK. Reply: {1,0} when checked, else empty. */
	private Dialog createNoticeDialog(DataBlock block) {
		android.widget.LinearLayout form = column(MainGarleRaClass.thisClass);
		form.addView(label(MainGarleRaClass.thisClass, block.names[1]));
		android.widget.CheckBox dontShow = new android.widget.CheckBox(MainGarleRaClass.thisClass);
		dontShow.setText(block.names[2]);
		form.addView(dontShow);
		AlertDialog dlg = buildDialog(this, block.names[0], scrolling(form), block.names[3], null, null);
		setButtonActions(dlg, new DialogCheckBoxClickListener(this, dontShow, dlg), null);
		return dlg;
	}

	/**
	 * Trial (39). names: 1 text, 2 store button, 3 store link, 4 close, 5 quit; values {1}: the
	 * store button opens the link and ends the app, otherwise the link is kept until the app is
	 * ready (command 74). The trial stays a trial.
	 */
	private Dialog createTrialDialog(DataBlock block) {
		android.widget.LinearLayout form = column(MainGarleRaClass.thisClass);
		form.addView(label(MainGarleRaClass.thisClass, block.names[1]));
		AlertDialog dlg = buildDialog(this, block.names[0], scrolling(form), block.names[2], block.names[5], block.names[4]);
		setButtonActions(dlg, new TrialDialogClickListener(this, block, dlg), new FinishClickListener(this), new DismissClickListener(this, dlg));
		return dlg;
	}

	/**
	 * Web page viewer (40). names: 1 close, 2 find, 3 the page's address, 5 top, 6 and 7 title and
	 * prompt of the search text (asked through dialog 6), 8 back, 9 next match, 10 new search. It
	 * opens in prompt mode (close, find, top); a search text given in dialog 6 switches to find mode,
	 * where the buttons (8, 9, 10) go back to prompt mode, find the next match and ask again; a
	 * cancelled one leaves the viewer as it was. Reply: empty.
	 */
	private Dialog createWebPageDialog(final DataBlock block) {
		final WebView webView = new WebView(MainGarleRaClass.thisClass);
		new LoadUrlTask(this, webView).execute(block.names[3]);
		final AlertDialog dlg = buildDialog(this, block.names[0], webView, block.names[1], block.names[2], block.names[5]);
		final DialogHelper owner = this;
		dlg.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
			public void onShow(android.content.DialogInterface d) {
				android.widget.Button positive = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
				dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new FindNextOrToggleClickListener(owner, webView, block, webView));
				dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ScrollOrToggleClickListener(owner, webView, webView, block));
				positive.setOnClickListener(new DialogConfirmClickListener(owner, dlg, positive, block, dlg.getButton(AlertDialog.BUTTON_NEGATIVE),
						dlg.getButton(AlertDialog.BUTTON_NEUTRAL), webView));
			}
		});
		promptMode = true;
		return dlg;
	}
}
