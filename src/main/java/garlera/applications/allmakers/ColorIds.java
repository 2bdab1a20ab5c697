package garlera.applications.allmakers;

/**
 * Colour id of R.color.strip_menu_border. A compile-time constant, so it is inlined; callers must be rebuilt when it changes.
 */
public final class ColorIds {

	public static final int stripMenuBorder = 0x7f070002;

}
