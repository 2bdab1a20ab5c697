package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

// ████████ Trial dialog click listener
final class TrialDialogClickListener implements View.OnClickListener
  {
  // ████████ TrialDialogClickListener()
  TrialDialogClickListener(DialogHelper listBox, DataBlock playString, AlertDialog listDialog)
    {
    // ░░░░░░░░ members init
    dialog = listDialog;owner = listBox;info = playString;
    }
  // ████████ OnClick()
  public void onClick(View v)
    {
    // ░░░░░░░░    open the link now and finish
    if (info.values.length == 1 && info.values[0] == 1)
      {Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(info.names[3]));MainGarleRaClass.thisClass.startActivity(browserIntent);MainGarleRaClass.thisClass.finish();}

    // ░░░░░░░░    remember the link for later and close the dialog
    else
    {MainGarleRaClass.thisClass.bTrialOpenPlayStore = true;MainGarleRaClass.thisClass.szTrialPlayStoreUrl = Uri.parse(info.names[3]);dialog.dismiss();}
    }
  // ░░░░░░░░ members
  AlertDialog dialog;// -------- trial dialog
  /**
   * Only a values array of exactly one entry equal to 1 opens names[3] at once and finishes;
   * otherwise the link is stored and the activity keeps running.
   */
  DialogHelper owner;
  DataBlock info;// -------- dialog data block
  }
