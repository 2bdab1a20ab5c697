package garlera.applications.allmakers;

/**
 * A compile-time constant, so it is inlined; callers must be rebuilt when it changes.
 */
public final class ResourceIdC {
	public static final int resourceId = 0x7f090005;

}
