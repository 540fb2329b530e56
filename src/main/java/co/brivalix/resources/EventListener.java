package co.brivalix.resources;

/**
 * Receives the arguments of an event or a signal. A one-shot listener is dropped after its first
 * delivery.
 */
public interface EventListener {
	void onEvent(Object[] args);

	/**
	 * Read by Signal on every fire, before delivery.
	 */
	boolean isOneShot();
}
