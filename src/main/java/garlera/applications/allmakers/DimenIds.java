package garlera.applications.allmakers;

/**
 * Dimension id of R.dimen.color_button_text. A compile-time constant, so it is inlined; callers must be rebuilt when it changes.
 */
public final class DimenIds {
	public static final int colorButtonText = 0x7f090005;

}
