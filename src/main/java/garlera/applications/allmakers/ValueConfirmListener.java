package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

import java.io.UnsupportedEncodingException;

// ████████  ValueInputDialog: okay button listener
final class ValueConfirmListener implements View.OnClickListener
  {
  // ████████  ValueConfirmListener()
  ValueConfirmListener(DialogHelper helper, View editView, android.widget.EditText editText, AlertDialog valueDialog)
    {
    // ░░░░░░░░  members init
    dialog = valueDialog;
    view = editView;
    input = editText;
    owner = helper;
    }

  // ████████ onClick(View view): handles user input, validates the value and passes it on
  public void onClick(View view)
    {
    // A send from this dialog is still pending, so a repeated OK click is dropped before any
    // cleanup.
    if (DialogHelper.ioInProgress && DialogHelper.pendingSelection == 0) return;

    // ░░░░░░░░ clean up dialog
    owner.cleanupValueDialog(this.view);

    // ░░░░░░░░ value type of the dialog
    int colorIndex = DialogHelper.colorIndex;

    // saveAndExit true means the value was rejected and the dialog stays open; each accepting path
    // sets it false.
    boolean saveAndExit = true; int value = 0;
      // colorIndex picks the value type: 1, 2, 5 and 6 are integers, 3 is text, 4 is a length; any
      // other type is accepted with value 0.
      switch (colorIndex)
      {
      // -------- numeric values (type 1 may end with '%')
      case 1:
      case 2:
      case 5:
      case 6:
        value = 0;
        try
          {
          String str = input.getText().toString().trim();
          // -------- remove % if present
          if (DialogHelper.colorIndex == 1 && str.endsWith("%")) if (str.length() > 1) str = str.substring(0,str.length()-1);

          // Only type 1 drops a trailing '%'; a lone "%" is kept and fails to parse. Bounds
          // altColorIndex..itemCount are inclusive: with 0..100, 100 passes and 101 is rejected.
          value = Integer.parseInt(str);
          // -------- check boundaries
          if (value < DialogHelper.altColorIndex || value > DialogHelper.itemCount)
            {new DataBlock(null); DataBlock.showFormattedError(Integer.toString(DialogHelper.altColorIndex),Integer.toString(DialogHelper.itemCount),DialogHelper.colorLabelAlt,null);}
          else saveAndExit = false;
          }
          // -------- conversion to int failed -> stay in dialog
          catch (NumberFormatException x) {DialogHelper.showMessage(16,DialogHelper.errorTitle,DialogHelper.colorPrefix,true);}
        break;

      case 3:
        // ████████  text value: hand it over or send it as UTF-16LE
        try
          {
          if (DialogHelper.pendingSelection != 0)
            {
            DialogHelper.closeFindDialog(DialogHelper.pendingSelection,input.getText().toString());
            input.getText().toString();
            MainGarleRaClass.apc.refresh();
            // -------- reset pending selection
            DialogHelper.pendingSelection = -1;
            }
          else
            {
            final byte data[] = input.getText().toString().getBytes("UTF-16LE");

            // -------- leading 1, text, two terminating zero bytes
            byte[] sendbuf = new byte[data.length + 3];System.arraycopy(data,0,sendbuf,1,data.length); sendbuf[0] = 1;
            // Layout: byte 0 is 1, UTF-16LE text from byte 1, then two zero bytes; "ab" gives 7
            // bytes: 1, 'a', 0, 'b', 0, 0, 0.
            sendbuf[sendbuf.length-2] = 0;sendbuf[sendbuf.length-1] = 0;

            // -------- reset state then send data
            DialogHelper.clearState();DialogHelper.ioInProgress = true;MainGarleRaClass.libIO(12,data.length + 3,sendbuf);
            }

          // ░░░░░░░░ dismiss the value dialog
          dialog.dismiss();
          }
          // -------- missing "UTF-16LE" encoding
          catch (UnsupportedEncodingException ex) {MainGarleRaClass.endit(0,43);}
        // Returns here so text never reaches the numeric send below.
        return;

      case 4:
        // -------- length value
        new DataBlock(null);
        value = DataBlock.parseLength(input.getText().toString().trim());
        // Integer.MAX_VALUE from parseLength marks unreadable text and shows message 16 instead of
        // the range.
        if (value == Integer.MAX_VALUE) DialogHelper.showMessage(16,DialogHelper.errorTitle,DialogHelper.colorPrefix,true);
        else
        if (value < DialogHelper.altColorIndex || value > DialogHelper.itemCount)
          DataBlock.showFormattedError(DataBlock.formatLength(DialogHelper.altColorIndex),DataBlock.formatLength(DialogHelper.itemCount),DialogHelper.colorLabelAlt,null);
        else saveAndExit = false;
        break;

      default:
        saveAndExit = false;
        break;
      }

      // -------- value is okay: pass it on and close the dialog
      if (!saveAndExit)
        {
        // As in the text case, the typed string, not the parsed value, goes to the find dialog.
        if (DialogHelper.pendingSelection != 0)
          {
          DialogHelper.closeFindDialog(DialogHelper.pendingSelection,input.getText().toString());
          input.getText().toString();
          MainGarleRaClass.apc.refresh();
          // -------- reset pending selection
          DialogHelper.pendingSelection = -1;
          }
        else
          {byte data[] = new byte[5]; data[0] = 1;MainGarleRaClass.putDword(data,1,value);
          // Layout: byte 0 is 1, then the value as a dword at offset 1, 5 bytes in all.
          DialogHelper.clearState();DialogHelper.ioInProgress = true;MainGarleRaClass.libIO(12,data.length,data);}
        
        // -------- dismiss the value dialog
        dialog.dismiss();
        }
    }

  // ░░░░░░░░ members
  View view;
  AlertDialog dialog;// -------- closed when the value is accepted
  android.widget.EditText input;// -------- text value (user value input)
  DialogHelper owner;// -------- owner of this click listener
  }
