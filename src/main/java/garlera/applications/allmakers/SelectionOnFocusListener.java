package garlera.applications.allmakers;

import android.view.View;

// ████████ Comfort add-on: select user entry on user focus
final class SelectionOnFocusListener implements View.OnFocusChangeListener
  {
  // ████████ SelectionOnFocusListener()
  SelectionOnFocusListener(DialogHelper helper)
    {
    // ░░░░░░░░ members init
    owner = helper;
    }

  // ████████  switch the spinner to the user entry when its edit gets focus
  public void onFocusChange(View view, boolean hasFocus)
    {
    // ░░░░░░░░  select the user entry item
    if (hasFocus) owner.firstSpinner.setSelection(4);
    }

  // ░░░░░░░░ members
  DialogHelper owner;// -------- owner for helper calls
  }
