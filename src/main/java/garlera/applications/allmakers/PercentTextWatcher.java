package garlera.applications.allmakers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

// ████████ listen to '%' text change to keep the length in sync
final class PercentTextWatcher implements TextWatcher
  {
  // ████████  PercentTextWatcher()
  PercentTextWatcher(DialogHelper helper, EditText inTextBox, int inMax, EditText outTextBox, CheckBox keepBox, EditText inTextBoxSync, EditText outTextBoxSync, int outMaxSync)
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
      // syncInProgress is shared by all the ratio watchers; while it is set, text written below does not
      // start another watcher update.
      DialogHelper.syncInProgress = true;
      try
      {
      // -------- transform percent to length
      int x = Integer.parseInt(inTb.getText()+"");
      // Integer math, multiply before divide: 50% of 1234 gives 617, 33% of 10 gives 3.
      outTb.setText(DataBlock.formatLength(inMaxValue*x/100));

      // -------- keep the synced pair at the same percentage
      if (bSync.isChecked())
        if (!inTb.getText().equals(inTbSync.getText()))
          {inTbSync.setText(""+x);outTbSync.setText(DataBlock.formatLength(x*outMaxValueSync/100));}
      // Cleared both here and in the catch; left set, every watcher would ignore all later edits.
      DialogHelper.syncInProgress = false;
      }
      catch (NumberFormatException ex) {DialogHelper.syncInProgress = false;}// -------- ignore non-numeric input
      }}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count){}

    // ░░░░░░░░ members
    EditText inTb;// -------- percent text to scan for changes
    int inMaxValue;// -------- length at 100% (outTb is 0 to inMaxValue)
    EditText outTb;// -------- length text to change
    CheckBox bSync;// -------- check box on or off
    EditText inTbSync;// -------- synced percent text
    EditText outTbSync;// -------- synced length text
    int outMaxValueSync;// -------- synced length at 100%
    DialogHelper owner;// --------
  }
