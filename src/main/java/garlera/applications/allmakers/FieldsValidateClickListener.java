package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import garlera.applications.filemanager.StringList;

// two lengths, an angle and a check box: validate and send
final class FieldsValidateClickListener implements View.OnClickListener
  {
  FieldsValidateClickListener(DialogHelper stripBarClass, android.widget.EditText height, TextView v, int heightMax, android.widget.EditText width, TextView h, int widthMax, EditNumeric libCPURATE, TextView r, CheckBox autoCore, AlertDialog dialog)
    {
    // members init
    owner = stripBarClass;
    // Fields are checked in the order height, width, angle; the first empty or out-of-range one
    // shows its allowed range and takes focus, so one click shows at most one message.
    aView1 = height;
    aView2 = width;
    // The angle text goes through Integer.parseInt unguarded, so it must hold plain digits; 0..359
    // is accepted and 360 is rejected.
    aView3 = libCPURATE;
    aView11 = v;
    aView12 = h;
    aView13 = r;
    aView14 = autoCore;
    dialog7 = dialog;
    // Length bounds are inclusive 0..max, so a value equal to aMax1 passes; Integer.MAX_VALUE from
    // parseLength counts as invalid.
    aMax1 = heightMax;
    aMax2 = widthMax;
    }

  // on click
  public void onClick(View v)
    {
    // verify input fields
    if (aView1.getText().length() == 0) {AppUtils.showMessage(aView11.getText()+": 0 - "+DataBlock.formatLength(aMax1));aView1.requestFocus();}

    else
    if (aView2.getText().length() == 0) {AppUtils.showMessage(aView12.getText()+": 0 - "+DataBlock.formatLength(aMax2));aView2.requestFocus();}

    else
    if (aView3.getText().length() == 0) {AppUtils.showMessage(aView13.getText()+": 0 - "+"359");aView3.requestFocus();}

    else
      {
      // first length
      int value1 = DataBlock.parseLength(aView1.getText()+"");;if (value1 != Integer.MAX_VALUE && value1 >= 0 && value1 <= aMax1)
        // second length
        {int value2 = DataBlock.parseLength(aView2.getText()+"");;if (value2 != Integer.MAX_VALUE && value2 >= 0 && value2 <= aMax2)
          // angle
          {int value3 = Integer.parseInt(aView3.getText()+"");if (value3 >= 0 && value3 <= 359)
            // build option string list from check box and values
            {StringList opt = new StringList();if (aView14.isChecked()) opt.add("1"); else opt.add("0"); opt.add(""+value1); opt.add(""+value2); opt.add(""+value3); byte[] options;options = opt.toBytes();
              // List order is fixed: check box as "1" or "0", first length, second length, angle;
              // checked with 100, 200 and 90 gives "1", "100", "200", "90".
              DialogHelper.closeDialog(dialog7,options);
              }
              else {AppUtils.showMessage(aView13.getText()+": 0 - 359");aView3.requestFocus();}
              }
              else {AppUtils.showMessage(aView12.getText()+": 0 - "+DataBlock.formatLength(aMax2));aView2.requestFocus();}}
              else {AppUtils.showMessage(aView11.getText()+": 0 - "+DataBlock.formatLength(aMax1));aView1.requestFocus();}}
    }

  // members
  AlertDialog dialog7;// -------- dialog to close
  DialogHelper owner;
  EditText aView1;// -------- value1 (first length)
  EditText aView2;// -------- value2 (second length)
  EditNumeric aView3;// -------- value3 (angle 0-359)
  int aMax1;// -------- max of value1
  int aMax2;// -------- max of value2
  TextView aView11;// -------- label1
  TextView aView12;// -------- label2
  TextView aView13;// -------- label3
  CheckBox aView14;// -------- option check box
  }
