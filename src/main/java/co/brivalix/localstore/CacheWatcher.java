/*
 * Runs a background thread that repeatedly calls tick and then awaits a TimedLatch. stop sets a
 * volatile flag and releases the latch, so the loop re-checks the flag and exits after its current
 * pass.
 */
package co.brivalix.localstore;

import co.brivalix.resources.TimedLatch;

public class CacheWatcher {

	private WatcherThread worker;

	public CacheWatcher() {
		worker = new WatcherThread();
		worker.start();
	}

	/**
	 * Ends the worker thread after its current pass.
	 */
	public void stop() {
		worker.stopRequested = true;
		worker.latch.release();
	}

	private final class WatcherThread extends Thread {
		private volatile boolean stopRequested = false;
		TimedLatch latch = new TimedLatch(false);

		public WatcherThread() {

		}

		private void tick() {

		}

		@Override
		public void run() {
			while (!stopRequested) {
				this.tick();
				try {
					this.latch.await();
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
