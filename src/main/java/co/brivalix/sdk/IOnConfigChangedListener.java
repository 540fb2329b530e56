/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package co.brivalix.sdk;

public interface IOnConfigChangedListener {
	void onConfigChanged();
}
