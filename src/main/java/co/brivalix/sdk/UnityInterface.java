/*
 * Bridges a Unity game and the SDK. Static methods are the entry points Unity calls, and they
 * forward to BrivalixSDK analytics, ads, storage and configuration. Instance methods pass ad
 * events to the IUnityCallbacks that Unity registers. The most recently constructed instance is
 * kept in a static field, and SetUnityCallbacks must run after construction because it writes to
 * that instance. SetUnityCallbacks also creates the performance tracker that SubmitPerformanceData
 * needs.
 */
package co.brivalix.sdk;

import co.brivalix.ads.AdViewResult;
import co.brivalix.analytics.AnalyticsBatch;
import co.brivalix.analytics.ComfortRatingEvent;
import co.brivalix.analytics.HmdRemovalEvent;
import co.brivalix.analytics.PerformanceTracker;
import co.brivalix.localstore.LocalStorage;

public class UnityInterface {
    private static UnityInterface instance;
    private static PerformanceTracker performanceTracker;
    private IUnityCallbacks callbacks;
    
    public UnityInterface() {
        instance = this; 
    }
    
    public void OnAdReady() {
        if( callbacks != null ) {
            callbacks.OnAdReady();
        }
    }
    
    public void OnAdError(String errorMessage) {
        if( callbacks != null ) {
            callbacks.OnAdError(errorMessage);
        }
    }
    
    /**
     * The AdViewResult is not passed on, so the callbacks only learn that the ad finished.
     */
    public void OnAdFinished(AdViewResult result) {
        if( callbacks != null ) {
            callbacks.OnAdFinished();
        }
    }
    
    public static String GetBrivalixFolder() {
        // LocalStorage is initialized on every call before its cache path is read.
        LocalStorage.initFromUnity();
        return LocalStorage.getCachePath();
    }

    public static void SubmitPerformanceData(float[] values, int count) {
        // Samples submitted before SetUnityCallbacks are dropped, because the tracker is created
        // there.
        if( performanceTracker != null ) {
            performanceTracker.record(values, count);
        }
    }
    
    public static void OnHMDRemoval(float x, float y, float z) {
        BrivalixSDK.Analytics.track(new HmdRemovalEvent(x, y, z));
    }
    
    public static void OnHMDRemoval() {
        BrivalixSDK.Analytics.track(new HmdRemovalEvent());
    }
    
    public static void OnQuit() {
        BrivalixSDK.GetSessionData().reset();
        AnalyticsBatch endSessionEvent = new AnalyticsBatch();
        endSessionEvent.name = "SessionEnd";
        BrivalixSDK.Analytics.track(endSessionEvent);
    }
    
    public static void SubmitComfortRating(int comfort, String reason) {
        BrivalixSDK.Analytics.track(new ComfortRatingEvent(comfort, reason));
    }
    
    public static String GetAppSpecficConfig() {
        SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
        // "{}" is returned when there is no configuration or it has no app-specific part, so
        // callers never receive null.
        String result = "{}";
        if( config != null ) {
            String appSpecificConfig = config.getAppSpecificConfig();
            if( appSpecificConfig != null ) {
                result = appSpecificConfig;
            }
        }
        return result;
    }
    
    public static void SetUnityCallbacks(IUnityCallbacks callbacks) {
        // This throws NullPointerException if no UnityInterface has been constructed yet. Each
        // call also replaces the tracker with a new one.
        instance.callbacks = callbacks;
        performanceTracker = new PerformanceTracker();
    }
    
    public static void ShowAd() {
        BrivalixSDK.Ads.ShowAd();
    }
    
    public static void SubmitGameState(String key, String value) {
        BrivalixSDK.Analytics.track("GameState", key, value);
    }
    
    public static void SubmitGameState(String key, int value) {
        BrivalixSDK.Analytics.track("GameState", key, value);
    }
    
    public static void SubmitGameState(String key, boolean value) {
        BrivalixSDK.Analytics.track("GameState", key, value);
    }
    
    public static void SubmitGameState(String key, float value) {
        BrivalixSDK.Analytics.track("GameState", key, value);
    }
    
    public static void SubmitGameState(String key, double value) {
        // The double is narrowed to float, so precision beyond about seven significant digits is
        // lost. For example, 0.1 becomes 0.100000001490116, and magnitudes above Float.MAX_VALUE
        // become infinity.
        BrivalixSDK.Analytics.track("GameState", key, (float)value);
    }
    
}
