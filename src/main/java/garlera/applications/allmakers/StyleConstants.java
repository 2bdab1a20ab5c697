package garlera.applications.allmakers;

/**
 * The attrIds indexes are inlined constants. The arrays are final references, but their entries stay
 * writable.
 */
public final class StyleConstants {

	public static final int insetLeftIndex = 0;
	public static final int insetRightIndex = 1;
	public static final int paddingRightIndex = 2;
	public static final int paddingTopIndex = 3;
	public static final int paddingBottomIndex = 4;

	public static final int attrIds[];
	public static final int pairAttrIds[];

	static {
		attrIds = new int[] {
			0x7F010000,
			0x7F010001,
			0x7F010002,
			0x7F010003,
			0x7F010004,
		};
		pairAttrIds = new int[] {
				0x7F010005,
				0x7F010006,
		};
	}
}
