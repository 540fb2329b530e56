package co.brivalix.analytics;

import co.brivalix.ads.AdSession;

import java.util.Date;

/**
 * The game session: its id, when it started and the ad view in progress.
 */
public class SessionData {
	private final String id;
	private Date start;
	private AdSession currentAdSession;

	public SessionData(String id, Date start) {
		this.id = id;
		this.start = start;
	}

	// Whole seconds since the session started.
	public int getElapsedTime() {
		// Integer division drops the fraction: 1999 ms after the start gives 1. A start later than
		// now gives a negative value.
		return (int) ((System.currentTimeMillis() - start.getTime()) / 1000);
	}

	/**
	 * Restarts the clock and drops any ad view; the id is kept.
	 */
	public void reset() {
		start = new Date();
		currentAdSession = null;
	}

	/**
	 * Replaces an ad view still in progress.
	 */
	public AdSession beginAdView() {
		currentAdSession = new AdSession();
		return currentAdSession;
	}

	public AdSession getCurrentAdSession() {
		return currentAdSession;
	}
}
