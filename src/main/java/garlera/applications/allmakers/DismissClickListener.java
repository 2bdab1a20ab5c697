package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

// ████████  close the dialog
final class DismissClickListener implements View.OnClickListener
  {
  // ████████  DismissClickListener()
  DismissClickListener(DialogHelper helper, AlertDialog alertDialog)
    {
    // ░░░░░░░░  members init
    owner = helper;
    // The click only dismisses this dialog; nothing is sent to the library and no DialogHelper
    // state is reset.
    dialog = alertDialog;
    }

  // ████████  dismiss dialog
  public void onClick(View view)
  {dialog.dismiss();}

  // ░░░░░░░░ members
  DialogHelper owner;// -------- owner for helper calls
  AlertDialog dialog;// -------- dialog to close
  }
