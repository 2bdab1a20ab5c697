/*
 * Builds and fills the presentation app's dialogs from data blocks sent by the engine, turns the
 * user's entries into a reply, and drives a table of audio players on the engine's request.
 * layoutFor maps a dialog id to a layout resource. onPopupResult then strips an 8-byte header,
 * decodes the block as a StringList or a DataBlock, and fills and wires the widgets. Dialogs that
 * submit through onClick register their input views in controls, and onClick walks that list in
 * order to build the StringList reply it hands to DialogHelper.closeDialog. Player messages arrive
 * in onDataReceived, which keeps parallel static arrays of ids, sources and MediaPlayers and
 * answers each message with a 4-byte result through libIO; appSpecific's pause and resume requests
 * release and rebuild those players through swapMediaPlayers.
 */
package garlera.applications.presentations;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.DataBlock;
import garlera.applications.allmakers.DialogHelper;
import garlera.applications.allmakers.EditNumeric;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.allmakers.Orientation;
import garlera.applications.allmakers.PaperSize;
import garlera.applications.allmakers.TabSetupBase;
import garlera.applications.filemanager.StringList;

/**
 * The class is its own click listener. Every button wired with setOnClickListener(this) lands in
 * onClick, which tells a cancel click, a slide image click and a submitting click apart. It also
 * uses contentView, memoryBudget, applyOrientationSize and setupTabs, which it inherits from
 * TabSetupBase.
 */
public final class PresentationsDialogs extends garlera.applications.allmakers.TabSetupBase implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
   /**
    * Views whose values onClick serializes, in list order, so the order in which a dialog adds
    * them is the field order of its reply. Each dialog that submits through onClick clears the
    * list and fills it again.
    */
   private ArrayList<View> controls;
   /**
    * Each dialog that routes its cancel button to onClick sets this to R.id.ButtonCancel. A click
    * on a view with this id skips the reply building in onClick.
    */
   private int cancelButtonId = 0;      // button id, that close dialog
   /**
    * Position in slideIds of the highlighted layout image. onClick sets it to -1 when the clicked
    * image's id is not in slideIds, and reports it for any ImageView control.
    */
   private int selectedIndex   = -1;
   /**
    * Image currently drawn at full alpha. onClick dims it back to 128 before it highlights the
    * newly clicked image.
    */
   private ImageView selectedView = null;
   /**
    * onClick clears it at the start of each click. onItemUpdate reads it after a dictionary
    * download, so it must still hold the options values captured when the dictionary button was
    * pressed.
    */
   private byte[] resultBytes = null;   // the bytearray variable for send reply
   /**
    * Engine-visible ids. playerIds, playerSources and players are parallel arrays, and slots 0 to
    * lastPlayerIndex are in use. All three are null when no player exists, and unused slots hold
    * id 0.
    */
   private static int[] playerIds = null;
   /**
    * Last id handed out. Id 0 is never issued, because indexOfPlayer also scans unused slots, and
    * those hold id 0.
    */
   private static int nextPlayerId = 0;
   /**
    * A slot holds null after swapMediaPlayers released its player, or after a rebuild failed.
    */
   private static MediaPlayer[] players = null;
   /**
    * Path each player was opened from, kept so that swapMediaPlayers can re-create a released
    * player.
    */
   private static String[] playerSources = null;
   /**
    * Index of the last used slot. It is 0 both with one player and with none; a null playerIds
    * tells the two apart.
    */
   private static int lastPlayerIndex = 0;
   /**
    * Length of the three player arrays. It grows and shrinks in steps of playerGrowStep.
    */
   private static int playerCapacity = 0;
   /**
    * Playback positions saved by swapMediaPlayers(true), indexed like players. The field is null
    * outside a pause.
    */
   private static int[] savedPositions = null;
   /**
    * Per-slot bit set saved with the positions: 2 means the player was playing, 4 means it was
    * looping. A slot whose player was already null keeps 0.
    */
   private static int[] savedFlags = null;
   /**
    * Step used both to grow and to shrink the player arrays, so capacity is always a multiple of
    * 16.
    */
   private static int playerGrowStep = 16;

   // ListView Adapter
   private static ArrayAdapter<String> cachedAdapter = null;
   /**
    * Set after a dictionary download succeeds and closes the options dialog. The next
    * populateOptionsDialog then selects the newly listed dictionary instead of the engine's saved
    * index, and clears the flag.
    */
   private static boolean refreshDictionary = false;

   /**
    * Toolbar strip icons, looked up by position in getStripIcon. The entry order is the index
    * contract with the caller.
    */
   private static final int[] stripIcons = new int[]
   {
      R.drawable.strip_main_file,
      R.drawable.strip_main_edit,
      R.drawable.strip_main_format,
      R.drawable.strip_main_slide,
      R.drawable.strip_main_kbd,
      R.drawable.strip_file_new,
      R.drawable.strip_file_open,
      R.drawable.strip_file_save,
      R.drawable.strip_file_saveas,
      R.drawable.strip_file_pdfexp,
      R.drawable.strip_edit_undo,
      R.drawable.strip_edit_redo,
      R.drawable.strip_edit_cut,
      R.drawable.strip_edit_copy,
      R.drawable.strip_edit_paste,
      R.drawable.strip_edit_search,
      R.drawable.strip_slide_goto,
      R.drawable.strip_main_zoom,
      R.drawable.strip_extra_charspec,
      R.drawable.strip_extra_pgfspec,
      R.drawable.strip_extra_tabs,
      R.drawable.strip_format_bullets,
      R.drawable.strip_format_numbering,
      R.drawable.strip_slide_insert,
      R.drawable.strip_slide_delete,
      R.drawable.strip_slide_prev,
      R.drawable.strip_slide_next,
      R.drawable.strip_main_startshow,
      R.drawable.strip_extra_showfrom,
      R.drawable.strip_extra_pref,
      R.drawable.strip_main_help,
      R.drawable.strip_edit_select,
      R.drawable.strip_format_face,
      R.drawable.strip_format_size,
      R.drawable.strip_format_style,
      R.drawable.strip_format_underline
   };

   /**
    * Refers to the same array that populateInsertSlideDialog builds. onClick looks up the clicked
    * image id here to get its position.
    */
   private Integer[] slideIds;          // ids of the slide layout images
   private AlertDialog currentDialog;   // options dialog
   /**
    * Set on every onPopupResult. onClick closes this dialog, so a click is always routed to the
    * most recently prepared dialog.
    */
   private AlertDialog dialog;          // reference to the current dialog
   /**
    * Each new instance overwrites this static reference with itself.
    */
   static PresentationsDialogs instance; // instance of this class
   /**
    * Read from the options strings. onClick shows it and keeps the dialog open when the
    * control-mode group has no checked button.
    */
   String controlModeMessage;           // message shown when no control mode is selected
   private String dictionaryTitle;      // dictionary dialog title
   private String dictionaryPositive;   // dictionary dialog positive button
   /**
    * onViewAction puts this text in front of the download percentage on the dictionary button.
    */
   private String progressFormat;       // the progress label prefix
   private String enabledLabel;         // enabled dictionary item label
   private String failedTitle;          // dictionary download failed title
   private AlertDialog optionsDialog;   // options dialog
   /**
    * Joined directly with a file name, with no separator inserted between them.
    */
   String dictionaryDir;                // the dictionaries directory

   /**
    * Page setup clears this flag. Save-as-image clears it while filling the fields and sets it
    * only once the dialog is ready.
    */
   public static boolean pendingchange  = false;
   /**
    * onClick sets it when the dictionary button in controls fired. It shows the dictionary picker
    * instead of closing, then clears the flag.
    */
   static private boolean dictionaryPending = false;

   // save image dialog state
   String rangeMessage;
   /**
    * Width, height, minimum and maximum from entries 1 to 4 of the save-image strings.
    */
   int aspectWidth;
   int aspectHeight;
   int rangeMin;
   int rangeMax;
   /**
    * Save-image width and height fields and the range selection group. They are kept as fields so
    * that other code can reach them after onPopupResult returns.
    */
   EditText editWidth;
   EditText editHeight;
   RadioGroup selectionGroup;
   /**
    * Id of the options dialog, stored together with its content view by populateOptionsDialog.
    */
   int dialogId;
   private DialogHelper host;
   View dialogView;

   /**
    * The only constructor. It also publishes the new object through the static instance field.
    */
   PresentationsDialogs(DialogHelper host)
   {
      super();

      // memoryBudget is inherited from TabSetupBase and is set before anything else runs.
      memoryBudget = 9437184;
      this.host = host;
      controls = new ArrayList<View>();
      instance = this;
   }

   /**
    * Called with true, it releases every player and records its position plus a playing (2) and a
    * looping (4) flag. Called with false, it rebuilds each player from its stored source and
    * restores that state. Restoring reads the saved arrays, so a call with false rebuilds only the
    * players released by a preceding call with true.
    */
   private static int swapMediaPlayers(boolean free)
   {
      // With no player table there is nothing to release or rebuild. Every path returns 0.
      if (playerIds != null)
      {
         if (free)
         {
            // Fresh zero-filled arrays cover every used slot. A slot whose player is already null
            // keeps flag 0 and position 0.
            savedFlags = new int[lastPlayerIndex + 1];
            savedPositions = new int[lastPlayerIndex + 1];
            for (int i = 0; i <= lastPlayerIndex; i++)
            {
               if (players[i] != null)
               {
                  // A player that was playing and looping stores 2 | 4 = 6.
                  if (players[i].isPlaying())
                     savedFlags[i] |= 2;
                  if (players[i].isLooping())
                     savedFlags[i] |= 4;
                  // The position must be read before release(), because a released MediaPlayer can
                  // no longer be queried.
                  savedPositions[i] = players[i].getCurrentPosition();
                  players[i].release();
                  players[i] = null;
               }
            }
         }
         else
         {
            // Each player is re-created from playerSources, because a released MediaPlayer cannot
            // be prepared again. A player created since the release is live and has no saved state.
            for (int i = 0; i <= lastPlayerIndex; i++)
            {
               // Skips three kinds of slot: a slot that is already live, any slot when there is no
               // saved state, and a slot past the saved arrays. The last case covers a player
               // added after the pause that made lastPlayerIndex grow.
               if (players[i] != null || savedFlags == null || i >= savedFlags.length)
                  continue;
               try
               {
                  // prepare() is synchronous, so each rebuild blocks until the source is opened.
                  players[i] = new MediaPlayer();
                  players[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
                  players[i].setDataSource(playerSources[i]);
                  players[i].prepare();
               }
               catch (IllegalArgumentException e)
               {
                  // On any setup failure the new player is released and the slot stays null. Play,
                  // rewind, pause, resume and status requests then skip that slot because of their
                  // null check.
                  players[i].release();
                  players[i] = null;
               }
               catch (IllegalStateException e)
               {
                  players[i].release();
                  players[i] = null;
               }
               catch (IOException e)
               {
                  players[i].release();
                  players[i] = null;
               }

               // skip a player that could not be prepared again
               if (players[i] == null)
                  continue;

               // The seek happens before start, so playback resumes at the saved position; a saved
               // position of 12000 ms resumes 12 seconds in.
               players[i].seekTo(savedPositions[i]);
               if ((savedFlags[i] & 4) != 0)
                  players[i].setLooping(true);

               if ((savedFlags[i] & 2) != 0)
                  players[i].start();
            }
            // Dropping the saved state ends the pause. A second resume finds savedFlags null and
            // leaves every slot untouched.
            savedPositions = null;
            savedFlags = null;
         }
      }

      return 0;
   }

   /**
    * Sets up the layout's ButtonCancel with the shared cancel label and a CancelDialogListener for
    * dlg. It bypasses onClick, so cancelButtonId plays no part here.
    */
   private Button setupCancelButton(AlertDialog dlg, View view)
   {
      Button buttonCancel = (Button) view.findViewById(R.id.ButtonCancel);
      buttonCancel.setText(DialogHelper.cancelLabel);
      buttonCancel.setOnClickListener(new CancelDialogListener(this, dlg));
      return buttonCancel;
   }

   /**
    * Like setupCancelButton, but takes the caption from the caller and attaches a
    * CloseDialogListener instead.
    */
   private Button setupCancelButtonWithText(AlertDialog dlg, View view, String sText)
   {
      Button buttonCancel = (Button) view.findViewById(R.id.ButtonCancel);
      buttonCancel.setText(sText);
      buttonCancel.setOnClickListener(new CloseDialogListener(this, dlg));
      return buttonCancel;
   }

   private void populateOptionsDialog(final int dialogId, final AlertDialog dlg, View content, Vector<String> strings)
   {
      int count;
      try
      {
         // optionsDialog is the dialog that onItemUpdate closes after a successful dictionary
         // download.
         this.dialogId = dialogId;
         dialogView = content;
         optionsDialog = dlg;
         InputFilter[] FilterArray = new InputFilter[1];
         InputFilter[] FilterArrayInit = new InputFilter[1];
         InputFilter[] FilterArrayNumber = new InputFilter[1];
         // Not attached to the dialog. It only takes in one string so that the read index moves
         // past it.
         TextView tvDummy = new TextView(MainGarleRaClass.thisClass);

         TextView tvFirstName      = (TextView) content.findViewById(R.id.LabelFirstName);
         EditText etFirstName      = (EditText) content.findViewById(R.id.EditFirstName);
         TextView tvInitials       = (TextView) content.findViewById(R.id.LabelInitials);
         EditText etInitials       = (EditText) content.findViewById(R.id.EditInitials);
         content.findViewById(R.id.radioNone);
         content.findViewById(R.id.radioMouse);
         content.findViewById(R.id.radioKiosk);
         content.findViewById(R.id.editTextDelay);
         content.findViewById(R.id.textViewDelay);
         TextView tvAutoSave       = (TextView) content.findViewById(R.id.labelAutosave);
         CheckBox cbAutoSave       = (CheckBox) content.findViewById(R.id.CheckBoxAutoSave);
         EditNumeric etAutoSaveSec = (EditNumeric) content.findViewById(R.id.EditAutoSave);
         TextView tvAutoSaveSec    = (TextView) content.findViewById(R.id.LabelAutoSave);
         TextView tvDummy2         = new TextView(MainGarleRaClass.thisClass);
         TextView tvSpell          = (TextView) content.findViewById(R.id.LabelSpell);
         CheckBox cbOpenGl         = (CheckBox) content.findViewById(R.id.CheckBoxOpenGl);
         CheckBox cbAutoKbd        = (CheckBox) content.findViewById(R.id.OptionsAutoKbdOpen);
         TextView tvLang           = (TextView) content.findViewById(R.id.LabelLang);
         Spinner cbLang            = (Spinner) content.findViewById(R.id.ComboLang);
         CheckBox cbBackup         = (CheckBox) content.findViewById(R.id.CheckBoxBackup);
         CheckBox cbScrollHandle   = (CheckBox) content.findViewById(R.id.CheckBoxShowScrollHandle);
         TextView tvUserFonts      = (TextView) content.findViewById(R.id.LabelUserFonts);
         EditText etUserFonts      = (EditText) content.findViewById(R.id.EditUserFonts);
         TextView tvDefType        = (TextView) content.findViewById(R.id.LabelDefaultType);
         Spinner cbDefType         = (Spinner) content.findViewById(R.id.ComboDefaultType);
         Spinner cbSpell           = (Spinner) content.findViewById(R.id.ComboSpell);
         Button tvAddDict        = (Button) content.findViewById(R.id.buttonAddDictionary);

         Button btnOK              = (Button) content.findViewById(R.id.ButtonOk);
         Button btnCancel          = (Button) content.findViewById(R.id.ButtonCancel);

         // the first string is not used
         int index = 1;
         tvDummy2.setText(strings.get(index++));
         tvDummy.setText(strings.get(index++));

         tvFirstName.setText(strings.get(index++));                 // New document author name
         etFirstName.setText(strings.get(index++));
         // Limits the author name to 99 characters and the initials to 9.
         FilterArray[0] = new InputFilter.LengthFilter(99);
         etFirstName.setFilters(FilterArray);

         tvInitials.setText(strings.get(index++));                  // author's initials
         etInitials.setText(strings.get(index++));
         FilterArrayInit[0] = new InputFilter.LengthFilter(9);
         etInitials.setFilters(FilterArrayInit);

         tvAutoSave.setText(strings.get(index++));                  // autosave per
         cbAutoSave.setText(strings.get(index++));                  // enable autosave
         // A flag of "1" checks the box and any other number leaves it unchecked. A non-numeric
         // flag throws, and the outer catch closes the dialog.
         cbAutoSave.setChecked((Integer.parseInt(strings.get(index++)) == 1));
      
         tvAutoSaveSec.setText(strings.get(index++));               // seconds
         etAutoSaveSec.setText(strings.get(index++));
         // The 1 to 100 range check happens on submit. The 3-character filter still lets "100" be
         // typed.
         etAutoSaveSec.setNumericInput();
         etAutoSaveSec.setRange(1.0, 100.0);

         FilterArrayNumber[0] = new InputFilter.LengthFilter(3);
         etAutoSaveSec.setFilters(FilterArrayNumber);

         cbAutoKbd.setText(strings.get(index++));
         cbAutoKbd.setChecked((Integer.parseInt(strings.get(index++)) == 1));

         cbOpenGl.setText(strings.get(index++));
         cbOpenGl.setChecked((Integer.parseInt(strings.get(index++)) == 1));
         cbBackup.setText(strings.get(index++));
         cbBackup.setChecked((Integer.parseInt(strings.get(index++)) == 1));
         cbScrollHandle.setText(strings.get(index++));
         cbScrollHandle.setChecked((Integer.parseInt(strings.get(index++)) == 1));

         // This read does not move index, so every later read uses ++index. The language list
         // therefore starts at entry 21.
         tvLang.setText(strings.get(index));

         ArrayAdapter<String> comboLangAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
         comboLangAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

         // the entries end with '#' followed by the selected index
         String langString;
         // Reads entries until one starts with '#'. For "English", "Deutsch", "#1" it lists two
         // languages and selects position 1. An empty entry, or a list with no '#' before the end,
         // throws, and the catch closes the dialog.
         do
         {
            langString = strings.get(++index);
            if (langString.charAt(0) != '#')
               comboLangAdapter.add(langString);
         } while (langString.charAt(0) != '#');

         cbLang.setAdapter(comboLangAdapter);
         String indexValue = langString.substring(1, langString.length());
         cbLang.setSelection(Integer.parseInt(indexValue));
         DialogHelper.setSpinnerPrompt(cbLang, tvLang.getText().toString());

         tvUserFonts.setText(strings.get(++index));            // user fonts directory
         etUserFonts.setText(strings.get(++index));

         tvDefType.setText(strings.get(++index));                  // default document type

         ArrayAdapter<String> comboTypeAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
         comboTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         // A count-prefixed list: for "3", then three type names, then "0", the spinner gets three
         // entries and selects the first.
         int iComboTypeCount = Integer.parseInt(strings.get(++index));

         for (int j = 0; j < iComboTypeCount; j++)
            comboTypeAdapter.add(strings.get(++index));
         cbDefType.setAdapter(comboTypeAdapter);
         cbDefType.setSelection(Integer.parseInt(strings.get(++index)));   
         DialogHelper.setSpinnerPrompt(cbDefType, tvDefType.getText().toString());

         tvSpell.setText(strings.get(++index));                    // spelling dictionary language

         ArrayAdapter<String> comboSpellAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
         comboSpellAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         // Same '#'-terminated format as the language list: spell dictionaries, then the selected
         // index.
         do
         {
            langString = strings.get(++index);
            if (langString.charAt(0) != '#')
               comboSpellAdapter.add(langString);
         } while (langString.charAt(0) != '#');
         
         // after a dictionary was added, select the first entry that was not listed before
         cbSpell.setAdapter(comboSpellAdapter);
         // Compares the new list with the one from the previous options dialog and selects the
         // first entry that was not in it. If every entry was listed before, the spinner keeps its
         // default selection and the '#' index is ignored.
         if (refreshDictionary)
         {
            for (int i = 0; i < comboSpellAdapter.getCount(); i++)
            {
               String newValue = comboSpellAdapter.getItem(i);
               boolean listedBefore = false;
               for (int j = 0; j < cachedAdapter.getCount(); j++)
               {
                  if (newValue.equals(cachedAdapter.getItem(j)))
                  {
                     listedBefore = true;
                     break;
                  }
               }
               if (!listedBefore)
               {
                  cbSpell.setSelection(i);
                  break;
               }
            }
            refreshDictionary = false;
         }
         else
         {
            indexValue = langString.substring(1, langString.length());
            cbSpell.setSelection(Integer.parseInt(indexValue));
         }

         // update cache
         cachedAdapter = comboSpellAdapter;
         DialogHelper.setSpinnerPrompt(cbSpell, tvSpell.getText().toString());

         // add dictionary strings
         dictionaryTitle = strings.get(++index);
         dictionaryPositive = strings.get(++index);
         progressFormat = strings.get(++index);
         enabledLabel = strings.get(++index);
         failedTitle = strings.get(++index);
         dictionaryDir = strings.get(++index);

         // fill the dictionary map
         AppUtils.sortedMap.clear();
         for (int i = 0; i < 17; i++)
         {
            String key = strings.get(++index);
            String value = strings.get(++index);
            AppUtils.sortedMap.put(key, value);
         }
         // count now points at the first string after the dictionary pairs, where the four tab
         // labels begin.
         count = index + 1;

         tvAddDict.setText(dictionaryTitle);
         tvAddDict.setOnClickListener(this);
         // Starts disabled and is enabled only if at least one dictionary file is missing.
         tvAddDict.setEnabled(false);

         // if some file is missing, enable the button
         for (String key : AppUtils.sortedMap.keySet()) 
         {
            String value = AppUtils.sortedMap.get(key);
            if (value == null)
               continue;

            // A value ending in "x.dic" is checked as dictionaryDir + "x.dic".
            Uri uriPath = Uri.parse(value);
            String fileName = uriPath.getLastPathSegment();
            File filePlace = new File(dictionaryDir + fileName);

            // test the file
            if (!filePlace.exists())
            {
               tvAddDict.setEnabled(true);
               break;
            }
         }

         currentDialog = dlg;
         // Hides the title bar and keeps the soft keyboard hidden when the dialog opens.
         dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

         int[] tabs = new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
         String[] labels = new String[4];
         // Copies the four tab labels that start at count. toArray() copies the whole vector
         // first.
         System.arraycopy(strings.toArray(), count, labels, 0, 4);

         int[] icons = new int[] {
               android.R.drawable.ic_menu_manage,
               android.R.drawable.ic_menu_edit,
               android.R.drawable.ic_menu_save,
               android.R.drawable.ic_menu_agenda
         };
         count += 4;

         // And labels for each tab
         TextView tvUserBar       = (TextView) content.findViewById(R.id.SeparatorUser);
         // Seven section separator labels follow in fixed order: user, format, saving, language,
         // fonts, system, settings.
         tvUserBar.setText(strings.get(count));
         count += 1;

         TextView tvFormatBar     = (TextView) content.findViewById(R.id.SeparatorFormat);
         tvFormatBar.setText(strings.get(count));
         count += 1;

         TextView tvAutosaveBar   = (TextView) content.findViewById(R.id.SeparatorSaving);
         tvAutosaveBar.setText(strings.get(count));
         count += 1;

         TextView tvLangBar       = (TextView) content.findViewById(R.id.SeparatorLanguage);
         tvLangBar.setText(strings.get(count));
         count += 1;

         TextView tvFontsBar      = (TextView) content.findViewById(R.id.SeparatorFonts);
         tvFontsBar.setText(strings.get(count));
         count += 1;

         TextView tvSystemBar     = (TextView) content.findViewById(R.id.SeparatorSystem);
         tvSystemBar.setText(strings.get(count));
         count += 1;

         // for auto keyboard sep
         TextView tvAutoKbdSep    = (TextView) content.findViewById(R.id.SeparatorSetting);
         tvAutoKbdSep.setText(strings.get(count));
         count += 1;

         RadioButton rbNone = (RadioButton) content.findViewById(R.id.radioNone);
         RadioButton rbMouse = (RadioButton) content.findViewById(R.id.radioMouse);
         RadioButton rbKiosk = (RadioButton) content.findViewById(R.id.radioKiosk);
         RadioGroup  rgControl     = (RadioGroup) content.findViewById(R.id.radioGroupGlobalControl);
         EditText    etDelay = (EditText) content.findViewById(R.id.editTextDelay);
         TextView    tvDelay = (TextView) content.findViewById(R.id.textViewDelay);
         TextView    tvSecond = (TextView) content.findViewById(R.id.textViewSecond);
         // Next come the three control-mode labels, the delay label, the seconds unit and the
         // error message for an unchecked mode.
         rbNone.setText(strings.get(count));
         count += 1;
         rbMouse.setText(strings.get(count));
         count += 1;
         rbKiosk.setText(strings.get(count));
         count += 1;
         tvDelay.setText(strings.get(count));
         count += 1;
         tvSecond.setText(strings.get(count));
         count += 1;

         // cache setting for dialog errors
         controlModeMessage = strings.get(count);
         count += 1;

         // Control mode 1 selects mouse and 2 selects kiosk; any other number falls to none. Only
         // kiosk enables the delay field.
         long selection = Long.parseLong(strings.get(count));
         switch((int)(selection))
         {
         default:
         case 0:
            rgControl.check(R.id.radioNone);
            etDelay.setEnabled(false);
            break;
         case 1:
            rgControl.check(R.id.radioMouse);
            etDelay.setEnabled(false);
            break;
         case 2:
            rgControl.check(R.id.radioKiosk);
            etDelay.setEnabled(true);
            break;
         }
         count += 1;

         String sValue = strings.get(count);
         etDelay.setText(sValue);
         count += 1;

         // This listener gets the delay field so that it can react when the control mode changes.
         rgControl.setOnCheckedChangeListener(new KioskFieldToggleListener(this, etDelay));

         // The last string read is the tab to open first, which setupTabs from TabSetupBase
         // receives as a number.
         TabHost tabHost = setupTabs(content, tabs, labels, (int)Long.parseLong(strings.get(count)));
         btnOK.setText(DialogHelper.okLabel);
         btnOK.setOnClickListener(this);

         // the cancel button id, a click on it closes the dialog without reply
         cancelButtonId = R.id.ButtonCancel;
         btnCancel.setText(DialogHelper.cancelLabel);
         btnCancel.setOnClickListener(this);

         // Reply order: name, initials, autosave flag, autosave seconds, keyboard, OpenGL,
         // language index, spell index, user fonts, default type, backup, scroll handle,
         // dictionary button, control mode, delay, current tab. The dictionary button adds a value
         // only when it was the one pressed.
         controls.clear();
         controls.add(etFirstName);
         controls.add(etInitials);

         controls.add(cbAutoSave);      // autosave
         controls.add(etAutoSaveSec);   // number of second for autosave   

         controls.add(cbAutoKbd);
         controls.add(cbOpenGl);
         controls.add(cbLang);
         controls.add(cbSpell);
         controls.add(etUserFonts);
         controls.add(cbDefType);
         controls.add(cbBackup);
         controls.add(cbScrollHandle);
         controls.add(tvAddDict);

         // add the kiosk mode support
         controls.add(rgControl);
         controls.add(etDelay);
         controls.add(tabHost);
      }
      catch (Exception e)
      {
         // Any missing entry or unparsable number ends here, and the dialog closes with a null
         // reply.
         System.err.println("AppSpecificsClass::DlgOptions Ex = " + e.getMessage());
         DialogHelper.closeDialog(dlg, null);
      }
   }

   private void populateInsertSlideDialog(AlertDialog dlg, View content, Vector<String> strings, int size)
   {
      try
      {
         // Twelve layout images. Both arrays must keep the same length and order, because a
         // position in views is the reply value.
         ImageView[] slides = new ImageView[12];
         Integer[] views = new Integer[]{
               R.id.ImageViewSlideLayout0,
               R.id.ImageViewSlideLayout1,
               R.id.ImageViewSlideLayout2,
               R.id.ImageViewSlideLayout3,
               R.id.ImageViewSlideLayout4,
               R.id.ImageViewSlideLayout5,
               R.id.ImageViewSlideLayout6,
               R.id.ImageViewSlideLayout7,
               R.id.ImageViewSlideLayout8,
               R.id.ImageViewSlideLayout9,
               R.id.ImageViewSlideLayout10,
               R.id.ImageViewSlideLayout11};

         for (int i = 0; i < views.length; i++)
            slides[i] = (ImageView) content.findViewById(views[i]);

         Button buttonOK = (Button) content.findViewById(R.id.ButtonOk);
         Button buttonCancel = (Button) content.findViewById(R.id.ButtonCancel);

         // Needs at least title, selection, OK and Cancel labels; fewer strings close the dialog
         // at once.
         if (size < 4)
            DialogHelper.closeDialog(dlg, null);
         else
         {
            int selection = 0;
            dlg.setTitle(strings.get(0));
            // The selection must be 0 to 11. Any other value throws on slides[selection], and the
            // catch closes the dialog.
            selection = Integer.parseInt(strings.get(1));

            ImageView selected = slides[selection];

            // cache references
            slideIds = views;
            selectedIndex = selection;
            selectedView = selected;

            for (int j = 0; j < views.length; j++)
            {
               slides[j].setAdjustViewBounds(true);

               // for the selected item, do not dim
               if (j == selection)
               {
                  slides[j].setSelected(true);
                  // The selected layout is drawn fully opaque (255) and the others at about half
                  // (128). onClick keeps the same convention.
                  slides[j].setAlpha(255);
               }
               else
               {
                  slides[j].setSelected(false);
                  slides[j].setAlpha(128);
               }

               slides[j].setClickable(true);
               // Image clicks reach onClick, which only moves the highlight and leaves the dialog
               // open.
               slides[j].setOnClickListener(this);
            }

            buttonOK.setText(strings.get(2));
            buttonOK.setOnClickListener(this);

            // the cancel button id, a click on it closes the dialog without reply
            cancelButtonId = R.id.ButtonCancel;
            buttonCancel.setText(strings.get(3));
            buttonCancel.setOnClickListener(this);

            controls.clear();
            // One entry is enough. The ImageView branch of onClick reports selectedIndex,
            // whichever image the list holds.
            controls.add(slides[0]);
         }
      }
      catch (Exception e)
      {
         System.err.println("AppSpecificsClass::InsertSlide Ex = " + e.getMessage());
         DialogHelper.closeDialog(dlg, null);
      }
   }

   private void populatePageSetupDialog(final AlertDialog dlg, View content, byte[] data)
   {
      // The DataBlock decodes the whole block, header included. Names: 0 is the title, 1
      // orientation, 2 paper, 3 width, 4 height, 5 on-screen show, 7 custom paper, 8 portrait, 9
      // landscape, 10 custom radio, 11 paper size label.
      DataBlock params = new DataBlock(data);
      dlg.setTitle(params.names[0]);

      pendingchange = false;

      RadioButton rbOnScreenShow  = (RadioButton) content.findViewById(R.id.radioOnScreenShow);
      rbOnScreenShow.setText(params.names[5]);
      RadioButton rbCustom = (RadioButton) content.findViewById(R.id.radioCustom);
      rbCustom.setText(params.names[10]);
      final RadioGroup rgOnScreenShowCustom = (RadioGroup) content.findViewById(R.id.radioGroupOnScreenShowCustom);
      rgOnScreenShowCustom.setVisibility(View.VISIBLE);
      final LinearLayout layoutUserDefine = (LinearLayout) content.findViewById(R.id.layoutUserDefine);
      rgOnScreenShowCustom.setOnCheckedChangeListener(new LayoutVisibilityListener(this, layoutUserDefine));
      // values[0] of 0 checks on-screen show and any other value checks custom.
      rbOnScreenShow.setChecked(params.values[0] == 0);
      rbCustom.setChecked(params.values[0] != 0);
      
      RadioButton rbPortrait      = (RadioButton) content.findViewById(R.id.radioPortrait);
      rbPortrait.setText(params.names[8]);
      RadioButton rbLandscape     = (RadioButton) content.findViewById(R.id.radioLandscape);
      rbLandscape.setText(params.names[9]);
      RadioGroup rgOrientation    = (RadioGroup) content.findViewById(R.id.radioGroupOrientation);

      Spinner spinnerPaper = (Spinner) content.findViewById(R.id.spinnerPaper);

      ArrayAdapter<String> comboPaperAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);
      comboPaperAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      // Lists the known paper sizes in PaperSize.sizes order, with the custom label appended last.
      for (int i = 0; i < PaperSize.sizes.length; i++)
         comboPaperAdapter.add(PaperSize.sizes[i].label());

      // append the user defined option
      comboPaperAdapter.add(params.names[7]);   // Custom label

      spinnerPaper.setAdapter(comboPaperAdapter);
      DialogHelper.setSpinnerPrompt(spinnerPaper, params.names[2]);
      // populate orientation labels
      TextView tvOrientation = (TextView) content.findViewById(R.id.labelOrientation);
      tvOrientation.setText(params.names[1]);

      TextView tvPaperSize = (TextView) content.findViewById(R.id.labelPaper);
      tvPaperSize.setText(params.names[2]);

      TextView tvWidth = (TextView) content.findViewById(R.id.labelWidth);
      tvWidth.setText(params.names[3]);

      TextView tvHeight = (TextView) content.findViewById(R.id.labelHeight);
      tvHeight.setText(params.names[4]);

      TextView tvPaperType = (TextView) content.findViewById(R.id.labelPaperSize);
      tvPaperType.setText(params.names[11]);

      final EditText etWidth         = (EditText) content.findViewById(R.id.editWidth);
      final EditText etHeight        = (EditText) content.findViewById(R.id.editHeight);

      // load dialog items
      etWidth.setText(""+DataBlock.formatLength(params.values[1]));
      etHeight.setText(""+DataBlock.formatLength(params.values[2]));

      PaperSize dataSize = new PaperSize("paper", params.values[1], params.values[2]);
      spinnerPaper.setSelection(PaperSize.indexOf(dataSize));
      rbPortrait.setChecked((dataSize.orientation() == Orientation.PORTRAIT));
      rbLandscape.setChecked((dataSize.orientation() == Orientation.LANDSCAPE));

      // The width and height fields get different key listener classes, each given both fields and
      // the spinner.
      spinnerPaper.setOnItemSelectedListener(new ItemSelectListener(this, rbPortrait, etWidth, etHeight));
      rgOrientation.setOnCheckedChangeListener(new OrientationSwapListener(this, etWidth, etHeight));
      etWidth.setOnKeyListener(new PaperSizeKeyListener(this, etWidth, etHeight, spinnerPaper));
      etHeight.setOnKeyListener(new PaperSizeRefreshListener(this, etWidth, etHeight, spinnerPaper));

      Button buttonOK = (Button) content.findViewById(R.id.ButtonOk);
      buttonOK.setText(DialogHelper.okLabel);
      // The OK listener receives every field and both orientation buttons, together with dlg.
      buttonOK.setOnClickListener(new DialogOkListener(this, rbOnScreenShow, etWidth, tvWidth, etHeight, tvHeight,
                        rbPortrait, rbLandscape, dlg));

      // cancel
      setupCancelButtonWithText(dlg, content, DialogHelper.cancelLabel);
   }

   private static void populateGotoSlideDialog(AlertDialog dlg, Vector<String> strings, int size)
   {
      try
      {
         int index = 0;

         // Needs at least six strings. The first three are title, checked slide and slide count,
         // and the slide titles follow. A count larger than the strings that follow throws, and
         // the catch closes the dialog.
         if (size < 6)
            DialogHelper.closeDialog(dlg, null);

         else
         {  
            String title   = strings.get(index++);
            int checkedSlide = Integer.parseInt(strings.get(index++));
            int slideCount = Integer.parseInt(strings.get(index++));

            // read the slide titles
            String[] slideLabels = new String [slideCount];
            for (int i = 0; i < slideCount; i++)
               slideLabels[i] = strings.get(index++);

            // spread data into helper data
            DialogHelper.listItems = slideLabels;
            DialogHelper.listStyle = 0;
            DialogHelper.minValue = 0;
            DialogHelper.maxValue = 0;
            DialogHelper.checkedItem = checkedSlide;
            DialogHelper.captionText = null;
            DialogHelper.helpText = null;
            DialogHelper.errorText = null;
            DialogHelper.extraText = null;
            DialogHelper.extraHint = null;
            DialogHelper.defaultValue = null;
            DialogHelper.dialogTitle = title;
         }
      }
      catch (Exception e)
      {
         System.err.println("AppSpecificsClass::DlgGotoSlide Ex = " + e.getMessage());
         DialogHelper.closeDialog(dlg, null);
      }
   }

   private void populateTabsDialog(final AlertDialog dlg, View content, byte[] data)
   {
      // values[0] is the number of tab stops, values[1] the value put in the edit field, and the
      // stops themselves start at values[4].
      DataBlock params = new DataBlock(data);

      // setup cancel button first
      setupCancelButton(dlg, content);
      dlg.setTitle(params.names[0]);

      EditText editTabs = (EditText) content.findViewById(R.id.EditTabs);
      editTabs.setText(DataBlock.formatLength(params.values[1]));

      int measureCount = params.values[0];

      ArrayAdapter<String> tabsAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass, 
                              android.R.layout.simple_list_item_1);

      for (int i = 0; i < measureCount; i++)
         tabsAdapter.add(DataBlock.formatLength(params.values[i + 4]));
   
      // The list is sorted before it is shown.
      params.sortAdapter(tabsAdapter);
      
      // load list box measures
      ListView tabsListView = (ListView) content.findViewById(R.id.ListViewTabs);
      tabsListView.setAdapter(tabsAdapter);
      tabsListView.setClickable(true);
      // Each list, button and field listener shares tabsAdapter, so they all act on the same list
      // the OK listener finally submits.
      tabsListView.setOnItemClickListener(new ListItemFillListener(this, editTabs, tabsAdapter));

      Button buttonSet = (Button) content.findViewById(R.id.ButtonSet);
      buttonSet.setText(params.names[1]);
      buttonSet.setOnClickListener(new AddItemListener(this, params, editTabs, tabsAdapter));

      Button buttonClear = (Button) content.findViewById(R.id.ButtonClear);
      buttonClear.setText(params.names[2]);
      buttonClear.setOnClickListener(new RemoveItemListener(this, editTabs, tabsAdapter));

      Button buttonClearAll = (Button) content.findViewById(R.id.ButtonClearAll);
      buttonClearAll.setText(params.names[3]);
      buttonClearAll.setOnClickListener(new ClearListListener(this, tabsAdapter));

      Button buttonOK = (Button) content.findViewById(R.id.ButtonOk);
      buttonOK.setText(DialogHelper.okLabel);
      buttonOK.setOnClickListener(new SaveListListener(this, tabsAdapter, dlg));
   }

   /**
    * Scans all capacity slots, unused ones included, whose id is 0. With no table, capacity is 0,
    * so it returns -1 without reading the null array.
    */
   private static int indexOfPlayer(int playerId)
   {
      int i;
      for (i = 0; i < playerCapacity; i++)
         if (playerId == playerIds[i])
            return i;
      
      return -1;  // not found
   }

   @Override
   public final int layoutFor(int id)
   {
      // Ids 1000, 4000 and 4012 use the main layout. DialogHelper shows the list for those ids
      // from the fields that onPopupResult sets.
      int resourceID = R.layout.main;

      switch(id)
      {
      case 1000:
      case 4000:
      case 4012:
         return R.layout.main;
         
      case 4002:
         resourceID = R.layout.prdlg_userinfocomment;
         break;

      case 4001:
         resourceID = R.layout.prdlg_editcomment;
         break;

      case 4007:
         // Both search dialogs reset DialogHelper's ready state before their layout is chosen.
         DialogHelper.resetReady();
         resourceID = R.layout.prdlg_search_repeat;
         break;

      case 4006:
         DialogHelper.resetReady();
         resourceID = R.layout.prdlg_search_options;
         break;

      case 4005:
         resourceID = R.layout.prdlg_options;
         break;

      case 4008:
         resourceID = R.layout.prdlg_paragraph;
         break;

      case 4009:
         resourceID = R.layout.prdlg_tabs;
         break;

      case 4004:
         resourceID = R.layout.prdlg_insertslide;
         break;

      case 4010:
         resourceID = R.layout.prdlg_newsplittable;
         break;

      case 4011:
         resourceID = R.layout.dlg_pagesetup;
         break;

      case 4013:
         resourceID = R.layout.prdlg_saveimage;
         break;

      case 4014:
         resourceID = R.layout.prdlg_setshow;
         break;

      case 6000:
         resourceID = R.layout.prdlg_name;
         break;

      default:
         // An unknown id returns 0 instead of a layout.
         System.err.println("DialogCreate::Unknown dialog id = " + id);

         // null the view to notify parent
         resourceID = 0;
         break;
      }

      return resourceID;
   }

   @Override
   public final void refresh()
   {
   }

   @Override
   public final void onPopupResult(int id, AlertDialog dlg, View content, byte[] content_data)
   { 
      // Remembered so that onClick closes this dialog.
      dialog = dlg;

      // to comply with our remoting protocol use internal message
      byte[] parms = new byte[content_data.length - 8];  
      // content_data must hold at least 8 bytes. DataBlock dialogs still receive the full block
      // with its header.
      System.arraycopy(content_data, 8, parms, 0, content_data.length - 8);
      Vector<String> strings = null;
      int count = 0;
      StringList sl = null;

      // these dialogs read their data from the raw block instead of a string list
      if ((id != 4009) && (id != 4008) && 
          (id != 4011) && (id != 4012) && 
          (id != 1000) && (id != 4014))
      {
         // Only string-list dialogs get strings and count. For the DataBlock ids, strings stays
         // null and count stays 0.
         sl = new StringList(parms, (byte) 0);
         strings = sl.getStrings();
         count = strings.size();
      }

      // search repeat dialog: do not dim the document behind
      if (id == 4007)
      {
         // Lets the document stay undimmed behind the search bar. With OpenGL enabled, the dialog
         // is also registered with DialogHelper.
         dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

         if (MainGarleRaClass.openGlSuccessStage == MainGarleRaClass.OGLSS_ENABLED)
            DialogHelper.currentDialog = dlg;
      }

      switch (id)
      {
      case 4013:   // save as image
         pendingchange = false;

         // String layout: 0 selection mode, 1 width, 2 height, 3 minimum, 4 maximum, 5 title, 6 to
         // 9 selection labels, 10 to 12 size labels, 13 unit, 14 range label.
         dlg.setTitle(strings.get(5));
         ((TextView) content.findViewById(R.id.LabelSelection)).setText(strings.get(6));
         ((RadioButton) content.findViewById(R.id.radioCurrent)).setText(strings.get(7));
         ((RadioButton) content.findViewById(R.id.radioSelected)).setText(strings.get(8));
         ((RadioButton) content.findViewById(R.id.radioAll)).setText(strings.get(9));

         ((TextView) content.findViewById(R.id.LabelSize)).setText(strings.get(10));

         ((TextView) content.findViewById(R.id.LabelWidth)).setText(strings.get(11));
         ((TextView) content.findViewById(R.id.LabelHeight)).setText(strings.get(12));
         ((TextView) content.findViewById(R.id.TextUnit)).setText(strings.get(13));
         ((TextView) content.findViewById(R.id.TextUnit2)).setText(strings.get(13));

         // The range message is label 14, then entry 4, " - " and entry 3.
         rangeMessage = strings.get(14) + strings.get(4) + " - " + strings.get(3);

         // "0" selects current, "1" selects selected, and any other value selects all.
         int radioID = R.id.radioAll;
         if (strings.get(0).equals("0"))
            radioID = R.id.radioCurrent;
         else if (strings.get(0).equals("1"))
            radioID = R.id.radioSelected;

         selectionGroup = (RadioGroup) content.findViewById(R.id.radioSelection);
         selectionGroup.check(radioID);

         editWidth  = (EditText) content.findViewById(R.id.EditWidth);
         editWidth.setText(strings.get(1));

         editHeight = (EditText) content.findViewById(R.id.EditHeight);
         editHeight.setText(strings.get(2));

         // Parsed after the fields are filled; the key listeners are attached only after this.
         aspectWidth = Integer.parseInt(strings.get(1));
         aspectHeight = Integer.parseInt(strings.get(2));
         rangeMin = Integer.parseInt(strings.get(3));
         rangeMax = Integer.parseInt(strings.get(4));

         // add on key listeners
         editWidth.setOnKeyListener(new RatioKeyListener(this));
         editHeight.setOnKeyListener(new ReverseRatioKeyListener(this));

         Button buttonOK = (Button) content.findViewById(R.id.ButtonOk);
         buttonOK.setText(DialogHelper.okLabel);
         buttonOK.setOnClickListener(new SaveImageSubmitListener(this, dlg));
         setupCancelButtonWithText(dlg, content, DialogHelper.cancelLabel);
         // pendingchange stays false while the fields are filled and is set only after the dialog
         // is fully set up.
         pendingchange = true;
         break;

      case 1000:   // sample list dialog
         {
            // Builds a demonstration list from the full block. Names become the items, values 0
            // and 1 the number range, and strings 0 and 1 the caption and help.
            DataBlock sample = new DataBlock(content_data);
            DialogHelper.dialogTitle = "Sample list dialog";
            DialogHelper.defaultValue = "15";
            DialogHelper.extraHint = null;
            DialogHelper.extraText = null;
            DialogHelper.listItems = sample.names;
            DialogHelper.listStyle = 2;
            DialogHelper.minValue = sample.values[0];
            DialogHelper.maxValue = sample.values[1];
            DialogHelper.checkedItem = 1;
            DialogHelper.captionText = sample.strings[0];
            DialogHelper.helpText = sample.strings[1];
            DialogHelper.errorText = "Unrecognized number.";
            break;
         }

      case 4012:   // list dialog, the first string is the title
         {
            // names[0] is the title and the rest are the items, so the block needs at least one
            // name.
            DataBlock list = new DataBlock(content_data);
            String[] items = new String[list.names.length - 1];
            System.arraycopy(list.names, 1, items, 0, list.names.length - 1);
            DialogHelper.dialogTitle = list.names[0];
            DialogHelper.extraHint = null;
            DialogHelper.extraText = null;
            DialogHelper.listItems = items;
            DialogHelper.listStyle = 0;
            DialogHelper.minValue = 0;
            DialogHelper.maxValue = 0;
            DialogHelper.checkedItem = 0;
            break;
         }

      case 4005:   // options
         // retrieve the content view for the other methods
         contentView = content;
         applyOrientationSize();
         populateOptionsDialog(id, dlg, content, strings);
         break;
         
      case 4008:   // paragraph
         // Value positions: 0 left, 3 right, 6 first line, 9 line spacing, 10 alignment, 11
         // before, 14 after, 17 hyphenation.
         DataBlock params = new DataBlock(content_data);

         // setup cancel button first
         setupCancelButton(dlg, content);
         dlg.setTitle(params.names[0]);

         TextView tvLeft = (TextView) content.findViewById(R.id.LabelLeft);
         tvLeft.setText(params.names[6]);
         EditText editLeft = (EditText) content.findViewById(R.id.EditLeft);
         editLeft.setText(DataBlock.formatLength(params.values[0]));
         
         TextView tvRight = (TextView) content.findViewById(R.id.LabelRight);
         tvRight.setText(params.names[7]);
         EditText editRight = (EditText) content.findViewById(R.id.EditRight);
         editRight.setText(DataBlock.formatLength(params.values[3]));

         TextView tvFirst = (TextView) content.findViewById(R.id.LabelFirst);
         tvFirst.setText(params.names[8]);
         EditText editFirst = (EditText) content.findViewById(R.id.EditFirst);
         editFirst.setText(DataBlock.formatLength(params.values[6]));
         
         // alignment
         TextView tvAlignment = (TextView) content.findViewById(R.id.LabelAlignment);
         tvAlignment.setText(params.names[1]);
         Spinner cbAlignment = (Spinner) content.findViewById(R.id.ComboAlignment);

         ArrayAdapter<String> comboAlignmentAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass,
                                 android.R.layout.simple_spinner_item);
         comboAlignmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         comboAlignmentAdapter.add(params.names[2]);
         comboAlignmentAdapter.add(params.names[3]);
         comboAlignmentAdapter.add(params.names[4]);
         comboAlignmentAdapter.add(params.names[5]);
         cbAlignment.setAdapter(comboAlignmentAdapter);

         // 255 selects the first alignment. Any other value is used directly as the position, so
         // it must be 0 to 3.
         cbAlignment.setSelection((params.values[10] == 255) ? 0 : params.values[10]);
         DialogHelper.setSpinnerPrompt(cbAlignment, params.names[1]);

         // line spacing
         TextView tvLineSpace =(TextView) content.findViewById(R.id.LabelLineSpace);
         tvLineSpace.setText(params.names[9]);
         Spinner cbLineSpace = (Spinner) content.findViewById(R.id.ComboLineSpace);

         ArrayAdapter<String> comboLineSpaceAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass,
                                 android.R.layout.simple_spinner_item);
         comboLineSpaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         comboLineSpaceAdapter.add("1");
         comboLineSpaceAdapter.add("1.5");
         comboLineSpaceAdapter.add("2");
         cbLineSpace.setAdapter(comboLineSpaceAdapter);
         // The spacing value maps by thresholds: 124 picks "1", 150 picks "1.5", and 175 or more
         // picks "2".
         if (params.values[9] < 125)
            cbLineSpace.setSelection(0);
         else if (params.values[9] < 175)
            cbLineSpace.setSelection(1);
         else
            cbLineSpace.setSelection(2);

         DialogHelper.setSpinnerPrompt(cbLineSpace, params.names[9]);

         // space before
         TextView tvBefore =(TextView) content.findViewById(R.id.LabelBefore);
         tvBefore.setText(params.names[10]);
         EditText editBefore = (EditText) content.findViewById(R.id.EditBefore);
         editBefore.setText(DataBlock.formatLength(params.values[11]));

         // space after
         TextView tvAfter =(TextView) content.findViewById(R.id.LabelAfter);
         tvAfter.setText(params.names[11]);
         EditText editAfter = (EditText) content.findViewById(R.id.EditAfter);
         editAfter.setText(DataBlock.formatLength(params.values[14]));

         // hyphenation
         TextView tvHyphen = (TextView) content.findViewById(R.id.LabelHyphen);
         tvHyphen.setText(params.names[12]);
         Spinner cbHyphen = (Spinner) content.findViewById(R.id.ComboHyphen);

         ArrayAdapter<String> comboHyphenAdapter = new ArrayAdapter<String>(MainGarleRaClass.thisClass,
                               android.R.layout.simple_spinner_item);
         comboHyphenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

         comboHyphenAdapter.add(params.names[13]);
         comboHyphenAdapter.add(params.names[14]);
         comboHyphenAdapter.add(params.names[15]);
         comboHyphenAdapter.add(params.names[16]);
         cbHyphen.setAdapter(comboHyphenAdapter);

         // Hyphenation follows the same rule: 255 selects the first of the four entries.
         cbHyphen.setSelection((params.values[17] == 255) ? 0 : params.values[17]);
         DialogHelper.setSpinnerPrompt(cbHyphen, params.names[12]);
         Button buttonOk = (Button) content.findViewById(R.id.ButtonOk);

         buttonOk.setText(DialogHelper.okLabel);
         // The paragraph dialog submits through its own listener, so controls and cancelButtonId
         // are not used here.
         buttonOk.setOnClickListener(new SubmitSettingsListener(this, params, editLeft, editRight, editFirst, editBefore,
                               editAfter, cbLineSpace, cbAlignment, cbHyphen, dlg));
         break;

      case 4009:   // tabs
         populateTabsDialog(dlg, content, content_data);
         break;

      case 6000:   // object name
         try
         {
            InputFilter[] FilterArray = new InputFilter[1];
            View vReferenceName = content.findViewById(R.id.RefNameView);
            TextView tvHelpName = (TextView) content.findViewById(R.id.HelpNameLabel);
            TextView tvHelpValue = (TextView) content.findViewById(R.id.HelpNameValue);
            TextView tvNewName = (TextView) content.findViewById(R.id.NewNameLabel);
            EditText editNewName = (EditText) content.findViewById(R.id.NewNameEdit);
            Button btnOK = (Button) content.findViewById(R.id.ButtonOk);
            Button btnCancel = (Button) content.findViewById(R.id.ButtonCancel);

            // Needs title, reference label and value, new-name label and text, length, OK and
            // Cancel: eight strings.
            if (count < 8)
               DialogHelper.closeDialog(dlg, null);
            else
            {
               dlg.setTitle(strings.get(0));
               // An empty reference label hides the whole reference row.
               if (strings.get(1).length() > 0)
               {
                  tvHelpName.setText(strings.get(1));
                  tvHelpValue.setText(strings.get(2));
                  vReferenceName.setVisibility(View.VISIBLE);
               }
               else
               {
                  vReferenceName.setVisibility(View.GONE);
               }

               tvNewName.setText(strings.get(3));
               editNewName.setText(strings.get(4));
               editNewName.setOnFocusChangeListener(new FocusRetainListener(this, btnOK));
               // A length of 32 allows 31 characters; zero or a negative length allows none.
               int length = Integer.parseInt(strings.get(5));
               if (length > 0)
                  FilterArray[0] = new InputFilter.LengthFilter(length-1);
               else
                  FilterArray[0] = new InputFilter.LengthFilter(0);
               editNewName.setFilters(FilterArray);
               btnOK.setText(strings.get(6));
               btnOK.setOnClickListener(this);

               // the cancel button id, a click on it closes the dialog without reply
               cancelButtonId = R.id.ButtonCancel;
               btnCancel.setText(strings.get(7));
               btnCancel.setOnClickListener(this);
               controls.clear();
               controls.add(editNewName);
            }
         }
         catch(Exception e)
         {
            System.err.println("AppSpecificsClass::DlgName Ex = " + e.getMessage());
            DialogHelper.closeDialog(dlg, null);
         }
         break;

      case 4006:   // search options
         try
         {
            InputFilter[] FilterArray = new InputFilter[1];
            InputFilter[] FilterArrayReplace = new InputFilter[1];
            TextView tvFindLabel = (TextView) content.findViewById(R.id.SearchSearchLabel);
            EditText editFindValue = (EditText) content.findViewById(R.id.SearchSearchValue);
            View vReplace = content.findViewById(R.id.SearchReplaceView);
            TextView tvReplaceLabel = (TextView) content.findViewById(R.id.SearchReplaceLabel);
            EditText editReplaceValue = (EditText) content.findViewById(R.id.SearchReplaceValue);
            CheckBox cbCaseSensitive = (CheckBox) content.findViewById(R.id.SearchCaseSensitiveEnabled);
            CheckBox cbLegalOnly = (CheckBox) content.findViewById(R.id.SearchWholeWordOnlyEnabled);
            Button btnSearch = (Button) content.findViewById(R.id.ButtonOk);
            Button btnCancel = (Button) content.findViewById(R.id.ButtonCancel);

            // Needs twelve strings. Entry 5 is never read, and an empty entry 3 hides the replace
            // row.
            if (count < 12)
               DialogHelper.closeDialog(dlg, null);
            else
            {
               dlg.setTitle(strings.get(0));

               tvFindLabel.setText(strings.get(1));
               editFindValue.setText(strings.get(2));
               // Both search and replace text are limited to 119 characters.
               FilterArray[0] = new InputFilter.LengthFilter(119);
               editFindValue.setFilters(FilterArray);

               if (strings.get(3).length() > 0)
               {
                  tvReplaceLabel.setText(strings.get(3));
                  editReplaceValue.setText(strings.get(4));
                  FilterArrayReplace[0] = new InputFilter.LengthFilter(119);
                  editReplaceValue.setFilters(FilterArrayReplace);
                  vReplace.setVisibility(View.VISIBLE);
               }
               else
                  vReplace.setVisibility(View.GONE);

               cbCaseSensitive.setText(strings.get(6));
               cbCaseSensitive.setChecked((1 == Integer.parseInt(strings.get(7))));
               cbLegalOnly.setText(strings.get(8));
               cbLegalOnly.setChecked((1 == Integer.parseInt(strings.get(9))));
               btnSearch.setText(strings.get(10));
               btnSearch.setOnClickListener(this);

               // the cancel button id, a click on it closes the dialog without reply
               cancelButtonId = R.id.ButtonCancel;
               btnCancel.setText(strings.get(11));
               btnCancel.setOnClickListener(this);

               controls.clear();
               // The replace field is listed even when hidden, so the reply always has find,
               // replace, case flag and whole-word flag.
               controls.add(editFindValue);
               controls.add(editReplaceValue);
               controls.add(cbCaseSensitive);
               controls.add(cbLegalOnly);

               // Blocks the calling thread for one second before onPopupResult returns.
               SystemClock.sleep(1000);
            }
         }
         catch (Exception e)
         {
            System.err.println("AppSpecificsClass::DlgSearch Ex = " + e.getMessage());
            DialogHelper.closeDialog(dlg, null);
         }
         break;

      case 4007:   // search repeat
         try
         {
            Button btnSearch = (Button) content.findViewById(R.id.ButtonSearchRepeatSearch);
            Button btnReplace = (Button) content.findViewById(R.id.ButtonSearchRepeatReplace);
            Button btnReplaceAll = (Button) content.findViewById(R.id.ButtonSearchRepeatReplaceall);
            Button btnCancel = (Button) content.findViewById(R.id.ButtonCancel);

            // Exactly two strings give search and cancel only; four add replace and replace all.
            // Any other count closes the dialog.
            if (count != 4 && count != 2)
               DialogHelper.closeDialog(dlg, null);
            else
            {
               btnSearch.setText(strings.get(0));
               btnSearch.setOnClickListener(this);

               // the cancel button id, a click on it closes the dialog without reply
               cancelButtonId = R.id.ButtonCancel;
               btnCancel.setText(strings.get(1));
               btnCancel.setOnClickListener(this);
               
               if (2 < count)
               {
                  btnReplace.setText(strings.get(2));
                  btnReplace.setOnClickListener(this);
                  btnReplace.setVisibility(View.VISIBLE);
                  btnReplaceAll.setText(strings.get(3));
                  btnReplaceAll.setOnClickListener(this);
                  btnReplaceAll.setVisibility(View.VISIBLE);
               }
               else
               {
                  btnReplace.setVisibility(View.GONE);
                  btnReplaceAll.setVisibility(View.GONE);
               }

               // Only buttons are listed, so the reply is just the caption of the button that
               // fired.
               controls.clear();
               controls.add(btnSearch);
               controls.add(btnReplace);
               controls.add(btnReplaceAll);

               Window window = dlg.getWindow();
               // Places the search bar at the bottom of the screen.
               window.setGravity(Gravity.BOTTOM);
            }
         }
         catch(Exception e)
         {
            System.err.println("AppSpecificsClass::DlgSearchReplace Ex = " + e.getMessage());
            DialogHelper.closeDialog(dlg, null);
         }
         break;

      case 4000:   // go to slide
         // Only the parsed strings are needed; DialogHelper builds the list from them.
         populateGotoSlideDialog(dlg, strings, count);

         break;
      case 4004:   // insert slide
         populateInsertSlideDialog(dlg, content, strings, count);

         break;
      case 4010:   // new split table
         try
         {
            TextView tvRows = (TextView) content.findViewById(R.id.LabelRows);
            TextView tvColumns = (TextView) content.findViewById(R.id.LabelColumns);
            EditText editColumns = (EditText) content.findViewById(R.id.EditColumns);
            EditText editRows = (EditText) content.findViewById(R.id.EditRows);
            Button btnOK = (Button) content.findViewById(R.id.ButtonOk);
            Button btnCancel = (Button) content.findViewById(R.id.ButtonCancel);

            editColumns.setInputType(InputType.TYPE_CLASS_NUMBER);
            editRows.setInputType(InputType.TYPE_CLASS_NUMBER);

            // sl is set here because 4010 is not one of the DataBlock ids. The row and column
            // fields are read by ColumnsRowsListener, not through controls.
            if (sl.size() < 5)
               DialogHelper.closeDialog(dlg, null);
            else
            {
               dlg.setTitle(sl.getString(0));
               tvRows.setText(sl.getString(1));
               tvColumns.setText(sl.getString(2));
               btnOK.setText(sl.getString(3));
               btnOK.setOnClickListener(new ColumnsRowsListener(this, content, dlg));
               cancelButtonId = R.id.ButtonCancel;
               btnCancel.setText(sl.getString(4));
               btnCancel.setOnClickListener(this);
            }
         }
         catch(Exception e)
         {
            System.err.println("AppSpecificsClass::DlgEditComment Ex = " + e.getMessage());
            DialogHelper.closeDialog(dlg, null);
         }
         break;

      case 4011:   // page setup
         populatePageSetupDialog(dlg, content, content_data);
         break;

      case 4002:   // comment author
         try
         {
            TextView tvAuthorLabel = (TextView) content.findViewById(R.id.CommentAuthorityLabel);
            EditText editAuthor = (EditText) content.findViewById(R.id.CommentAuthorityEditText);
            TextView tvInitialsLabel = (TextView) content.findViewById(R.id.CommentInitialsLabel);
            EditText editInitials = (EditText) content.findViewById(R.id.CommentInitialsEditText);
            Button btnOK = (Button) content.findViewById(R.id.ButtonOk);
            Button btnCancel = (Button) content.findViewById(R.id.ButtonCancel);

            // Needs title, author label and name, initials label and value, OK and Cancel: seven
            // strings.
            if (count < 7)
               DialogHelper.closeDialog(dlg, null);
            else
            {
               dlg.setTitle(strings.get(0));
               tvAuthorLabel.setText(strings.get(1));
               editAuthor.setText(strings.get(2));
               tvInitialsLabel.setText(strings.get(3));
               editInitials.setText(strings.get(4));
               btnOK.setText(strings.get(5));
               btnOK.setOnClickListener(this);

               // the cancel button id, a click on it closes the dialog without reply
               cancelButtonId = R.id.ButtonCancel;
               btnCancel.setText(strings.get(6));
               btnCancel.setOnClickListener(this);
               controls.clear();
               controls.add(editAuthor);
               controls.add(editInitials);
            }
         }
         catch(Exception e)
         {
            System.err.println("AppSpecificsClass::DlgAuthorityComment Ex = " + e.getMessage());
            DialogHelper.closeDialog(dlg, null);
         }
         break;

      case 4001:   // edit comment
         try
         {
            TextView tvAuthorLabel = (TextView) content.findViewById(R.id.CommentLabelAuthor);
            TextView tvAuthor = (TextView) content.findViewById(R.id.CommentValueAuthor);
            TextView tvDateTimeLabel = (TextView) content.findViewById(R.id.CommentLabelDateTime);
            TextView tvDateTime = (TextView) content.findViewById(R.id.CommentValueDateTime);
            EditText editComment = (EditText) content.findViewById(R.id.CommentEditText);
            Button btnOK = (Button) content.findViewById(R.id.ButtonOk);
            Button btnCancel = (Button) content.findViewById(R.id.ButtonCancel);

            // Needs eight strings. Only the comment text is editable, so it alone forms the reply.
            if (count < 8)
               DialogHelper.closeDialog(dlg, null);
            else
            {
               dlg.setTitle(strings.get(0));
               tvAuthorLabel.setText(strings.get(1));
               tvAuthor.setText(strings.get(2));
               tvDateTimeLabel.setText(strings.get(3));
               tvDateTime.setText(strings.get(4));
               editComment.setText(strings.get(5));
               btnOK.setText(strings.get(6));
               btnOK.setOnClickListener(this);

               // the cancel button id, a click on it closes the dialog without reply
               cancelButtonId = R.id.ButtonCancel;
               btnCancel.setText(strings.get(7));
               btnCancel.setOnClickListener(this);
               controls.clear();
               controls.add(editComment);
            }
         }
         catch (Exception e)
         {
            System.err.println("AppSpecificsClass::DlgEditComment Ex = " + e.getMessage());
            DialogHelper.closeDialog(dlg, null);
         }
         break;

      case 4014:   // show settings
         // Reuses the params and buttonOk variables declared in the paragraph case, which share
         // the switch's scope. Moving or renaming those declarations breaks this case.
         params = new DataBlock(content_data);
         dlg.setTitle(params.names[0]);

         RadioButton rbNone     = (RadioButton) content.findViewById(R.id.radioNone);
         RadioButton rbMouse    = (RadioButton) content.findViewById(R.id.radioMouse);
         RadioButton rbKiosk    = (RadioButton) content.findViewById(R.id.radioKiosk);
         RadioGroup rgControl     = (RadioGroup) content.findViewById(R.id.radioGroupGlobalControl);
         EditText    etDelay = (EditText) content.findViewById(R.id.editTextDelay);
         TextView    tvDelay = (TextView) content.findViewById(R.id.textViewDelay);
         TextView    tvSecond = (TextView) content.findViewById(R.id.textViewSecond);

         // cache setting for dialog errors
         String wrongSetting = params.names[6];

         tvDelay.setText(params.names[4]);
         tvSecond.setText(params.names[5]);

         rbNone.setText(params.names[1]);
         rbMouse.setText(params.names[2]);
         rbKiosk.setText(params.names[3]);
         // values[0] is the control mode, with the same mapping as the options dialog: 1 mouse, 2
         // kiosk, anything else none.
         switch(params.values[0])
         {
         default:
         case 0:
            rgControl.check(R.id.radioNone);
            etDelay.setEnabled(false);
            break;
         case 1:
            rgControl.check(R.id.radioMouse);
            etDelay.setEnabled(false);
            break;
         case 2:
            rgControl.check(R.id.radioKiosk);
            etDelay.setEnabled(true);
            break;
         }

         // update the value
         etDelay.setText(String.valueOf(params.values[1]));
   
         rgControl.setOnCheckedChangeListener(new KioskToggleListener(this, etDelay));

         buttonOk = (Button) content.findViewById(R.id.ButtonOk);
         buttonOk.setText(DialogHelper.okLabel);
         // The submit listener gets the error text from names[6], used when the mode or delay is
         // not acceptable.
         buttonOk.setOnClickListener(new ModeSubmitListener(this, rgControl, etDelay, wrongSetting,
                           tvDelay, dlg));
         setupCancelButtonWithText(dlg, content, DialogHelper.cancelLabel);
         break;

      default:
         System.err.println("DialogPrepare::Unknown dialog id = " + id);

         // cancel the dialog
         DialogHelper.closeDialog(dlg, null);
         break;
      }
}

   @Override
   public final void onViewAction(int id, View view, int progress)
   {
      switch (id)
      {
        // Only the options dialog reports download progress.
        case 4005:
           Button button = (Button)view.findViewById(R.id.buttonAddDictionary);
           if (button != null)
           {
              // progress is the download progress in percent, for example 42 shows the progress
              // prefix followed by "42%". The button stays disabled until onItemUpdate runs.
              button.setText(progressFormat + progress + "%");
              button.setEnabled(false);
           }
           break;
      }
   }

   @Override
   public final void onItemUpdate(int id, View view, boolean updated, String status)
   {
      switch (id)
      {
        // Called when a dictionary download ends, successfully or not.
        case 4005:
           Button button = (Button)view.findViewById(R.id.buttonAddDictionary);
           if (button != null)
           {
              if (updated)
              {
                 // just set enable the item
                 button.setText(enabledLabel);
                 // On success, the current options values are sent with command 32768 in a 4-byte
                 // prefix. refreshDictionary then makes the next options dialog select the new
                 // dictionary.
                 button.setEnabled(true);

                 // update result, unless the dialog was closed meanwhile
                 if (resultBytes == null || !optionsDialog.isShowing())
                    break;
                 // The reply is the 4-byte command word followed by the values that onClick
                 // captured when the dictionary button was pressed.
                 byte[] parent = new byte[resultBytes.length + 4];  
                 System.arraycopy(resultBytes, 0, parent, 4, resultBytes.length);
                 MainGarleRaClass.putDword(parent, 0, 32768);

                 // store update
                 DialogHelper.closeDialog(optionsDialog, parent);
                 refreshDictionary = true;
              }
              else  // failed
              {
                 // On failure, the button is enabled again so the download can be retried, and an
                 // alert shows the status text.
                 button.setEnabled(true);

                 // show error message
                 AlertDialog.Builder builder = new AlertDialog.Builder(Presentations.thisClass);
                 builder.setTitle(failedTitle);
                 builder.setMessage(failedTitle + "\n\n" + status);
                 builder.setNegativeButton(DialogHelper.cancelLabel, null);            // Cancel
                 builder.create().show();
              }
           }
           break;
      }
   }

   @Override
   public final void onDataReceived(int action, byte[] data)
   {
      // Only the seven player messages get a 4-byte zeroed result. Any other action leaves it
      // null, and no reply is sent.
      byte[] result = null; // the parameter doesn't need result

      // check message if it needs result
      switch(action)
      {
      case 32768:
      case 32769:
      case 32770:
      case 32771:
      case 32772:
      case 32773:
      case 32774:
         result = new byte[4];
         break;
      }

      // process message
      switch(action)
      {
      case 32768:   // create a player
      {
         // get the string length
         int length = MainGarleRaClass.getDword(data, 8);
         byte[] nameBytes = new byte[length];
         System.arraycopy(data, 12, nameBytes, 0, length);

         String mediaPath = null;
         try 
         { 
            // UTF-16LE is a standard charset, so the catch leaves mediaPath null only in theory.
            mediaPath = new String(nameBytes, "UTF-16LE"); 
         } 
         catch (UnsupportedEncodingException e) 
         {
         }

         if (mediaPath != null)
         {
            MediaPlayer mediaPlayer = null;
            try
            {
               mediaPlayer = new MediaPlayer();
               mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
               mediaPlayer.setDataSource(mediaPath);
               mediaPlayer.prepare();
            }
            catch (IllegalArgumentException e)
            {
               // On any setup failure the player is released and no slot is taken. The reply id
               // stays 0, which never names a player.
               mediaPlayer.release();
               mediaPlayer = null;
            }
            catch (IllegalStateException e)
            {
               mediaPlayer.release();
               mediaPlayer = null;
            }
            catch (IOException e)
            {
               mediaPlayer.release();
               mediaPlayer = null;
            }
            
            if (mediaPlayer != null)
            {
               // After the counter wraps through negative values to 0, it moves on to 1.
               if (++nextPlayerId == 0)
                  nextPlayerId++;
               if (playerIds != null)
               {
                  ++lastPlayerIndex;
                  // Growth happens once the next free index equals capacity. With slots 0 to 15
                  // full, the 17th player makes lastPlayerIndex 16, and all three arrays become 32
                  // long with the 16 old entries copied.
                  if (lastPlayerIndex == playerCapacity)
                  {
                     int newPlayerCapacity = playerCapacity + playerGrowStep;
                     int[] newPlayerIds = new int[newPlayerCapacity];
                     String[] newPlayerSources = new String[newPlayerCapacity];
                     MediaPlayer[] newPlayers = new MediaPlayer[newPlayerCapacity];
                     System.arraycopy(playerIds, 0, newPlayerIds, 0, lastPlayerIndex);
                     System.arraycopy(playerSources, 0, newPlayerSources, 0, lastPlayerIndex);
                     System.arraycopy(players, 0, newPlayers, 0, lastPlayerIndex);

                     playerIds = newPlayerIds;
                     playerSources = newPlayerSources;
                     players = newPlayers;
                     playerCapacity = newPlayerCapacity;
                  }
               }
               else
               {
                  // The first player creates 16-slot arrays and takes slot 0.
                  playerCapacity = playerGrowStep;
                  lastPlayerIndex = 0;
                  
                  playerIds = new int[playerCapacity];
                  playerSources = new String[playerCapacity];
                  players = new MediaPlayer[playerCapacity];
               }
               playerIds[lastPlayerIndex] = nextPlayerId;
               playerSources[lastPlayerIndex] = mediaPath;
               players[lastPlayerIndex] = mediaPlayer;
               
               // The flag bits are the same ones swapMediaPlayers saves: 4 loops and 2 starts
               // playback at once.
               int flags = MainGarleRaClass.getDword(data, 4);

               mediaPlayer.setLooping(((flags & 4) != 0));
               // The id, not the slot, goes back to the engine, because slots move when a player
               // is freed.
               MainGarleRaClass.putDword(result, 0, nextPlayerId);  // store the result id back, so engine may use it later
               if ((flags & 2) != 0)
                  mediaPlayer.start(); 
            }
         }
         break;
      }

      case 32769:   // play
         {
         int id = MainGarleRaClass.getDword(data, 4);
         int player = indexOfPlayer(id);
         // An unknown id or an emptied slot does nothing, and the reply stays 0.
         if (player != -1 && players[player] != null)
            players[player].start();
         break;
         }

      case 32770:   // rewind to the start
         {
         int id = MainGarleRaClass.getDword(data, 4);
         int player = indexOfPlayer(id);
         // Only moves playback to the start; a playing player keeps playing.
         if (player != -1 && players[player] != null)
            players[player].seekTo(0);
         break;
         }

      case 32771:   // status
         {
         // report playing (3), paused (2) or stopped (6)
         int id = MainGarleRaClass.getDword(data, 4);
         int player = indexOfPlayer(id);
         if (player != -1 && players[player] != null)
            MainGarleRaClass.putDword(result, 0, players[player].isPlaying() ? 0x0003 : (players[player].getCurrentPosition() > 0) ? 0x0002 : 0x0006);
         break;
         }

      case 32772:   // pause
         {
         int id = MainGarleRaClass.getDword(data, 4);
         int player = indexOfPlayer(id);
         if (player != -1 && players[player] != null)
            players[player].pause();
         break;
         }

      case 32773:   // resume
         {
         int id = MainGarleRaClass.getDword(data, 4);
         int player = indexOfPlayer(id);
         if (player != -1 && players[player] != null)
            players[player].start();
         break;
         }

      case 32774:   // free the player
         {
         int id = MainGarleRaClass.getDword(data, 4);
         int player = indexOfPlayer(id);
         if (player != -1)
         {
            // The player is released even if it is still playing.
            if (players[player] != null)
               players[player].release();
            // The last used slot moves into the freed one, so slots 0 to lastPlayerIndex stay
            // filled. Freeing slot 0 of players in slots 0, 1 and 2 moves slot 2 to slot 0 and
            // leaves slots 0 and 1 in use. Freeing the last slot copies it onto itself and then
            // clears it.
            if (lastPlayerIndex > 0)
            {
               // move the last player into the freed slot
               playerIds[player] = playerIds[lastPlayerIndex];
               playerSources[player] = playerSources[lastPlayerIndex];
               players[player] = players[lastPlayerIndex];
               playerIds[lastPlayerIndex] = 0;
               playerSources[lastPlayerIndex] = null;
               players[lastPlayerIndex] = null;
               // a player released by swapMediaPlayers takes its saved state along
               if (savedFlags != null && lastPlayerIndex < savedFlags.length)
               {
                  savedFlags[player] = savedFlags[lastPlayerIndex];
                  savedPositions[player] = savedPositions[lastPlayerIndex];
               }
               // Shrinks once two whole steps are unused. At capacity 48 with lastPlayerIndex 16,
               // the arrays drop to 32 and keep slots 0 to 15, because slot 16 was just cleared.
               if ((lastPlayerIndex + playerGrowStep + playerGrowStep) == playerCapacity)
               {
                  int newPlayerCapacity = playerCapacity - playerGrowStep;
                  int[] newPlayerIds = new int[newPlayerCapacity];
                  String[] newPlayerSources = new String[newPlayerCapacity];
                  MediaPlayer[] newPlayers = new MediaPlayer[newPlayerCapacity];
                  System.arraycopy(playerIds, 0, newPlayerIds, 0, lastPlayerIndex);
                  System.arraycopy(playerSources, 0, newPlayerSources, 0, lastPlayerIndex);
                  System.arraycopy(players, 0, newPlayers, 0, lastPlayerIndex);

                  playerIds = newPlayerIds;
                  playerSources = newPlayerSources;
                  players = newPlayers;
                  playerCapacity = newPlayerCapacity;
               }
               --lastPlayerIndex; 
            }
            else
            {
               // Freeing the only player drops the arrays, which lets the next create start a
               // fresh table.
               playerIds = null;
               playerSources = null;
               players = null;
               playerCapacity = 0;
               lastPlayerIndex = 0;
            }
         }
         break;
         }
      }

      // check message if it needs result
      switch(action)
      {
      case 32768:
      case 32769:
      case 32770:
      case 32771:
      case 32772:
      case 32773:
      case 32774:
         // send reply
         MainGarleRaClass.libIO(32768,
                                  result.length, result);
         break;
      }
   }


   @Override
   public final int getAppIcon()
   {
      return R.drawable.icon;
   }

   @Override
   public final int getStripIcon(int index)
   {
      // index must be 0 to 35, the indices of stripIcons' 36 entries.
      return stripIcons[index];
   }

   @Override
   public final int appSpecific(int request)
   {
      int result = 0;

      switch(request)
      {
      // Identifies the host application as the presentations app.
      case MainGarleRaClass.APPSPECIFIC_APPTYPE:
         result = MainGarleRaClass.APPID_PRESENTATIONS;
         break;

      case MainGarleRaClass.APPSPECIFIC_PR_MEDIAPAUSE:
         // Media pause and resume release and restore all media players; both always return 0.
         result = PresentationsDialogs.swapMediaPlayers(true);
         break;

      case MainGarleRaClass.APPSPECIFIC_PR_MEDIARESUME:
         result = PresentationsDialogs.swapMediaPlayers(false);
         break;

      default:
         // Any other request answers 0.
         result = 0;
         break;
      }
      return result;
   }

   @Override
   public final void onClick(View view)
   {
      // reset the reply
      resultBytes = null;

      // image handler
      if (view instanceof ImageView)
      {
         ImageView current = (ImageView) view;

         // unmark previous selection
         if (selectedView != null)
            selectedView.setAlpha(128);
         
         // mark as selected
         int selectedId = current.getId();
         int selection = -1;
         if (slideIds != null && slideIds.length != 0)
         {
            for (int j = 0; j < slideIds.length; j++)
            {
               if (selectedId == slideIds[j])
               {
                  selection = j;
                  break;
               }
            }
         }

         // The position stays -1 when the clicked id is not among slideIds.
         selectedIndex = selection;
         selectedView = current;
         current.setAlpha(255);
      }
      else
      {
         // check the cancel button
         if (cancelButtonId != view.getId())
         {
            // A click on the button whose id is cancelButtonId skips this block. resultBytes then
            // stays null, and the dialog closes without a reply.
            StringList list = new StringList();

            // The branch order matters. CheckBox is a Button subclass, so it must be tested before
            // Button to report "1" or "0" instead of its caption.
            for (int i = 0; i < controls.size(); i++)
            {
               View control = controls.get(i);
               if (control instanceof TabHost)
               {
                  TabHost tabHost = (TabHost)control;
                  list.add("" + tabHost.getCurrentTab());
               }   
               else if (control instanceof RadioGroup)
               {
                  RadioGroup rgKiosk           = (RadioGroup)controls.get(i);
                  switch(rgKiosk.getCheckedRadioButtonId())
                  {
                  case R.id.radioNone:
                     list.add("0");
                     break;
                  case R.id.radioMouse:
                     list.add("1");
                     break;
                  case R.id.radioKiosk:
                     list.add("2");
                     break;
                  // No checked mode shows the message and returns. The dialog stays open and
                  // resultBytes stays null.
                  default:
                     // show alert
                     AppUtils.showMessage(controlModeMessage);
                     return;
                  }
               }
               else if (control instanceof ListView)
               {
                  ListView listTabs = (ListView)controls.get(i);
                  int index = listTabs.getCheckedItemPosition();
                  // Reports "-1" when no list row is checked.
                  list.add("" + ((index != ListView.INVALID_POSITION) ? Integer.toString(index) : "-1"));
               }

               else if (control instanceof EditText)
               {
                  if (control instanceof EditNumeric)
                  {
                     // validate the number before sending it
                     EditNumeric editNumber = (EditNumeric)controls.get(i);
                     // An out-of-range number shows the range error and returns without any reply,
                     // so the user can correct it.
                     if (!editNumber.isValueValid())
                     {
                        editNumber.showRangeError();

                        // do not destroy dialog!
                        return;
                     }

                     list.add("" + editNumber.getText());
                  }
                  else
                  {
                     EditText edit = (EditText)controls.get(i);
                     list.add("" + edit.getText());
                  }
               }
               else if (control instanceof ImageView)
                  list.add("" + selectedIndex);
               else if (control instanceof Spinner)
               {
                  Spinner cb = (Spinner)controls.get(i);
                  // A spinner with no selection reports -1.
                  list.add(Integer.toString(cb.getSelectedItemPosition()));
               }
               else if (control instanceof CheckBox)
               {
                  CheckBox currentCheckbox = (CheckBox)controls.get(i);
                  list.add((currentCheckbox.isChecked()) ? "1" : "0");
               }
               else if (control instanceof Button)
               {
                  Button currentButton = (Button)controls.get(i);
                  // Only the button that was just clicked reports isPressed (a touch) or is the
                  // clicked view (a key or performClick). The reply therefore names the one button
                  // that fired, such as search, replace or replace all, and others add nothing.
                  boolean isPressed = currentButton.isPressed() || currentButton == view;
                  if (isPressed)
                  {
                     // if the dictionary button is pressed, ...
                     if (currentButton.getId() == R.id.buttonAddDictionary)
                        dictionaryPending = true;
                     else
                        list.add("" + currentButton.getText());
                  }
               }
            }
            // Built before the dictionary check, so onItemUpdate can send these values after a
            // download.
            resultBytes = list.toBytes();

            // check dictionaries
            if (dictionaryPending)
            {
               dictionaryPending = false;

               AlertDialog.Builder builder = new AlertDialog.Builder(Presentations.thisClass);
               builder.setTitle(dictionaryTitle);

               // Collects the names of dictionaries whose file is not in dictionaryDir, using the
               // same test as populateOptionsDialog.
               Vector<String> missingItems = new Vector<String>();
               for (String key : AppUtils.sortedMap.keySet()) 
               {
                  String value = AppUtils.sortedMap.get(key);
                  if (value == null)
                     continue;

                  Uri uriPath = Uri.parse(value);
                  String fileName = uriPath.getLastPathSegment();
                  File filePlace = new File(dictionaryDir + fileName);

                  // test the file
                  if (!filePlace.exists())
                     missingItems.add(key);
               }

               CharSequence[] dictionaryItems = missingItems.toArray(new CharSequence[1]);
               // A one-element array lets the listeners record the chosen row. It starts at -1, so
               // no row is checked at first.
               final int[] position = new int[] { -1 };
               // mark previous selection
               builder.setSingleChoiceItems(dictionaryItems, position[0], new ChoiceSelectListener(this, position));

               builder.setPositiveButton(dictionaryPositive, new FileChooseListener(this, position, dictionaryItems));
               builder.setNegativeButton(DialogHelper.cancelLabel, new NoOpDialogListener(this));
               builder.create().show();
               // Returns without closing; the options dialog stays open while the picker is shown.
               return;
            }
         }
         
         // close dialog (and update, if ready)
         DialogHelper.closeDialog(dialog, resultBytes);
      }
   }

   /* listener implementation */
   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
      if (parent instanceof ListView)
      {
         ListView listView = (ListView)parent;

         // Only clickable lists take part. The check mark moves from the current row to the
         // selected one, so at most one row stays checked.
         if (listView.isClickable())
         {
            int current = listView.getCheckedItemPosition();
            if (current != ListView.INVALID_POSITION)
               listView.setItemChecked(current, false);
            if (position != ListView.INVALID_POSITION)
               listView.setItemChecked(position, true);
         }
      }
   }

   /* listener implementation */
   @Override
   public final void onNothingSelected(AdapterView<?> parent)
   {
      
   }
}
