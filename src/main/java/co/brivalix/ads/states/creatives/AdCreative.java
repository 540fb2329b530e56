package co.brivalix.ads.states.creatives;

import co.brivalix.ads.PlacementContext;
import co.brivalix.vast.VastAd;

/**
 * One creative of a VAST ad, as the ad loader preloads it and the ad unit plays it.
 */
public abstract class AdCreative {
	protected final VastAd vastData;

	protected AdCreative(VastAd vastData) {
		this.vastData = vastData;
	}

	/**
	 * Runs before the creative is played.
	 */
	public abstract void preload();

	public VastAd getVastData() {
		return vastData;
	}

	/**
	 * Every creative of the same VastAd returns the same tracking info object.
	 */
	public PlacementContext getTrackingInfo() {
		return vastData.trackingInfo;
	}
}
