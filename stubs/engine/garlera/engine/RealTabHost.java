/*
 * Test-host fix, not a stand-in for app code: Robolectric's own TabHost/TabSpec shadows are fakes
 * (no tab indicators; getTabWidget() looks in the Activity's views, so a TabHost inside a dialog
 * has none). These empty shadows, named in robolectric.properties, take their place so the real
 * android.widget.TabHost runs, as on a device.
 */
package garlera.engine;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
