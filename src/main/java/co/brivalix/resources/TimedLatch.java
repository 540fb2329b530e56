package co.brivalix.resources;

/**
 * A latch that can be released once. await blocks until it is released or, when a timeout was
 * given, until the timeout in milliseconds has passed.
 */
public class TimedLatch {
	private boolean released;
	private final long timeout;

	public TimedLatch(boolean released) {
		this(released, 0);
	}

	public TimedLatch(boolean released, long timeout) {
		this.released = released;
		this.timeout = timeout;
	}

	public synchronized void release() {
		released = true;
		notifyAll();
	}

	/**
	 * Returns whether the latch was released.
	 */
	public synchronized boolean await() throws InterruptedException {
		// The deadline is fixed once, so spurious wakeups do not extend the wait.
		long end = System.currentTimeMillis() + timeout;
		while (!released) {
			// A timeout of zero or less waits with no limit.
			if (timeout <= 0) {
				wait();
			} else {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				wait(left);
			}
		}
		// False means the timeout passed before release.
		return released;
	}
}
