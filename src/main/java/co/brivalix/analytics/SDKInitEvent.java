package co.brivalix.analytics;

import co.brivalix.sdk.BrivalixSDK;

/**
 * The event logged when the SDK has started, with the SDK version blob.
 */
public class SDKInitEvent extends AnalyticsBatch {
	public SDKInitEvent() {
		name = "SDKInit";
		// The SDK version blob is the one data blob this event adds.
		dataBlobs.add(BrivalixSDK.getSDKVersionDataBlob());
	}
}
