/*
 * Runs on its own thread to fetch the advertising ID into the owning AdComponent, storing empty
 * info and the exception on failure. It releases the latch after either outcome, so the
 * constructor's wait can end before its timeout.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.resources.TimedLatch;
import co.brivalix.sdk.BrivalixSDK;

class AdInfoFetcher implements Runnable {

	final AdComponent owner;
	final TimedLatch waiter;
	
	AdInfoFetcher(AdComponent owner, TimedLatch waiter) {
		this.owner = owner;
		this.waiter = waiter;
	}
	
	@Override
	public void run(){
		try {
			this.owner.trackingInfo = AdvertisingIdClient.getAdvertisingIdInfo(BrivalixSDK.GetAppContext());
		} catch (Exception e) { 
			this.owner.adInfoError = e;
			BrivalixSDK.Log.info("Failed to collect android advertising info");
			this.owner.trackingInfo = AdvertisingIdClient.AdInfo.empty();
		}
		waiter.release();
	}
}
