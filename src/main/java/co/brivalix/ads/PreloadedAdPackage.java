package co.brivalix.ads;

import co.brivalix.vast.VastAd;

import java.util.List;

/**
 * Ads fetched ahead (FetchAd) that the game keeps under a number (AddPreloadedAdPackage) and
 * loads later (GetPreloadedAdPackage, then LoadAd(ads)).
 */
public class PreloadedAdPackage {
	/**
	 * Held as given, not copied.
	 */
	public final List<VastAd> ads;

	public PreloadedAdPackage(List<VastAd> ads) {
		this.ads = ads;
	}
}
