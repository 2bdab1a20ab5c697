/*
 * Empty final class that declares no fields or methods.
 */
package garlera.applications.allmakers;

public final class ResourceConstants0 {}
