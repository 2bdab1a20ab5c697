package garlera.applications.allmakers;

import android.content.DialogInterface;

// ████████ Overwrite cancelled
final class OverwriteCancelListener implements DialogInterface.OnClickListener
  {
  // ████████ OverwriteCancelListener()
  OverwriteCancelListener(OverwriteCheckListener exportDialogListener)
    {
    // ░░░░░░░░ members init
    owner = exportDialogListener;
    }

  // ████████ nothing to do, the dialog just closes
  public void onClick(DialogInterface dialog, int which)
    {}

  // ░░░░░░░░ members
  OverwriteCheckListener owner;// -------- owner for helper calls
  }
