package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import garlera.applications.filemanager.StringList;

// ████████  two lengths, an angle and a check box: validate and send
final class FieldsValidateClickListener implements View.OnClickListener
  {
  // ████████  FieldsValidateClickListener()
  FieldsValidateClickListener(DialogHelper helper, android.widget.EditText height, TextView heightCaption, int heightLimit, android.widget.EditText width, TextView widthCaption, int widthLimit, EditNumeric angle, TextView angleCaption, CheckBox keep, AlertDialog closeDialog)
    {
    // ░░░░░░░░  members init
    owner = helper;
    // Fields are checked in the order height, width, angle; the first empty or out-of-range one
    // shows its allowed range and takes focus, so one click shows at most one message.
    heightEdit = height;
    widthEdit = width;
    // The angle text goes through Integer.parseInt unguarded, so it must hold plain digits; 0..359
    // is accepted and 360 is rejected.
    angleEdit = angle;
    heightLabel = heightCaption;
    widthLabel = widthCaption;
    angleLabel = angleCaption;
    keepBox = keep;
    dialog = closeDialog;
    // Length bounds are inclusive 0..max, so a value equal to heightMax passes; Integer.MAX_VALUE from
    // parseLength counts as invalid.
    heightMax = heightLimit;
    widthMax = widthLimit;
    }

  // ████████ on click
  public void onClick(View v)
    {
    // ░░░░░░░░  verify input fields
    if (heightEdit.getText().length() == 0) {AppUtils.showMessage(heightLabel.getText()+": 0 - "+DataBlock.formatLength(heightMax));heightEdit.requestFocus();}

    else
    if (widthEdit.getText().length() == 0) {AppUtils.showMessage(widthLabel.getText()+": 0 - "+DataBlock.formatLength(widthMax));widthEdit.requestFocus();}

    else
    if (angleEdit.getText().length() == 0) {AppUtils.showMessage(angleLabel.getText()+": 0 - "+"359");angleEdit.requestFocus();}

    else
      {
      // ░░░░░░░░  first length
      int heightValue = DataBlock.parseLength(heightEdit.getText()+"");;if (heightValue != Integer.MAX_VALUE && heightValue >= 0 && heightValue <= heightMax)
        // ░░░░░░░░  second length
        {int widthValue = DataBlock.parseLength(widthEdit.getText()+"");;if (widthValue != Integer.MAX_VALUE && widthValue >= 0 && widthValue <= widthMax)
          // ░░░░░░░░  angle
          {int angleValue = Integer.parseInt(angleEdit.getText()+"");if (angleValue >= 0 && angleValue <= 359)
            // ░░░░░░░░  build option string list from check box and values
            {StringList opt = new StringList();if (keepBox.isChecked()) opt.add("1"); else opt.add("0"); opt.add(""+heightValue); opt.add(""+widthValue); opt.add(""+angleValue); byte[] options;options = opt.toBytes();
              // List order is fixed: check box as "1" or "0", first length, second length, angle;
              // checked with 100, 200 and 90 gives "1", "100", "200", "90".
              DialogHelper.closeDialog(dialog,options);
              }
              else {AppUtils.showMessage(angleLabel.getText()+": 0 - 359");angleEdit.requestFocus();}
              }
              else {AppUtils.showMessage(widthLabel.getText()+": 0 - "+DataBlock.formatLength(widthMax));widthEdit.requestFocus();}}
              else {AppUtils.showMessage(heightLabel.getText()+": 0 - "+DataBlock.formatLength(heightMax));heightEdit.requestFocus();}}
    }

  // ░░░░░░░░ members
  AlertDialog dialog;// -------- dialog to close
  DialogHelper owner;
  EditText heightEdit;// -------- first length
  EditText widthEdit;// -------- second length
  EditNumeric angleEdit;// -------- angle 0-359
  int heightMax;// -------- max of the first length
  int widthMax;// -------- max of the second length
  TextView heightLabel;// -------- caption of the first length
  TextView widthLabel;// -------- caption of the second length
  TextView angleLabel;// -------- caption of the angle
  CheckBox keepBox;// -------- option check box
  }
