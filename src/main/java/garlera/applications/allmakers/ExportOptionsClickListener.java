package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.view.View;

import garlera.applications.filemanager.StringList;

// ████████ Export dialog click listener
final class ExportOptionsClickListener implements View.OnClickListener
  {
  // ████████ ExportOptionsClickListener()
  ExportOptionsClickListener(DialogHelper helper, AlertDialog exportDialog)
    {
    // ░░░░░░░░ members init
    dialog = exportDialog;owner = helper;
    }

  // ████████ OnClick()
  public void onClick(View view)
    {
    // ░░░░░░░░  build string list
    StringList fileDialogParam = new StringList();

    // ░░░░░░░░ Delimiter
    String str = "";
    // Entries always come in the order delimiter, quote, row separator, fourth index; an unmatched
    // position or a missing listSpinner adds an empty string, so the list always has four.
    switch (owner.firstSpinner.getSelectedItemPosition())
      {
      case 0: str = "\t";break;// --> Tab                        %09
      case 1: str = ",";break;// --> Comma                      %2C
      case 2: str = " ";break;// --> Space                      %20
      case 3: str = ";";break;// --> Semicolon (;)              %3B
      // Position 4 is the custom entry whose edit SpinnerVisibilityListener shows; its text goes
      // as typed, possibly empty.
      case 4: str = owner.focusEdit.getText()+"";break;// --> user supplied custom delimiter
      }fileDialogParam.add(str);

    // ░░░░░░░░ handle Enclose strings in (" or ') items
    str = "";
    switch (owner.secondSpinner.getSelectedItemPosition())
      {
      case 0: str = "";break;
      case 1: str = "'";break;
      case 2: str = "\"";break;
      }fileDialogParam.add(str);

    // ░░░░░░░░ Row separator
    str = "";
    switch (owner.thirdSpinner.getSelectedItemPosition())
      {
      // Row separators go as the tags "RF", "LF" or "CR", not as the characters themselves.
      case 0: str = "RF";break;
      case 1: str = "LF";break;
      case 2: str = "CR";break;
      }fileDialogParam.add(str);

    // ░░░░░░░░ index of the optional fourth spinner
    str = "";if (owner.listSpinner != null)
    switch (owner.listSpinner.getSelectedItemPosition())
      {default: str = owner.listSpinner.getSelectedItemPosition()+"";}fileDialogParam.add(str);

    // ░░░░░░░░ build data stream and close dialog
    final byte data[] = fileDialogParam.toBytes();DialogHelper.closeDialog(dialog,data);
    }

  // ░░░░░░░░ members
  AlertDialog dialog;// -------- export dialog to close
  DialogHelper owner;// -------- owner for helper calls
  }
