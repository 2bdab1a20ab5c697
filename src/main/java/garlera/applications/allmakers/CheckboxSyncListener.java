package garlera.applications.allmakers;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

// ████████  sync check box: copies the percentage and rescales the length when checked
final class CheckboxSyncListener implements CompoundButton.OnCheckedChangeListener
  {
  // ████████  CheckboxSyncListener()
  CheckboxSyncListener(DialogHelper helper, CheckBox keepBox, EditText percentText, EditText percentTextSync, EditText lengthText, EditText lengthTextSync, int numerator, int denominator)
    {
    // ░░░░░░░░  members init
    owner = helper;
    bSync = keepBox;
    percent = percentText;
    percentSync = percentTextSync;
    length = lengthText;
    lengthSync = lengthTextSync;
    scaleNumerator = numerator;
    scaleDenominator = denominator;
    }

  // ████████   user clicked sync check box:
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {if (bSync.isChecked()) if (!percent.getText().equals(percentSync.getText()))
      {
      // ░░░░░░░░ sync '%' text from percent to percentSync
      DialogHelper.syncInProgress = true;percentSync.setText(percent.getText());
      // ░░░░░░░░  rescale the length
      int value = DataBlock.parseLength(length.getText()+"");String str;
      // syncInProgress is set around these setText calls so the percent and length watchers skip their
      // own updates. An unreadable length leaves lengthSync as it is. Example: 1000 with scaleNumerator 3
      // and scaleDenominator 4 gives 750; scaleDenominator must not be zero.
      if (value != Integer.MAX_VALUE) {str = DataBlock.formatLength(value*scaleNumerator/scaleDenominator); lengthSync.setText(str);}
      // ░░░░░░░░  unset guard
      DialogHelper.syncInProgress = false;
      }}

  // ░░░░░░░░ members
  CheckBox bSync;// -------- check box on or off
  EditText percent;// -------- '%' source
  EditText percentSync;// -------- '%' target: sync goes percent->percentSync
  EditText length;// -------- length source
  EditText lengthSync;// -------- length target
  int scaleNumerator;// -------- scale numerator
  int scaleDenominator;// -------- scale denominator
  DialogHelper owner;// --------
  }
