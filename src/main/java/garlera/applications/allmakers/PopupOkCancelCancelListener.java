package garlera.applications.allmakers;

import android.content.DialogInterface;

// ████████ popup question responder listener Cancel (OK/Cancel box)
final class PopupOkCancelCancelListener implements DialogInterface.OnClickListener
  {
  // ████████  PopupOkCancelCancelListener()
  PopupOkCancelCancelListener(boolean localOnly)
    {
    // ░░░░░░░░  members init
    this.localOnly = localOnly;
    }

  // ████████ on click Cancel
  public void onClick(DialogInterface dialog, int which)
  {MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE,2,localOnly,true);}

  // ░░░░░░░░  members
  boolean localOnly;// -------- passed on with the answer
  }
