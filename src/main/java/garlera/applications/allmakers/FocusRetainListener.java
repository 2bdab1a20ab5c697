/*
 * Keeps focus on one stored button: when the view this listener is attached to loses focus, it
 * asks that button to take focus again, while gaining focus does nothing.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.widget.Button;

// ████████  keep focus on buttons
final class FocusRetainListener implements View.OnFocusChangeListener
  {
  // ████████  FocusRetainListener()
  FocusRetainListener(DialogHelper helper, Button focusedButton)
    {
    // ░░░░░░░░  members init
    owner = helper;
    button = focusedButton;
    }

  // ████████ new focus:
  public void onFocusChange(View v, boolean hasfocus)
  {if (!hasfocus) button.requestFocus();}

  // ░░░░░░░░ members
  Button button;
  DialogHelper owner;
  }
