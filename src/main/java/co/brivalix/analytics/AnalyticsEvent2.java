package co.brivalix.analytics;

import co.brivalix.sdk.BrivalixSDK;

/**
 * The event logged when the SDK has started, with the SDK version blob.
 */
public class AnalyticsEvent2 extends AnalyticsBatch {
	public AnalyticsEvent2() {
		name = "SDKInit";
		dataBlobs.add(BrivalixSDK.getSDKVersionDataBlob());
	}
}
