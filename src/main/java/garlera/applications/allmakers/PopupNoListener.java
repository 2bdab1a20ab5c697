package garlera.applications.allmakers;

import android.content.DialogInterface;

// popup question responder listener NO
final class PopupNoListener implements DialogInterface.OnClickListener
  {
  PopupNoListener(boolean popupMsgCode)
    {
    // members init
    flag = popupMsgCode;
    }

  // on click NO
  public void onClick(DialogInterface dialog, int which)
  {MainGarleRaClass.RespondFromPopup(33,2,flag,true);}

  // members
  boolean flag;// -------- passed on with the answer
  }
