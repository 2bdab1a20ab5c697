package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

// ████████  five field dialog: sends all values as zero terminated UTF-16LE strings
final class ComposeFieldsListener implements View.OnClickListener
  {
  // ████████  ComposeFieldsListener()
  ComposeFieldsListener(DialogHelper owner, EditText first, EditText second, EditText third, EditText fourth, EditText fifth, AlertDialog dialog)
    {
    // ░░░░░░░░  members init
    this.owner = owner;
    firstField = first;
    secondField = second;
    thirdField = third;
    fourthField = fourth;
    fifthField = fifth;
    this.dialog = dialog;
    }

  // ████████ on click
  public void onClick(View v)
    {
    // ░░░░░░░░  ignore while a request is pending
    if (!DialogHelper.ioInProgress)
    {
    // ░░░░░░░░ each value gets a placeholder char that becomes the terminator
    final String firstText = firstField.getText().toString() + "x";
    // Each field gets an extra "x" whose UTF-16 unit later becomes the terminator, so "ab" becomes
    // "abx", 6 bytes.
    final String secondText = secondField.getText().toString() + "x";
    // Zeroing the low byte of "x" leaves two zero bytes, since its high byte in UTF-16LE is
    // already 0: "ab" ends as a, 0, b, 0, 0, 0.
    final String thirdText = thirdField.getText().toString() + "x";
    final String fourthText = fourthField.getText().toString() + "x";
    // The buffer is twice the total char count; an empty field still adds one 2-byte terminator,
    // so five empty fields give 10 zero bytes.
    final String fifthText = fifthField.getText().toString() + "x";

    // ░░░░░░░░ setup data buffer
    byte[] data = new byte[(firstText.length() + secondText.length() + thirdText.length() + fourthText.length() + fifthText.length()) << 1];

    // ░░░░░░░░ convert to UTF16LE
    try
      {
      // -------- first field
      System.arraycopy(firstText.getBytes("UTF-16LE"),0,data,0,firstText.length() << 1); int offset = (firstText.length() << 1);data[offset-2] = 0;
      // -------- second value
      System.arraycopy(secondText.getBytes("UTF-16LE"),0,data,offset,secondText.length() << 1);offset += (secondText.length() << 1);data[offset-2] = 0;
      // -------- third value
      System.arraycopy(thirdText.getBytes("UTF-16LE"),0,data,offset,thirdText.length() << 1);offset += (thirdText.length() << 1);data[offset-2] = 0;
      // -------- fourth value
      System.arraycopy(fourthText.getBytes("UTF-16LE"),0,data,offset,fourthText.length() << 1);offset += (fourthText.length() << 1);data[offset-2] = 0;
      // -------- fifth value
      System.arraycopy(fifthText.getBytes("UTF-16LE"),0,data,offset,fifthText.length() << 1);offset += (fifthText.length() << 1);data[offset-2] = 0;

      // -------- mark request pending then send data
      DialogHelper.ioInProgress = true;MainGarleRaClass.libIO(12,data.length,data);
      }
    // -------- missing "UTF-16LE" encoding
    catch (UnsupportedEncodingException ex) {MainGarleRaClass.endit(0,48);}

    // ░░░░░░░░ dismiss the dialog
    dialog.dismiss();
    }
    }
  
  // ░░░░░░░░ members
  AlertDialog dialog;// -------- closed after sending
  DialogHelper owner;
  EditText firstField;
  EditText secondField;
  EditText thirdField;
  EditText fourthField;
  EditText fifthField;
  }
