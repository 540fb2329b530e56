package co.brivalix.errorhandling;

import android.util.Log;

import co.brivalix.sdk.SDKConfig;

/**
 * The SDK's log: every message goes to android.util.Log under one tag.
 */
public class MessageLog {
	/**
	 * One tag for every SDK message, so logcat can filter on it.
	 */
	private static final String TAG = "BrivalixSDK";

	public MessageLog(SDKConfig config) {
	}

	public void error(String message) {
		Log.e(TAG, message);
	}

	public void info(String message) {
		Log.i(TAG, message);
	}

	/**
	 * Debug and verbose messages still go to Log; the device's log level decides whether they
	 * show.
	 */
	public void debug(String message) {
		Log.d(TAG, message);
	}

	public void verbose(String message) {
		Log.v(TAG, message);
	}
}
