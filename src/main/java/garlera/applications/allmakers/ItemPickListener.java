package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

// ████████  ListDialog: Grid item click to perform selection 
final class ItemPickListener implements android.widget.AdapterView.OnItemClickListener
  {
  // ████████  ItemPickListener()
  ItemPickListener(DialogHelper helper, AlertDialog gridDialog)
    {
    // ░░░░░░░░  members init
    owner = helper;
    dialog = gridDialog;
    }

  // ████████  onItemClick(AdapterView<?> parent, View view, int position, long id)
  public void onItemClick(AdapterView<?> view, View cellView, int gridPosition, long rowID)
    {
    // ░░░░░░░░  pass the selected cell to the strip bar
    if (DialogHelper.pendingSelection == 2) {StripBarClass.sendStripSize(DialogHelper.itemCount != 0 ? 1611 : 1610, gridPosition); DialogHelper.pendingSelection = -1;}

    // ░░░░░░░░  selection is handled on the Java side or sent to the native library
    else
    if (DialogHelper.pendingSelection == 1)
      {
      // A non-zero altColorIndex hands the picked entry to the find dialog; with parsedItems null,
      // null is passed instead of an item.
      if (DialogHelper.altColorIndex != 0)
        // -------- hand the selected item over
        {DialogHelper.closeFindDialog(DialogHelper.altColorIndex,DialogHelper.parsedItems != null ? DialogHelper.parsedItems[gridPosition] : null);
        MainGarleRaClass.apc.refresh();}
      else
        // -------- send the selected position
        {byte[] data = new byte[4]; MainGarleRaClass.putDword(data,0,gridPosition); DialogHelper.clearState();
        // The position goes out as a 4-byte dword, and ioInProgress marks the request pending
        // before libIO is called.
        DialogHelper.ioInProgress = true; MainGarleRaClass.libIO(12,4,data);}
      // Reset after either branch so the next click is not taken as a pending selection.
      DialogHelper.pendingSelection = -1;
      }

    else
    // ████████ remember clicked grid cell
    if (DialogHelper.itemCount != 0)
      {
      // With itemCount non-zero, cell 0 is the no-color entry, so palette cells shift by one.
      DialogHelper.altColorIndex = gridPosition;
      if (gridPosition > 0)
        {// -------- paint button as selected color (color index > 0)
        DialogHelper.colorButton.setText(DialogHelper.colorPrefix+"\n["+DialogHelper.colorNames[gridPosition-1]+"]");
        // Cell 3 reads paletteRgb[6], [7], [8] and colorNames[2]; cell 0 never reaches this
        // branch.
        int red = DialogHelper.paletteRgb[(gridPosition*3)-3];int green = DialogHelper.paletteRgb[(gridPosition*3)-2];int blue = DialogHelper.paletteRgb[(gridPosition*3)-1];
        DialogHelper.colorButton.setButtonColor(Color.argb(255,red,green,blue));
        }
        else
        // -------- no color (transparent)
        {DialogHelper.colorButton.setText(DialogHelper.colorPrefix+"\n["+DialogHelper.labelText+"]");DialogHelper.colorButton.setButtonColor(Color.argb(0x00,0,0,0));}
      }
      else
      // ████████ set selected color prefix button color to match selection
      {
      // Without the no-color entry the cell maps directly: cell 3 reads paletteRgb[9], [10], [11]
      // and colorNames[3].
      DialogHelper.colorIndex = gridPosition;
      DialogHelper.colorButton.setText(DialogHelper.colorPrefix+"\n["+DialogHelper.colorNames[gridPosition]+"]");
      int red = DialogHelper.paletteRgb[gridPosition*3];int green = DialogHelper.paletteRgb[(gridPosition*3)+1];int blue = DialogHelper.paletteRgb[(gridPosition*3)+2];
      DialogHelper.colorButton.setButtonColor(Color.argb(255,red,green,blue));
      }

    // ░░░░░░░░  close the "grid" dialog
    dialog.dismiss();
    }

  // ░░░░░░░░  members
  AlertDialog dialog;// -------- when selected cell is clicked we close this dialog
  DialogHelper owner;// -------- owner of this click listener
  }
