/*
 * Click handler for an OK button in a view with two text fields. It shows a debug toast, reads
 * both EditText fields as strings, then creates a DropboxSource, gives it the header DataBlock and
 * refreshes it.
 */
package garlera.applications.allmakers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import garlera.applications.filemanager.DropboxSource;

final class PasswordOkClickListener implements View.OnClickListener {

    PasswordOkClickListener(MainGarleRaClass activity, ViewGroup rootView, DataBlock header){
        this.activity = activity;
        this.rootView = rootView;
        this.header = header;
    }

    final MainGarleRaClass activity;
    final ViewGroup rootView;
    final DataBlock header;

    @Override
    public final void onClick(View v) {
        AppUtils.showDebugToast("ok");
        String firstInputText   = "" + ((EditText) rootView.findViewById(ViewIds.firstInput)).getText();        //getting text from editbox1
        String secondInputText  = "" + ((EditText) rootView.findViewById(ViewIds.secondInput)).getText();       //getting text from editbox2

        DropboxSource source = new DropboxSource(null);
        // The DataBlock is assigned to the source's field before refresh is called.
        source.dataBlock=header;
        source.refresh();

    }
}
