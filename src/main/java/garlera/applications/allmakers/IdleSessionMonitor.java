/*
 * Turns the three callbacks a, b and c into ServerCommandTask runs posted to the main loop
 * handler, each carrying an opcode and the received int. In callback b, the value 291 instead
 * advances a stage counter. The first 291 schedules IdleTimeoutTask after 600000 ms, the second
 * shows a dialog built from title and message, and the third posts opcode 2. The dialog's positive
 * button restarts the timer, and its negative button or a cancel exits on release builds.
 */
package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.os.Handler;

import com.google.a.a.a.m;

public final class IdleSessionMonitor implements m {

    /**
     * Title and message are read only when the dialog is built, so set them before the second 291
     * callback.
     */
    public String message;
    Handler timeoutHandler;
    IdleTimeoutTask timeoutTask;
    /**
     * Points back to this object so that IdleTimeoutTask can pass it to licenseClient.a.
     */
    IdleSessionMonitor monitor;
    final DialogHelper parent;
    public String title;
    /**
     * Counts 291 callbacks and is never reset here, so a fourth or later 291 matches no case and
     * does nothing.
     */
    private int stage;

    public IdleSessionMonitor(DialogHelper paramDialogHelper) {
        parent = paramDialogHelper;
    }

    private void postToServer(int paramInt1, int paramInt2) {
        // Posting runs the command on the main loop handler's looper rather than in the callback.
        MainGarleRaClass.mainLoopHandler
                .post(new ServerCommandTask(this, paramInt1, paramInt2));
    }

    @Override
    public final void a(int paramInt) {
        postToServer(3, paramInt);
    }

    @Override
    public final void b(int paramInt) {
        if (paramInt == 291) {
            // Repeated 291 responses: first retry later, then ask the user, then report it
            int i = stage + 1;
            stage = i;
            switch (i) {

                case 1:
                    timeoutHandler = new Handler();
                    timeoutTask = new IdleTimeoutTask(this,(byte)0);
                    monitor = this;
                    timeoutHandler
                            .postDelayed(timeoutTask, 600000L);
                    break;

                case 2:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainGarleRaClass.thisClass);
                    dialog.setMessage(message);
                    dialog.setCancelable(true);
                    dialog.setPositiveButton(DialogHelper.neutralLabel, new RestartIdleTimerListener(this));
                    dialog.setNegativeButton(DialogHelper.negativeLabel, new ExitIfReleaseListener(this));
                    dialog.setOnCancelListener(new ExitIfReleaseOnCancelListener(this));
                    AlertDialog localAlertDialog = dialog.create();
                    localAlertDialog.setTitle(title);
                    localAlertDialog.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                    localAlertDialog.show();
                    break;

                case 3:
                    postToServer(2, paramInt);
                    break;
            }
        } else {
            // 256 maps to opcode 3, the same as callback a, and every other value except 291 maps
            // to opcode 2.
            if (paramInt == 256) {
                postToServer(3, paramInt);
            } else {
                postToServer(2, paramInt);
            }
        }
    }

    @Override
    public final void c(int enable) {
        int vin = enable;
        int vout = 1;
        postToServer(vout, vin);
    }
}
