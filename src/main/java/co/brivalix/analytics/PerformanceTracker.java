/*
 * Copies the first count values into a list and sends them as one PerformanceData event through
 * the SDK's analytics component, which batches and flushes it like any other.
 */
package co.brivalix.analytics;

import co.brivalix.sdk.BrivalixSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the performance figures the game submits as a "PerformanceData" event.
 */
public class PerformanceTracker {
	public void record(float[] values, int count) {
		List<Float> list = new ArrayList<Float>();
		// count must not exceed values.length, or the copy throws ArrayIndexOutOfBoundsException;
		// a count of 0 sends an empty list.
		for (int i = 0; i < count; i++) {
			list.add(values[i]);
		}
		AnalyticsBatch batch = new AnalyticsBatch();
		batch.name = "PerformanceData";
		DataBlob blob = new DataBlob();
		blob.name = "PerformanceData";
		blob.data.put("Values", list);
		batch.dataBlobs.add(blob);
		BrivalixSDK.Analytics.track(batch);
	}
}
