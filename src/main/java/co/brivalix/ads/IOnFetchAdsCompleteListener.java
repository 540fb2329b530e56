/*
 * Receives the list of VAST ads once a fetch has completed.
 */
package co.brivalix.ads;

import co.brivalix.vast.VastAd;

import java.util.List;

public interface IOnFetchAdsCompleteListener {
	void OnFetchAdsComplete(List<VastAd> ads);
}
