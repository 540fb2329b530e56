package co.brivalix.ads;

/**
 * One ad view of the SDK session, begun by SessionData.beginAdView when the ad is shown. The VAST
 * trackers fired during that view are told which view they belong to.
 */
public class AdSession {
}
