package co.brivalix.sdk;

import co.brivalix.resources.EventCallback;

/**
 * A platform's own detection of the phone taken out of the headset; it invokes the listener.
 */
public interface RemovalDetector {
	void setListener(EventCallback listener);
}
