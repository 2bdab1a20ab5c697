package garlera.applications.presentations;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Touch, keys and the input method reaching the engine through libIO 6 and 74. */
public class InputTest {

	/** Gives the window the focus a device gives the app in front (the input method serves it then). */
	static void focus(Presentations app) {
		((ShadowViewRootImpl) Shadow.extract(app.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		AppStart.idle(40);
	}
}
