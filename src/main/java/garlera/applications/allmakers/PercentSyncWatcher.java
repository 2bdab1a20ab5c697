package garlera.applications.allmakers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

// ████████ listen to '%' text change to keep the length in sync
final class PercentSyncWatcher implements TextWatcher
  {
  // ████████  PercentSyncWatcher()
  PercentSyncWatcher(DialogHelper helper, EditText inTextBox, int inMax, EditText outTextBox, CheckBox keepBox, EditText inTextBoxSync, EditText outTextBoxSync, int outMaxSync)
    {
    // ░░░░░░░░  members init
    owner = helper;
    inTb = inTextBox; inMaxValue = inMax; outTb = outTextBox; bSync = keepBox; inTbSync = inTextBoxSync; outTbSync = outTextBoxSync; outMaxValueSync = outMaxSync;
    }

  // ████████  afterTextChanged(Editable editText)
  public void afterTextChanged(Editable editTextChanged)
    {
    // ░░░░░░░░ guard against recursion
    if (!DialogHelper.syncInProgress)
      {
      // Shared guard: while set, the setText calls below do not start another watcher update.
      DialogHelper.syncInProgress = true;
      // An empty or non-numeric percent throws, leaving both lengths unchanged.
      try
      {
      // -------- transform percent to length
      int x = Integer.parseInt(inTb.getText()+"");String str;
      // Truncating integer math: 25% of 800 gives 200, 33% of 10 gives 3.
      str = DataBlock.formatLength(inMaxValue*x/100);if (!outTb.getText().equals(str)) outTb.setText(str);
      // -------- keep the synced pair at the same percentage
      if (bSync.isChecked())
        if (!inTbSync.getText().equals(inTb.getText()))
          {inTbSync.setText(""+x);str = DataBlock.formatLength(x*outMaxValueSync/100);outTbSync.setText(str);}
      // Both pairs share the same percent: 40 with outMaxValueSync 500 sets the synced length to
      // 200. Cleared on success and failure alike.
      DialogHelper.syncInProgress = false;
      }
      catch (NumberFormatException ex) {DialogHelper.syncInProgress = false;}// -------- ignore non-numeric input
      }}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count){}

    // ░░░░░░░░  members
    EditText inTb;// -------- percent text to scan for changes
    int inMaxValue;// -------- length at 100%
    EditText outTb;// -------- length text to change
    CheckBox bSync;// -------- check box on or off
    EditText inTbSync;// -------- synced percent text
    EditText outTbSync;// -------- synced length text
    int outMaxValueSync;// -------- synced length at 100%
    DialogHelper owner;// --------
  }
