package co.brivalix.analytics;

import android.os.Handler;
import android.os.Looper;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps tracked batches and sends them with the header through AnalyticsDispatcher (on its own
 * thread) when the config's batch size is reached, when its flush interval passes (timed on the
 * main looper) and on flush(). Settings and header are taken from the SDK when it is made.
 */
public class AnalyticsComponent {
	private final AnalyticsHeader header;
	private final AnalyticsSettings settings;
	private final AnalyticsDispatcher dispatcher = new AnalyticsDispatcher();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BrivalixAnalytics");
			// Daemon, so it never keeps the process alive; sends still queued at exit are lost.
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler timer = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by this object's lock; track and flush are synchronized.
	 */
	private AnalyticsBatch pending = new AnalyticsBatch();

	private final Runnable intervalFlush = new Runnable() {
		@Override
		public void run() {
			// A component the SDK has let go of stops its timer.
			if (BrivalixSDK.Analytics == AnalyticsComponent.this) {
				flush();
				// Reschedules itself only while it is still the SDK's component; the long product
				// keeps large intervals from overflowing int.
				timer.postDelayed(this, settings.flushInterval * 1000L);
			}
		}
	};

	public AnalyticsComponent() {
		// The header fixes the app and session id now, with user id -1; a later session does not
		// change it.
		SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
		header = new AnalyticsHeader(BrivalixSDK.GetAppID(), BrivalixSDK.GetSessionID(), -1);
		settings = new AnalyticsSettings(config.getAnalyticsEndpoint(), config.getAnalyticsFlushInterval(), config.getAnalyticsBatchSize());
		// An interval of 0 or less sets no timer; batches then go out only on batch size or
		// flush().
		if (settings.flushInterval > 0) {
			timer.postDelayed(intervalFlush, settings.flushInterval * 1000L);
		}
	}

	public synchronized void track(AnalyticsBatch batch) {
		// Built now, so the event carries the time it was tracked.
		pending.events.add(batch.build());
		// A batch size of 0 or 1 sends every event on its own.
		if (pending.events.size() >= settings.batchSize) {
			flush();
		}
	}

	/**
	 * An event of the given name with one blob holding key: value.
	 */
	public void track(String eventName, String key, Object value) {
		AnalyticsBatch batch = new AnalyticsBatch();
		batch.name = eventName;
		DataBlob blob = new DataBlob();
		blob.name = eventName;
		blob.data.put(key, value);
		batch.dataBlobs.add(blob);
		track(batch);
	}

	public synchronized void flush() {
		if (pending.events.isEmpty()) {
			return;
		}
		// Swapped under the lock, so the sender gets a batch no one else writes and new events go
		// to the fresh one.
		final AnalyticsBatch outgoing = pending;
		pending = new AnalyticsBatch();
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// One sender thread, so batches are posted in the order they were flushed.
				dispatcher.dispatch(outgoing, header, settings);
			}
		});
	}
}
