/*
 * Callbacks for a background ad request: preloading finished, or it failed with a VASTException.
 */
package co.brivalix.ads;

import co.brivalix.vast.VASTException;

public interface IAdRequestListener {
	void OnPreloadAdFinished(BackgroundAdRequest request);

	void OnAdFailedToLoad(BackgroundAdRequest request, VASTException ex);
}
