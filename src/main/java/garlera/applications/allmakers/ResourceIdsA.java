package garlera.applications.allmakers;

/**
 * Set in a static block, so these are read at runtime, not inlined.
 */
public final class ResourceIdsA {
	public static final int resourceIdA;
	public static final int resourceIdB;

	static {
		resourceIdA = 0x7F040000;
		resourceIdB = 0x7F040001;
	}
}
