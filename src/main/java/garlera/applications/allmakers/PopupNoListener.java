package garlera.applications.allmakers;

import android.content.DialogInterface;

// popup question responder listener NO
final class PopupNoListener implements DialogInterface.OnClickListener
  {
  PopupNoListener(boolean localOnly)
    {
    // members init
    this.localOnly = localOnly;
    }

  // on click NO
  public void onClick(DialogInterface dialog, int which)
  {MainGarleRaClass.RespondFromPopup(MainGarleRaClass.INCOMMAND_AUI_POPUPMENUCHOICE,2,localOnly,true);}

  // members
  boolean localOnly;// -------- passed on with the answer
  }
