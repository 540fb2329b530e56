/*
 * Callback whose invoke a caller may skip when isEnabled returns false.
 */
package co.brivalix.resources;

public interface EventCallback {
	boolean isEnabled();

	void invoke(Object[] results);
}
