package garlera.applications.allmakers;

import android.view.View;
import android.widget.AdapterView;

// ████████ list type selection listener that displays the user entry edit
final class SpinnerVisibilityListener implements android.widget.AdapterView.OnItemSelectedListener
  {
  // ████████  SpinnerVisibilityListener()
  SpinnerVisibilityListener(DialogHelper helper)
    {
    // ░░░░░░░░  members init
    owner = helper;
    }

  // ████████  on select
  public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
    {
    // ░░░░░░░░  toggle visibility
    if (position == 4) owner.focusEdit.setVisibility(View.VISIBLE); else owner.focusEdit.setVisibility(View.GONE);
    }

  // ████████  nothing selected
  public void onNothingSelected(AdapterView<?> parent)
  {}

  // ░░░░░░░░ members
  DialogHelper owner;// -------- owner for helper calls
  }
