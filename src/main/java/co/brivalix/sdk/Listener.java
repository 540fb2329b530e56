/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package co.brivalix.sdk;

public interface Listener {
    void onEvent();
}
