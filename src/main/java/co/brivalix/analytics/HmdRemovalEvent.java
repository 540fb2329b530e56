package co.brivalix.analytics;

/**
 * The player took the headset off; with the gravity vector when the game knows it.
 */
public class HmdRemovalEvent extends AnalyticsBatch {
	/**
	 * Without gravity the event has no blobs.
	 */
	public HmdRemovalEvent() {
		name = "HMDRemoval";
	}

	public HmdRemovalEvent(float x, float y, float z) {
		this();
		DataBlob gravity = new DataBlob();
		gravity.name = "Gravity";
		gravity.data.put("x", x);
		gravity.data.put("y", y);
		gravity.data.put("z", z);
		dataBlobs.add(gravity);
	}
}
