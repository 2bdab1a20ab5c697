/*
 * Animator version of the strip bar show callbacks: the sub-bar comes to the front at the start.
 * At the end, the OpenGL view's RelativeLayout params gain an ABOVE rule on the anchor view and
 * are set again, so the layout is requested anew with the view above the anchor.
 */
package garlera.applications.allmakers;

import android.animation.Animator;
import android.widget.RelativeLayout;

class StripBarShowListener implements Animator.AnimatorListener {
	final StripBarClass parent;

	StripBarShowListener(StripBarClass parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainGarleRaClass.openGlLayer.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ABOVE, ViewIds.anchorViewId);
		MainGarleRaClass.openGlLayer.setLayoutParams(layoutParams);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {
		parent.subStripBar.bringToFront();
	}
}
