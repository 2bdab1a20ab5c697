package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

// five field dialog: sends all values as zero terminated UTF-16LE strings
final class ComposeFieldsListener implements View.OnClickListener
  {
  ComposeFieldsListener(DialogHelper owner, EditText view1, EditText view2, EditText view3, EditText view4, EditText view5, AlertDialog dialog)
    {
    // members init
    this.owner = owner;
    aView1 = view1;
    aView2 = view2;
    aView3 = view3;
    aView4 = view4;
    aView5 = view5;
    this.dialog = dialog;
    }

  // on click
  public void onClick(View v)
    {
    // ignore while a request is pending
    if (!DialogHelper.ioInProgress)
    {
    // each value gets a placeholder char that becomes the terminator
    final String str1 = aView1.getText().toString() + "x";
    // Each field gets an extra "x" whose UTF-16 unit later becomes the terminator, so "ab" becomes
    // "abx", 6 bytes.
    final String str2 = aView2.getText().toString() + "x";
    // Zeroing the low byte of "x" leaves two zero bytes, since its high byte in UTF-16LE is
    // already 0: "ab" ends as a, 0, b, 0, 0, 0.
    final String str3 = aView3.getText().toString() + "x";
    final String str4 = aView4.getText().toString() + "x";
    // The buffer is twice the total char count; an empty field still adds one 2-byte terminator,
    // so five empty fields give 10 zero bytes.
    final String str5 = aView5.getText().toString() + "x";

    // setup data buffer
    byte[] data = new byte[(str1.length() + str2.length() + str3.length() + str4.length() + str5.length()) << 1];

    // convert to UTF16LE
    try
      {
      // -------- first value
      System.arraycopy(str1.getBytes("UTF-16LE"),0,data,0,str1.length() << 1); int offset = (str1.length() << 1);data[offset-2] = 0;
      // -------- second value
      System.arraycopy(str2.getBytes("UTF-16LE"),0,data,offset,str2.length() << 1);offset += (str2.length() << 1);data[offset-2] = 0;
      // -------- third value
      System.arraycopy(str3.getBytes("UTF-16LE"),0,data,offset,str3.length() << 1);offset += (str3.length() << 1);data[offset-2] = 0;
      // -------- fourth value
      System.arraycopy(str4.getBytes("UTF-16LE"),0,data,offset,str4.length() << 1);offset += (str4.length() << 1);data[offset-2] = 0;
      // -------- fifth value
      System.arraycopy(str5.getBytes("UTF-16LE"),0,data,offset,str5.length() << 1);offset += (str5.length() << 1);data[offset-2] = 0;

      // -------- mark request pending then send data
      DialogHelper.ioInProgress = true;MainGarleRaClass.libIO(12,data.length,data);
      }
    // -------- missing "UTF-16LE" encoding
    catch (UnsupportedEncodingException ex) {MainGarleRaClass.endit(0,48);}

    // dismiss the dialog
    dialog.dismiss();
    }
    }
  
  // members
  AlertDialog dialog;// -------- closed after sending
  DialogHelper owner;
  EditText aView1;// -------- value1
  EditText aView2;// -------- value2
  EditText aView3;// -------- value3
  EditText aView4;// -------- value4
  EditText aView5;// -------- value5
  }
