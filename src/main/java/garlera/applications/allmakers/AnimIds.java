package garlera.applications.allmakers;

/**
 * Animation ids of R.anim.strip_slide_in and strip_slide_out. Set in a static block, so these are read at runtime, not inlined.
 */
public final class AnimIds {
	public static final int stripSlideIn;
	public static final int stripSlideOut;

	static {
		stripSlideIn = 0x7F040000;
		stripSlideOut = 0x7F040001;
	}
}
