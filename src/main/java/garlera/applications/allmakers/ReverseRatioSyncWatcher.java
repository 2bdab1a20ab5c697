package garlera.applications.allmakers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

// ████████ listen to length text change to keep '%' in sync
final class ReverseRatioSyncWatcher implements TextWatcher
  {
  // ████████  ReverseRatioSyncWatcher()
  ReverseRatioSyncWatcher(DialogHelper helper, EditText inTextBox, int inMax, EditText outTextBox, CheckBox keepBox, EditText inTextBoxSync, EditText outTextBoxSync, int outMaxSync)
    {
    // ░░░░░░░░  members init
    owner = helper;
    // Roles are swapped against the percent watchers: inTextBox and inMax are the length side,
    // outTextBox is the percent text, and likewise for the synced pair.
    outTb = inTextBox; outMaxValue = inMax; inTb = outTextBox; bSync = keepBox; outTbSync = inTextBoxSync; inTbSync = outTextBoxSync; outMaxValueSync = outMaxSync;
    }

  // ████████  afterTextChanged(Editable editText)
  public void afterTextChanged(Editable editTextChanged)
    {
    // ░░░░░░░░ guard against recursion
    if (!DialogHelper.syncInProgress)
      {
      // Shared guard: while set, writing the percent texts does not start another watcher update.
      DialogHelper.syncInProgress = true;
      try
      {
      // Integer.MAX_VALUE from parseLength marks unreadable text; then nothing is written.
      String str;
      // -------- read the length
      int x = DataBlock.parseLength(outTb.getText()+"");;if (x != Integer.MAX_VALUE)
        {// -------- transform length to percent
        // Percent is length*100/outMaxValue, truncated: 300 of 800 gives 37. The synced length
        // keeps that ratio: 300 with outMaxValueSync 400 gives 150. outMaxValue must not be zero.
        str = (x*100)/outMaxValue+""; if (!inTb.getText().equals(str)) inTb.setText(str);
        // -------- keep the synced pair at the same percentage
        if (bSync.isChecked())
          if (!outTbSync.getText().equals(inTb.getText()))
            {outTbSync.setText(""+(x*100)/outMaxValue);str = DataBlock.formatLength(x*outMaxValueSync/outMaxValue);inTbSync.setText(str);}}
      // -------- allow again automatic changes
      DialogHelper.syncInProgress = false;
      }
      // -------- ignore non-numeric input
      catch (NumberFormatException ex) {DialogHelper.syncInProgress = false;}
      }}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count){}

    // ░░░░░░░░ members
    EditText outTb;// -------- length text to scan for changes
    int outMaxValue;// -------- length at 100%
    EditText inTb;// -------- percent text to change
    CheckBox bSync;// -------- check box on or off
    EditText outTbSync;// -------- synced percent text
    EditText inTbSync;// -------- synced length text
    int outMaxValueSync;// -------- synced length at 100%
    DialogHelper owner;// --------
  }
