/*
 * run is the thread entry and wraps loadAd so that any escaping exception is reported as a failed
 * load. loadAd takes the prefetched path through loadFromAdList when a list was given. Otherwise
 * it fetches VAST with retries, starts the VideoLoader, loads the scene, waits for the video, and
 * then tracks load-time diagnostics. The PlacementContext carries the stopwatches across these
 * steps. Success goes to listener.OnPreloadAdFinished, and failures go to
 * BrivalixSDK.Ads.OnAdFailedToLoad.
 */
package co.brivalix.ads;

import android.os.Process;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.resources.Stopwatch;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.scene.SceneHandle;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VASTResponse;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.VastRequester;
import co.brivalix.vast.extensions.BrivalixSceneMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads one ad on a low-priority thread, either from a VAST request with retries or from a
 * prefetched list, and reports to the listener or to BrivalixSDK.Ads.
 */
public class BackgroundAdRequest extends Thread {
	
	/**
	 * Set by fetchVastWithRetry on the placement path only; on the list path getAds returns adList
	 * instead.
	 */
	private VASTResponse response;
	private Boolean loaded = false;
	private int retryCount = 0;
	private String baseUrl;
	private String defaultScene;
	private IAdRequestListener listener;
	private String placement;
	private PlacementContext diagnostics;
	private List<VastAd> adList;
	
	public VideoLoader videoLoader;
	public SceneHandle sceneData;
	
	/**
	 * Static, so each placement-path constructor overwrites it for every instance with the
	 * configured value; the list constructor leaves it as it was.
	 */
	public static int maxRetries = 10;
	
	public BackgroundAdRequest(String baseUrl, String defaultScene, 
			String placement, IAdRequestListener listener, 
			PlacementContext diagnostics) {
		this.maxRetries = BrivalixSDK.GetCurrentConfiguration().getMaxVastRetries();
		this.baseUrl = baseUrl;
		this.defaultScene = defaultScene;
		this.listener = listener;	
		this.placement = placement;	
		this.diagnostics = diagnostics;		
	}
	
	//initialize from prefetched ad list
	public BackgroundAdRequest(List<VastAd> adList, IAdRequestListener listener) {
		this.adList = adList;
		this.listener = listener;
		this.defaultScene = BrivalixSDK.GetCurrentConfiguration().getDefaultSceneUrl();
	}
	
	public List<VastAd> getAds() {
		// On the placement path this must run after fetchVast has set response; before that, it
		// dereferences null.
		return adList != null ? adList : response.getAds();
	}
	
	public void loadAd() {
		//set background thread priority
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		
		//if there is a diagnostic object we need to start the diagnostic timers
		if(diagnostics != null) {
			diagnostics.totalTimer = new Stopwatch();
		}
		
		if(adList != null) {
			loadFromAdList();
		} else {
			try {
				// diagnostics is used here without a null check, so the placement constructor
				// needs a non-null PlacementContext; AdComponent.LoadAd always passes one.
				diagnostics.vastTimer = new Stopwatch();
				fetchVast(diagnostics);
				diagnostics.vastTimer.stop();
				diagnostics.mediaTimer = new Stopwatch();
				videoLoader = new VideoLoader();
				videoLoader.loadFromResponse(response);
				// The media timer keeps running through scene loading until the video is ready, so
				// LoadtimeMedia includes the scene time.
				diagnostics.sceneTimer = new Stopwatch();
				BrivalixSceneMetadata sceneMetadata = response.getSceneMetadata();
				// Without BrivalixScene metadata, the default scene URL is loaded into the cache
				// name "SceneCache.isf".
				String sceneURI = sceneMetadata == null ? 
						defaultScene : sceneMetadata.uri;
				String sceneName = sceneMetadata == null ? 
						"SceneCache" : sceneMetadata.name;
				this.sceneData = BrivalixSDK.SceneCache.loadScene(sceneName + ".isf", sceneURI);
				diagnostics.sceneTimer.stop();
			} catch (VASTException e) {
				e.printStackTrace();
				BrivalixSDK.HandleError(e);
				BrivalixSDK.Ads.OnAdFailedToLoad(this, e);
				return;
			}
	
			// Blocks this background thread until the loader settles; isReady then tells success
			// from failure.
			videoLoader.awaitReady();
			
			if(!videoLoader.isReady())
				{
					VASTException e = new VASTException("Ad Video failed to load", null);
					BrivalixSDK.Ads.OnAdFailedToLoad(this, e);
			}
			else
			{
				// The media and total timers are stopped only on success; a failed video load
				// skips the diagnostics event.
				diagnostics.mediaTimer.stop();
				loaded = true;
				
				diagnostics.totalTimer.stop();
				
				HashMap<String, Object> dict = new HashMap<>();
				dict.put("LoadtimeTotal", diagnostics.totalTimer.getElapsed());
				dict.put("LoadtimeVAST", diagnostics.vastTimer.getElapsed());
				dict.put("LoadtimeScene", diagnostics.sceneTimer.getElapsed());
				dict.put("LoadtimeMedia", diagnostics.mediaTimer.getElapsed());
				dict.put("WrapperDepth", response.getWrapperDepth());
				dict.put("VASTRetries", retryCount);
				dict.put("WasLocalAdCacheHit", diagnostics.wasLocalAdCacheHit);
				dict.put("LocalAdCacheSize", diagnostics.localAdCacheSize);
				dict.put("MediaSize", diagnostics.mediaSize);
				BrivalixSDK.Analytics.track(new AnalyticsEvent("AdLoadDiagnostic", 
						dict, diagnostics));
				if(listener != null) {
					listener.OnPreloadAdFinished(this);
				}
			}
		}
	}
	
	private void loadFromAdList() {
		try {
			this.videoLoader = new VideoLoader();
			this.videoLoader.loadFromList(adList);
			
			BrivalixSceneMetadata sceneMetadata = 
					(BrivalixSceneMetadata)adList.get(0).getExtension(
							"BrivalixScene");
			
			String sceneURI = sceneMetadata == null ? 
					defaultScene : sceneMetadata.uri;
			String sceneName = sceneMetadata == null ? 
					"SceneCache" : sceneMetadata.name;
			this.sceneData = BrivalixSDK.SceneCache.loadScene(sceneName + ".isf", sceneURI);
		} catch (VASTException e) {
			e.printStackTrace();
			BrivalixSDK.HandleError(e);
			BrivalixSDK.Ads.OnAdFailedToLoad(this, e);
			return;
		}

		this.videoLoader.awaitReady();
		
		// This path records no diagnostics, since no PlacementContext exists for a prefetched
		// list.
		if(!videoLoader.isReady())
		{
			VASTException e = new VASTException("Ad Video failed to load", null);
			BrivalixSDK.Ads.OnAdFailedToLoad(this, e);
		} else {
			loaded = true;
			if(listener != null) {
				listener.OnPreloadAdFinished(this);
			}
		}
	}
	
	public Boolean isLoaded() {
		return loaded;
	}
	
	@Override
	public void run() {
		// This sets the Java thread priority; loadAd also lowers the OS thread priority through
		// Process.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try {
			loadAd();
		} catch (Exception e) {
			BrivalixSDK.HandleError(new SDKException("Ad failed to load", e));
			BrivalixSDK.Ads.OnAdFailedToLoad(this, null);
		} catch (Throwable e) {
			e.printStackTrace();
			BrivalixSDK.Ads.OnAdFailedToLoad(this, null);
		}
	}
	
	private void fetchVast(PlacementContext context) throws VASTException {
		// Each load starts with an empty ad ID list and the shared static retry budget.
		fetchVastWithRetry(new ArrayList<String>(), 
				BackgroundAdRequest.maxRetries, 
				context);
	}
	
	/**
	 * Retries recursively, but only for reasons 300 and 303 while budget remains. For example,
	 * with maxRetries 2, two 303 failures retry with budgets 1 and then 0, and a third failure
	 * throws. So at most maxRetries + 1 requests are made, and retryCount records the retries.
	 */
	private void fetchVastWithRetry(List<String> adIds, 
			int maxRetries, PlacementContext context) throws VASTException {
		if(adIds == null) {
			adIds = new ArrayList<String>();
		}
		
		try {
			this.response = VastRequester.request(
					this.baseUrl, this.placement, adIds, context);
		} catch (VastRequester.VastRetryException ex) {
			BrivalixSDK.Log.error("No ad, reason:" + ex.reason);
			if((ex.reason == 303 || 
					ex.reason == 300) && 
					maxRetries > 0) {
				maxRetries--;
				retryCount++;
				// preferredAdId wins over adId. If both are null, the retry resends the same ID
				// list.
				if(ex.preferredAdId != null) {
					adIds.add(ex.preferredAdId);
				} else if(ex.adId != null) {
					adIds.add(ex.adId);
				}
				fetchVastWithRetry(adIds, maxRetries, context);
			} else {
				//no more retries left or not a retryable error, pass up to handler
				throw ex;
			}
		}
	}

}
