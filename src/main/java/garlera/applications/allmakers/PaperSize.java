package garlera.applications.allmakers;

/**
 * A named paper or slide size in 1/1440-inch units (twips), as offered by the page setup
 * dialog. The spinner lists sizes in order and one more "custom" entry at index sizes.length.
 */
public final class PaperSize {

	/**
	 * Sizes given in portrait (short side first).
	 */
	public static PaperSize[] sizes = {
		new PaperSize("Screen 4:3", 10800, 14400),
		new PaperSize("Screen 16:9", 8100, 14400),
		new PaperSize("A4", 11906, 16838),
		new PaperSize("Letter", 12240, 15840),
		new PaperSize("A3", 16838, 23811),
		new PaperSize("A5", 8391, 11906),
		new PaperSize("Legal", 12240, 20160),
	};

	/**
	 * Two sizes closer than this match; formatted lengths are rounded to 0.01 cm or 0.01 in.
	 */
	private static final int TOLERANCE = 30;

	private final String name;
	private final int width;
	private final int height;

	public PaperSize(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	/**
	 * Lengths as typed ("21 cm", "8.5 in"); an unparseable one gives Integer.MAX_VALUE.
	 */
	public PaperSize(String name, String width, String height) {
		this(name, DataBlock.parseLength(width), DataBlock.parseLength(height));
	}

	public String label() {
		return name;
	}

	private boolean isValid() {
		return width > 0 && height > 0 && width != Integer.MAX_VALUE && height != Integer.MAX_VALUE;
	}

	public Orientation orientation() {
		if (!isValid() || width == height)
			return Orientation.NONE;
		return width < height ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
	}

	/**
	 * The short side, formatted.
	 */
	public String getWidth() {
		return DataBlock.formatLength(Math.min(width, height));
	}

	/**
	 * The long side, formatted.
	 */
	public String getHeight() {
		return DataBlock.formatLength(Math.max(width, height));
	}

	private boolean matches(PaperSize other) {
		int shortSide = Math.min(width, height), longSide = Math.max(width, height);
		int otherShort = Math.min(other.width, other.height), otherLong = Math.max(other.width, other.height);
		return Math.abs(shortSide - otherShort) <= TOLERANCE && Math.abs(longSide - otherLong) <= TOLERANCE;
	}

	/**
	 * The index of the listed size equal to size in either orientation, or sizes.length (the
	 * custom entry) when none matches or size is not valid.
	 */
	public static int indexOf(PaperSize size) {
		if (size != null && size.isValid()) {
			for (int i = 0; i < sizes.length; i++) {
				if (sizes[i].matches(size))
					return i;
			}
		}
		return sizes.length;
	}

	/**
	 * The listed size at index, or null for the custom entry (or any index out of the list).
	 */
	public static PaperSize fromIndex(int index) {
		if (index < 0 || index >= sizes.length)
			return null;
		return sizes[index];
	}
}
