/*
 * Runs one ad load at a time for the SDK. The constructor waits on a TimedLatch while
 * AdInfoFetcher fills in advertising info on another thread. LoadAd then starts a
 * BackgroundAdRequest thread, which reports back through OnPreloadAdFinished or OnAdFailedToLoad.
 * Once the ad is ready, ShowAd launches the VR activity, and OnAdFinished stores the result and
 * clears state. The isAdLoading and isAdReady flags are shared by these callbacks and gate each
 * entry point. Per-placement histories of ad IDs, filled by fetchVastResponse, go out with each
 * VAST request.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.analytics.AnalyticsBatch;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.DataBlob;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.VideoCache;
import co.brivalix.resources.TimedLatch;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VASTResponse;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.VastRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdComponent implements IAdRequestListener {	

	public interface IAdEventListener {
		public void OnAdReady();
		public void OnAdFinished(AdViewResult result);
		public void OnAdError(String message);
	}
	
	/**
	 * Replaced by each accepted LoadAd and nulled on failure or finish. It stays set while an ad
	 * is ready.
	 */
	public BackgroundAdRequest Preload;	
	private int lastResultValue;
	private AdViewResult lastViewResult;
	private boolean isAdLoading = false;
	private boolean isAdReady = false;	
	/**
	 * Package-private so AdInfoFetcher can write it from its own thread; the constructor reads it
	 * after the latch.
	 */
	AdvertisingIdClient.AdInfo trackingInfo;
	/**
	 * Filled by the constructor on timeout or by AdInfoFetcher on failure, and reported later by
	 * HandlePendingAdInfoError.
	 */
	Exception adInfoError = null;
	private IAdEventListener eventListener = null;
	
	/**
	 * Last handle issued; it is incremented before use, so the first package gets handle 1.
	 */
	private int preloadedAdCounter = 0;	
	
	private Map<String, List<String>> placementHistory;
	/**
	 * Keyed by handles from AddPreloadedAdPackage. GetPreloadedAdPackage removes the entry, so
	 * each handle works only once.
	 */
	private Map<Integer, PreloadedAdPackage> preloadedPackages;
	private VideoCache videoCache;
	
	public AdComponent() {
		TimedLatch l = new TimedLatch(false, 1000);
		
		this.placementHistory = new HashMap<>();
		this.preloadedPackages = new HashMap<>();
		
		//fetch advertising info in the background but timeout after 1 sec
		new Thread(new AdInfoFetcher(this, l)).start();
		
		try {
			// Returns when the fetcher releases the latch or the timeout passes. An interrupt is
			// swallowed and treated the same as a timeout.
			l.await();
		} catch (InterruptedException e) {
		}
		
		// A null here means the fetcher had not finished in time, so empty info is used and the
		// timeout is recorded as the pending error.
		if(this.trackingInfo == null) {
			BrivalixSDK.Log.info("Failed to collect android advertising info");
			this.adInfoError = new SDKException("Get Advertising ID timed out, using null ID");
			this.trackingInfo = AdvertisingIdClient.AdInfo.empty();
		} else {
			BrivalixSDK.Log.info("Android advertising ID:" + trackingInfo.getId());
		}
		
		this.videoCache = new VideoCache();
	}
	
	/**
	 * Accepts exactly three hyphen-separated groups of four digits each. For example,
	 * "1234-5678-9012" passes, while "1234-567-89012" and "1234-5678" fail.
	 */
	private boolean isValidPlacementId(String placementId) {
		String[] components = placementId.split("-");
		if(components.length == 3) {
			for(String component : components) {
				if(component.length() != 4) {
					return false;
				}
				for(int i = 0; i < 4; i++) {
					if(!Character.isDigit(component.charAt(i))) {
						return false;
					}
				}
			}
			return true;
		}
		
		return false;
	}
	
	public int AddPreloadedAdPackage(PreloadedAdPackage pap) {
		preloadedAdCounter++;
		preloadedPackages.put(preloadedAdCounter, pap);
		return preloadedAdCounter;
	}
	
	public void ClearPlacementHistory() {
		this.placementHistory.clear();
	}
	
	public void ClearPlacementHistory(String placementId) {
		List<String> history = placementHistory.get(placementId);
		if(history != null)
			history.clear();
	}
	
	/**
	 * Does not clear the stored result. Repeated calls return the same value until the next
	 * accepted LoadAd sets it to null.
	 */
	public AdViewResult ConsumeLastAdViewResult() {
		return lastViewResult;
	}
	
	public byte[] ConsumeLastAdViewResultAsBinary() {
		AdViewResult result = ConsumeLastAdViewResult();
		if(result == null) {
			return null;
		} else {
			// Two bytes: the payable flag as 1 or 0, then the result code cast to a byte. For
			// example, a payable result with code 2 gives {1, 2}.
			return new byte[] { 
					(byte)(result.WasPayable ? 1 : 0),
					(byte)(result.Result.code)};
		}
	}
	
	public void FetchAd(String placementId, int concurrentAdCount, 
			IOnFetchAdsCompleteListener handler) {
		// Queues the fetch on the SDK's command thread and returns at once; the handler gets the
		// outcome.
		BrivalixSDK.ExecuteSDKThreadCommand(
				new FetchAdCommand(placementId, concurrentAdCount, handler));
	}
	
	public List<String> GetHistoryForPlacement(String placementId) {
		return placementHistory.get(placementId);
	}
	
	public boolean GetIsAdLoading() {
		return this.isAdLoading;
	}
	
	public boolean GetIsAdReady() {
		return this.isAdReady;
	}
	
	public int GetLastAdResultValue() {
		return lastResultValue;
	}
	
	public PreloadedAdPackage GetPreloadedAdPackage(int id) {
		return preloadedPackages.remove(id);
	}
	
	public AdvertisingIdClient.AdInfo GetTrackingInfo() {
		return this.trackingInfo;
	}
	
	public VideoCache GetVideoCache() {
		return this.videoCache;
	}
	
	/**
	 * An SDKException, such as the timeout, is passed through as is; anything else is wrapped. The
	 * error is not cleared, so each call reports it again.
	 */
	public void HandlePendingAdInfoError() {
		if(adInfoError != null) {
			if(adInfoError instanceof SDKException) {
				BrivalixSDK.HandleError((SDKException)adInfoError);
			} else {
				BrivalixSDK.HandleError(
						new SDKException("Error fetching advertiser ID",
								adInfoError), false);
			}
		}
	}
	
	public void LoadAd(String placementId) {
		// Trimming before validation lets " 1234-5678-9012 " pass; a null ID throws here.
		placementId = placementId.trim();
		if(!isValidPlacementId(placementId)) {
			BrivalixSDK.Log.error("Invalid placement ID");
		} else if(!BrivalixSDK.GetIsInit()) {
			BrivalixSDK.Log.error("SDK not initialized");
		} else if (isAdLoading) {
			BrivalixSDK.Log.info("Ad already loading");
		} else {
			// Set before the thread starts so a second LoadAd during the load is refused.
			isAdLoading = true;
			lastViewResult = null;
			PlacementContext context = new PlacementContext(placementId);
			SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
			Preload = new BackgroundAdRequest(
					config.getBaseUrl(), config.getDefaultSceneUrl(), placementId, this, context);
			Preload.setPriority(Thread.MIN_PRIORITY);
			Preload.start();		
			
			BrivalixSDK.Analytics.track(new AnalyticsEvent("AdAttempt", 
					null, context));
		}		
	}
	
	/**
	 * Unlike the placement overload, this path creates no PlacementContext and tracks no AdAttempt
	 * event.
	 */
	public void LoadAd(List<VastAd> preFetchedAds) {
		if(preFetchedAds == null) {
			BrivalixSDK.Log.error("No playlist provided, cannot load ads");
		} else if(preFetchedAds.size() == 0) {
			BrivalixSDK.Log.error("playlist is empty, cannot load ads");
		} else if(!BrivalixSDK.GetIsInit()) {
			BrivalixSDK.Log.error("SDK not initialized");
		} else if(isAdLoading) {
			BrivalixSDK.Log.info("Ad already loading");
		} else {
			isAdLoading = true;
			lastViewResult = null;
			Preload = new BackgroundAdRequest(preFetchedAds, this);
			Preload.setPriority(Thread.MIN_PRIORITY);
			Preload.start();
		}
	}
	
	public void LoadAd(VASTResponse response) {
		
	}
	
	public void OnAdFailedToLoad(BackgroundAdRequest request, 
			VASTException ex) {
		BrivalixSDK.Log.error("Ad failed to load");
		this.isAdReady = false;
		// Clearing both flags and Preload lets the next LoadAd start a fresh request.
		this.isAdLoading = false;
		Preload = null;
		BrivalixSDK.GetUnityInterface().OnAdError("Ad failed to load");
	}
	
	public void OnAdFinished(AdViewResult viewResult) {
		this.isAdReady = false;
		this.isAdLoading = false;
		this.Preload = null;
		// Stored before the listener runs, because the listener receives it through
		// ConsumeLastAdViewResult.
		lastViewResult = viewResult;			
		AnalyticsBatch batch = new AnalyticsBatch();
		batch.name = "AdViewFinished";
		DataBlob blob = new DataBlob();
		blob.name = "AdViewFinished";
		// Result must be non-null, or this line throws before the listener and the Unity callback
		// run.
		blob.data.put("Reason", viewResult.Result.toString());
		if(viewResult.Message != null) {
			blob.data.put("Message", viewResult.Message);
		}
		batch.dataBlobs.add(blob);
		BrivalixSDK.Analytics.track(batch);
		
		if(eventListener != null) {
			eventListener.OnAdFinished(ConsumeLastAdViewResult());
		}
		BrivalixSDK.GetUnityInterface().OnAdFinished(viewResult);
	}
	
	@Override
	public void OnPreloadAdFinished(BackgroundAdRequest request) {
		// Only the flags change here; Preload stays set for the ad that is now ready.
		this.isAdReady = true;
		this.isAdLoading = false;
		BrivalixSDK.GetUnityInterface().OnAdReady();
		
		if(eventListener != null) {
			eventListener.OnAdReady();
		}
	}
	
	public void SetAdEventListener(IAdEventListener listener)
	{
		this.eventListener = listener;
	}
	
	public void ShowAd() {
		if(!BrivalixSDK.GetIsInit()) {
			BrivalixSDK.Log.error("SDK not initialized");
		} else if(!this.isAdReady) {
			BrivalixSDK.Log.info("Ad not ready");
		} else {
			// The session view is begun and the AdView batch flushed before the activity launches.
			// isAdReady stays true until OnAdFinished or StopAdFromBecomingStale.
			BrivalixSDK.GetSessionData().beginAdView();
			
			AnalyticsBatch batch = new AnalyticsBatch();
			batch.name = "AdView";
			BrivalixSDK.Analytics.track(batch);
			BrivalixSDK.Analytics.flush();
			BrivalixSDK.GetVRPlatform().launchActivity(BrivalixSDK.GetAppContext());
		}
	}
	
	public void StopAdFromBecomingStale() {
		// Leaves Preload untouched but makes ShowAd refuse and lets a new LoadAd proceed.
		this.isAdReady = false;
		this.isAdLoading = false;
	}
	
	VASTResponse fetchVastResponse (String placementId) {
		PlacementContext context = new PlacementContext(placementId);
		// The history list is created on first use and stored, so later calls append to the same
		// list that the request sends.
		List<String> adIds = GetHistoryForPlacement(placementId);
		if(adIds == null) {
			adIds = new ArrayList<String>();
			placementHistory.put(placementId, adIds);
		}
		
		VASTResponse vast;
		try { 
			vast = VastRequester.request(
				BrivalixSDK.GetCurrentConfiguration().getBaseUrl(), 
				placementId, 
				adIds, 
				context);
		} catch (VASTException ex) {
			BrivalixSDK.HandleError(ex);
			// Returns null after reporting, and the history is left unchanged.
			return null;
		}
		
		for(VastAd ad : vast.getAds()) {
			// Each returned ad ID is recorded, so the next request for this placement carries it.
			adIds.add(ad.adId);
		}
		
		return vast;
	}
}
