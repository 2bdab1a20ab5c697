package garlera.applications.allmakers;

import android.view.View;

// ████████ finish the activity
final class FinishClickListener implements View.OnClickListener
  {
  // ████████  FinishClickListener()
  FinishClickListener(DialogHelper helper)
    {
    // ░░░░░░░░  members init
    owner = helper;
    }

  // ████████ OnClick()
  public void onClick(View view)
    {
    // Ends the whole activity, not just the dialog; nothing is sent to the library first.
    MainGarleRaClass.thisClass.finish();
    }

  // ░░░░░░░░ members
  DialogHelper owner;// -------- owner for helper calls
  }
