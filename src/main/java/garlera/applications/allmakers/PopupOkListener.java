package garlera.applications.allmakers;

import android.content.DialogInterface;

// ████████ popup question responder listener OK
final class PopupOkListener implements DialogInterface.OnClickListener
  {
  // ████████  PopupOkListener()
  PopupOkListener(boolean localOnly)
    {
    // ░░░░░░░░  members init
    this.localOnly = localOnly;
    }

  // ████████ on click OK
  public void onClick(DialogInterface dialog, int which)
  {MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE,1,localOnly,true);}

  // ░░░░░░░░  members
  boolean localOnly;// -------- passed on with the answer
  }
