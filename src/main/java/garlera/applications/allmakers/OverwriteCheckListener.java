package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

// ████████ Export dialog overwrite check listener
final class OverwriteCheckListener implements View.OnClickListener
  {
  // ████████ OverwriteCheckListener()
  OverwriteCheckListener(DialogHelper helper, DataBlock overwriteInfo)
    {
    // ░░░░░░░░ members init
    owner = helper;info = overwriteInfo;
    }

  // ████████ OnClick(View view)
  public void onClick(View view)
  {
  // ░░░░░░░░  test if file exists
  File file = new File(info.strings[4]);if (file.exists())

    // ░░░░░░░░  display overwrite warning box
    {AlertDialog.Builder alt_bld = new AlertDialog.Builder(MainGarleRaClass.thisClass);
    // Only Yes goes on, with the same four info entries as the direct path below; No and a cancel
    // just close the box.
    alt_bld.setMessage(info.strings[5]).setCancelable(true).setPositiveButton(DialogHelper.yesLabel,new OverwriteConfirmListener(this)).setNegativeButton(DialogHelper.noLabel,new OverwriteCancelListener(this));

    // ░░░░░░░░  assemble the boxes buttons into an alert and show it
    AlertDialog alt = alt_bld.create();alt.setTitle(info.names[3]);alt.setIcon(android.R.drawable.ic_menu_help);
    // show() returns at once, so nothing is sent until Yes is pressed.
    alt.show();
    }
  else
  // ░░░░░░░░  no overwrite warning, go on directly
  owner.sendDeviceReport(info.strings[4],info.names[3],info.strings[6],info.strings[7]);
  }

  // ░░░░░░░░ members
  DialogHelper owner;// -------- owner for helper calls
  DataBlock info;// -------- overwrite info
  }
