package garlera.applications.allmakers;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

// sync check box: copies the percentage and rescales the length when checked
final class CheckboxSyncListener implements CompoundButton.OnCheckedChangeListener
  {
  CheckboxSyncListener(DialogHelper helper, CheckBox autoHState, EditText horizontalProportion, EditText horizontalProportionSync, EditText verticalSource, EditText verticalTarget, int nominator, int denominator)
    {
    // members init
    owner = helper;
    bSync = autoHState;
    hPercent = horizontalProportion;
    hPercentSync = horizontalProportionSync;
    vPixel = verticalSource;
    vPixelSync = verticalTarget;
    vMax = nominator;
    vCur = denominator;
    }

  // user clicked sync check box:
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {if (bSync.isChecked()) if (!hPercent.getText().equals(hPercentSync.getText()))
      {
      // sync '%' text from hPercent to hPercentSync
      DialogHelper.syncInProgress = true;hPercentSync.setText(hPercent.getText());
      // rescale the length
      int value = DataBlock.parseLength(vPixel.getText()+"");String str;
      // syncInProgress is set around these setText calls so the percent and length watchers skip their
      // own updates. An unreadable length leaves vPixelSync as it is. Example: 1000 with vMax 3
      // and vCur 4 gives 750; vCur must not be zero.
      if (value != Integer.MAX_VALUE) {str = DataBlock.formatLength(value*vMax/vCur); vPixelSync.setText(str);}
      // unset guard
      DialogHelper.syncInProgress = false;
      }}

  // members
  CheckBox bSync;// -------- check box on or off
  EditText hPercent;// -------- '%' source
  EditText hPercentSync;// -------- '%' target: sync goes hPercent->hPercentSync
  EditText vPixel;// -------- length source
  EditText vPixelSync;// -------- length target
  int vMax;// -------- scale numerator
  int vCur;// -------- scale denominator
  DialogHelper owner;// --------
  }
