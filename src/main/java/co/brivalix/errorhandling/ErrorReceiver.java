package co.brivalix.errorhandling;

import co.brivalix.analytics.AnalyticsBatch;
import co.brivalix.analytics.DataBlob;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

/**
 * Logs reported errors and, while BrivalixSDK.Analytics exists, sends each as an "Error" batch at
 * once.
 */
public class ErrorReceiver {

	public ErrorReceiver(SDKConfig config) {
	}

	public void reportError(SDKException exception) {
		BrivalixSDK.Log.error(exception.getClass().getSimpleName() + ": " + exception.getMessage());
		// Without analytics the error is only logged.
		if (BrivalixSDK.Analytics != null) {
			AnalyticsBatch batch = new AnalyticsBatch();
			batch.name = "Error";
			DataBlob blob = new DataBlob();
			blob.name = "Error";
			blob.type = exception.getClass().getSimpleName();
			blob.data.put("Message", exception.getMessage());
			if (exception.getCause() != null) {
				blob.data.put("Cause", exception.getCause().toString());
			}
			batch.dataBlobs.add(blob);
			BrivalixSDK.Analytics.track(batch);
			// Flushed at once rather than left for a later batch, since an uncaught exception may
			// end the process right after.
			BrivalixSDK.Analytics.flush();
		}
	}

	/**
	 * Reports the uncaught exception, then hands it on to the default handler that was in place
	 * when this handler was made.
	 */
	public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		// Captured at this call: the returned handler hands on to whatever default was installed
		// when it was made.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		return new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable t) {
				reportError(new SDKException("Uncaught exception in thread " + thread.getName(), t));
				if (previous != null) {
					previous.uncaughtException(thread, t);
				}
			}
		};
	}
}
