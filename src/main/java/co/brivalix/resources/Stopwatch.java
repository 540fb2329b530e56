package co.brivalix.resources;

/**
 * Starts when created; getElapsed gives milliseconds up to stop, or up to now while running.
 */
public class Stopwatch {
	private final long start = System.currentTimeMillis();
	/**
	 * -1 means still running; calling stop again moves the end to the later call.
	 */
	private long end = -1;

	public void stop() {
		end = System.currentTimeMillis();
	}

	public long getElapsed() {
		return (end < 0 ? System.currentTimeMillis() : end) - start;
	}
}
