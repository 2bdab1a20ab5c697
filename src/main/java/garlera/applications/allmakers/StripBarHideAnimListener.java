/*
 * Animation callbacks for hiding the strip bar: the sub-bar is brought to the front when the
 * animation starts and set GONE, out of the layout, when it ends.
 */
package garlera.applications.allmakers;

import android.view.ViewGroup;
import android.view.animation.Animation;

class StripBarHideAnimListener implements Animation.AnimationListener {
	final StripBarClass parent;

	StripBarHideAnimListener(StripBarClass parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		parent.subStripBar.setVisibility(ViewGroup.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		parent.subStripBar.bringToFront();
	}
}
