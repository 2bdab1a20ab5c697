/*
 * Animation callbacks for showing the strip bar: the sub-bar is brought to the front at the start.
 * At the end, the OpenGL view gets an ABOVE rule on the anchor view, so the layout places it above
 * that view from then on.
 */
package garlera.applications.allmakers;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class StripBarShowAnimListener implements Animation.AnimationListener {
	final StripBarClass parent;

	StripBarShowAnimListener(StripBarClass parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainGarleRaClass.openGlLayer.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ABOVE, ViewIds.anchorViewId);
		MainGarleRaClass.openGlLayer.setLayoutParams(layoutParams);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		parent.subStripBar.bringToFront();
	}
}
