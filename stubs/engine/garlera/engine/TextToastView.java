/*
 * Stand-in for the view of a text toast, which a device gives to an app that targets SDK 23 (as this
 * one does) but Robolectric's toast never has: getView() returns a plain view instead of null, so the
 * app's "is the hint still shown" checks (toast.getView().isShown()) can run. The view is never
 * attached, so it reads as not shown. It shows nothing and decides nothing.
 */
package garlera.engine;

import android.view.View;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class TextToastView extends ShadowToast {

	private View textView;

	@Implementation
	@Override
	protected View getView() {
		View view = super.getView();
		if (view != null)
			return view;
		if (textView == null)
			textView = new View(RuntimeEnvironment.getApplication());
		return textView;
	}
}
