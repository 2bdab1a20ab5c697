package garlera.applications.allmakers;

import android.content.DialogInterface;

// ████████ Overwrite Check
final class OverwriteConfirmListener implements DialogInterface.OnClickListener
  {
  // ████████ OverwriteConfirmListener()
  OverwriteConfirmListener(OverwriteCheckListener exportDialogListener)
    {
    // ░░░░░░░░ members init
    owner = exportDialogListener;
    }

  // ████████ overwrite confirmed: go on
  public void onClick(DialogInterface dialog, int which)
  {owner.owner.sendDeviceReport(owner.info.strings[4],owner.info.names[3],owner.info.strings[6],owner.info.strings[7]);}
  
  // ░░░░░░░░ members
  OverwriteCheckListener owner;// -------- owner for helper calls
  }
