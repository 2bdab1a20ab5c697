/*
 * Animator version of the strip bar hide callbacks: the sub-bar is brought to the front at the
 * start and set GONE at the end, while cancel and repeat do nothing.
 */
package garlera.applications.allmakers;

import android.animation.Animator;
import android.view.ViewGroup;

class StripBarHideListener implements Animator.AnimatorListener {
	final StripBarClass parent;

	StripBarHideListener(StripBarClass parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation) {
		parent.subStripBar.setVisibility(ViewGroup.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {
		parent.subStripBar.bringToFront();
	}
}
