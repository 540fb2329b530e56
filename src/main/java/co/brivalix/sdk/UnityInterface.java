package co.brivalix.sdk;

import android.app.Activity;

import co.brivalix.ads.AdViewResult;
import co.brivalix.analytics.AnalyticsBatch;
import co.brivalix.analytics.ComfortRatingEvent;
import co.brivalix.analytics.HmdRemovalEvent;
import co.brivalix.analytics.PerformanceTracker;
import co.brivalix.localstore.LocalStorage;

import com.unity3d.player.UnityPlayer;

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
    
    public void OnAdFinished(AdViewResult result) {
        if( callbacks != null ) {
            callbacks.OnAdFinished();
        }
    }
    
    public static String GetBrivalixFolder() {
        LocalStorage.initFromUnity();
        return LocalStorage.getCachePath();
    }

    public static void SubmitPerformanceData(float[] values, int count) {
        if( performanceTracker != null ) {
            performanceTracker.record(values, count);
        }
    }
    
    public static void OnHMDRemoval(float x, float y, float z) {
        HmdRemovalEvent removalEvent = new HmdRemovalEvent(x, y, z);
        BrivalixSDK.Analytics.track((AnalyticsBatch) removalEvent);
    }
    
    public static void OnHMDRemoval() {
        HmdRemovalEvent removalEvent = new HmdRemovalEvent();
        BrivalixSDK.Analytics.track((AnalyticsBatch) removalEvent);
    }
    
    public static void OnQuit() {
        BrivalixSDK.GetSessionData().reset();
        AnalyticsBatch endSessionEvent = new AnalyticsBatch();
        endSessionEvent.name = "SessionEnd";
        BrivalixSDK.Analytics.track(endSessionEvent);
    }
    
    public static void SubmitComfortRating(int comfort, String reason) {
        ComfortRatingEvent comfortEvent = new ComfortRatingEvent(comfort, reason);
        BrivalixSDK.Analytics.track((AnalyticsBatch) comfortEvent);
    }
    
    public static String GetAppSpecficConfig() {
        SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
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
        instance.callbacks = callbacks;
        performanceTracker = new PerformanceTracker();
    }
    
    public static void ShowAd() {
        Activity activity = UnityPlayer.currentActivity;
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
        BrivalixSDK.Analytics.track("GameState", key, (float)value);
    }
    
}
