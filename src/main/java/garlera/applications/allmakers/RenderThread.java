/*
 * Background thread that settles the OpenGL stage and then hands control to the native loop. It
 * initializes GL only when the stage is 2, and marks the stage 3 on success or 1 otherwise. The
 * initialized flag is set before libLoop runs on this thread with the display size and density.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public final class RenderThread extends Thread {
	public boolean initialized = false;

	protected RenderThread() {}

	@Override
	public final void run() {
		int commandTableFlags = 1;

		if (MainGarleRaClass.openGlSuccessStage == 2) {
			MainGarleRaClass.openGlLayer.initGl();
			MainGarleRaClass.openGlSuccessStage = MainGarleRaClass.openGlLayer.isGlReady() ? 3 : 1;
		} else MainGarleRaClass.openGlSuccessStage = 1;

		initialized = true;

		Display defaultDisplay = ((WindowManager) MainGarleRaClass.thisClass.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// the density is passed in thousandths, rounded
		MainGarleRaClass.libLoop(MainGarleRaClass.androidOsVersion, MainGarleRaClass.openGlSuccessStage == 1 ? 0 : commandTableFlags,
									defaultDisplay.getWidth(), defaultDisplay.getHeight(),
									(int)((MainGarleRaClass.thisClass.getResources().getDisplayMetrics().density * 1000.0)+0.5));
	}
}
