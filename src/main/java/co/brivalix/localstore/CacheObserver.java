package co.brivalix.localstore;

/**
 * Both hooks do nothing here, so overriding either is optional.
 */
public class CacheObserver {
	public void onStart() {
		// Do nothing
	}

	public void onStop() {
		// Do nothing
	}
}
