package co.brivalix.vast;

import co.brivalix.ads.AdSession;
import co.brivalix.ads.PlacementContext;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.creative.LinearCreative;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Node;

/**
 * A VAST Tracking element: its event name and URL. Each one requests its URL once, on its own
 * thread, so playback never waits for the network.
 */
public class TrackingEvent {
	public String event;
	public String url;
	private boolean fired = false;

	/**
	 * trackingInfo and creative are not kept; only event and url are read.
	 */
	public TrackingEvent(Node node, PlacementContext trackingInfo, LinearCreative creative) {
		event = XmlHelper.getAttribute(node, "event");
		url = XmlHelper.getUrl(node);
	}

	/**
	 * Immediate trackers fire when the media starts; the others at their point of playback.
	 */
	public boolean isImmediate() {
		return "creativeView".equals(event) || "start".equals(event);
	}

	public void track(AdSession session, PlacementContext placementContext) {
		synchronized (this) {
			// Check and set happen under the lock so two callers can never both send the request;
			// a tracker counts as fired even when its request then fails.
			if (fired)
				return;
			fired = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					// Asking for the response code is what sends the request; the body is never
					// read.
					c.getResponseCode();
					c.disconnect();
				} catch (IOException e) {
					BrivalixSDK.HandleError(new SDKException("Tracking request failed: " + url, e), false);
				}
			}
		}).start();
	}

	public void trackImmediate(AdSession session, PlacementContext placementContext) {
		// The same once-only request as track; calling either one uses up the tracker.
		track(session, placementContext);
	}
}
