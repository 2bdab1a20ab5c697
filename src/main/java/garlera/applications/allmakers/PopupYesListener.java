package garlera.applications.allmakers;

import android.content.DialogInterface;

// popup question responder listener YES
final class PopupYesListener implements DialogInterface.OnClickListener
  {
  PopupYesListener(boolean popupMsgCode)
    {
    // members init
    flag = popupMsgCode;
    }

  // on click YES
  public void onClick(DialogInterface dialog, int which)
  {MainGarleRaClass.RespondFromPopup(33,1,flag,true);}

  // members
  boolean flag;// -------- passed on with the answer
  }
