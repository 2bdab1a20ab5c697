/*
 * Polls the app state on each run and schedules JavaRefreshRun again: after 10 ms while busy,
 * after 100 ms when idle. The app counts as busy while lateFullScreenCounter is counting down,
 * while a menu press is pending, and while the frame view's sync state is missing, dirty or
 * processing. An event code or a pending libIO stream message also counts. Busy status also holds
 * for 3 seconds after the last busy pass.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.MainGarleRaClass.*;

final class MainLoopRefresher implements Runnable {
	final MainGarleRaClass owner;
	private MainLoopRefresher(MainGarleRaClass owner){
		this.owner = owner;
	}
	
	MainLoopRefresher(MainGarleRaClass owner, byte marker) {
		this(owner);
	}
	
	@Override
    public final void run() {
        boolean idle = true;
        // A counter of 3 gives ToggleFsfv(0) on the second run and ToggleFsfv(8) on the third.
        if (lateFullScreenCounter > 0) {
        	idle = false;
            --lateFullScreenCounter;
            if (lateFullScreenCounter == 1)
            	ToggleFsfv(0, true);
            if (lateFullScreenCounter == 0)
            	ToggleFsfv(8, true);                        
        } else if (menuPressUptime >= 0)
        	idle = false;
    	MenuPressCheck(false);
        if (idle && (frameView.syncState == null || frameView.syncState.dirty || AndroidVersionClass.eventCode != 0 
  				|| frameView.syncState.processing))
        	idle = false;
        if (idle) 
        	idle = libIO(MainGarleRaClass.INCOMMAND_STREAMS_HAS_OUTSTREAM_MSG, 0, null) == 0;
        // queueIdle and MenuPressCheck run on every pass, whether busy or idle.
        smIdle.queueIdle();
        if (!idle)
        	lastBusyJavaTime = android.os.SystemClock.uptimeMillis();
        else if (android.os.SystemClock.uptimeMillis() - lastBusyJavaTime < 3000L)
        	idle = false;
        if (!idle)
        	mainLoopHandler.postDelayed(JavaRefreshRun, 10);
        else
        	mainLoopHandler.postDelayed(JavaRefreshRun, 100);
    }
}
