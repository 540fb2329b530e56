/*
 * Requests VAST from the local server of a started SDK and checks the parsed response: three
 * creatives, durations and skip offsets, media choice and URL resolution, and the web creative's
 * app metadata. It also checks that trackers are split into immediate and timed ones, and that
 * each URL is requested once however often its event fires.
 */
package co.brivalix.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.brivalix.ads.PlacementContext;
import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.ads.states.creatives.InlineCreative;
import co.brivalix.ads.states.creatives.WrapperCreative;
import co.brivalix.resources.ResourceLookup;
import co.brivalix.testutil.SdkFixture;
import co.brivalix.vast.creative.LinearCreative;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParsingTest {
	private SdkFixture f;
	private String base;

	@Before
	public void setUp() throws Exception {
		f = SdkFixture.start();
		base = f.server.getBaseUrl();
	}

	@After
	public void tearDown() {
		f.close();
	}

	/**
	 * A wrapper holds its linear creative inside an inner creative; anything else is cast to
	 * InlineCreative.
	 */
	private static LinearCreative linear(AdCreative c) {
		return c instanceof WrapperCreative ? ((WrapperCreative) c).getInnerCreative().linear
				: ((InlineCreative) c).linear;
	}

	@Test
	public void durationsSkipOffsetsMediaOrderAndCreativeKinds() throws Exception {
		PlacementContext ctx = new PlacementContext("1234-5678-9012");
		VASTResponse r = VastRequester.request(base, "1234-5678-9012", new ArrayList<String>(), ctx);
		List<AdCreative> creatives = r.getCreatives();
		assertEquals(3, creatives.size());
		// The request also records the ad's id in the placement context.
		assertEquals("ad-1001", ctx.adId);
		assertEquals(0, r.getWrapperDepth());
		assertNotNull(r.getAds().get(0).getCompletionExtension());
		// an ad without a parent: an asset it lacks is not found
		assertNull(ResourceLookup.find(r.getAds().get(0), "w1"));

		LinearCreative c1 = linear(creatives.get(0));
		assertEquals(30, c1.duration); // "00:00:30.000"
		assertTrue(c1.skippable);
		assertEquals(5, c1.skipOffset); // "00:00:05"
		// mp4 is preferred over the webm listed before it; URLs resolve against the VAST URL
		assertEquals(base + "media/a.mp4", c1.mediaUrl);
		assertEquals("video/mp4", c1.getMediaType());
		assertFalse(((InlineCreative) creatives.get(0)).isInteractive());

		LinearCreative c2 = linear(creatives.get(1));
		// 25% of 30 s is 7.5 s, which is stored as 7.
		assertEquals(7, c2.skipOffset); // 25% of 30 s
		assertTrue(((InlineCreative) creatives.get(1)).isInteractive());

		WrapperCreative web = (WrapperCreative) creatives.get(2);
		assertEquals(base + "endcard/index.html", web.getPageUrl());
		assertEquals("Star Rider", web.getAppMetaData().name);
		assertEquals("Install Star Rider now", web.getAppMetaData().notification.text);
		assertFalse(linear(web).skippable);
	}

	@Test
	public void trackersSplitByTimingAndRequestOnce() throws Exception {
		PlacementContext ctx = new PlacementContext("1234-5678-9012");
		VastAd ad = VastRequester.request(base, "1234-5678-9012", new ArrayList<String>(), ctx).getAds().get(0);
		LinearCreative c1 = linear(ad.getCreatives().get(0));
		// Only the start tracker fires immediately; the other four of this creative are timed.
		assertEquals(1, c1.immediateTrackers.size());
		assertEquals("start", c1.immediateTrackers.get(0).event);
		assertEquals(base + "track/c1/start", c1.immediateTrackers.get(0).url);
		assertEquals(4, c1.timedTrackers.size());
		// the ad's trackers include the push notification ones of its web creative
		assertEquals(9, ad.trackingEvents.size());

		// Firing midpoint twice must still reach the server only once.
		c1.fireImmediateTrackers(null, ctx);
		c1.fireTrackingEvent("midpoint", null, ctx);
		c1.fireTrackingEvent("midpoint", null, ctx);
		// awaitRequests returns as soon as one request is there, so the sleep below is what would
		// expose a duplicate.
		assertEquals(1, f.awaitRequests("/track/c1/start", 1).size());
		assertEquals(1, f.awaitRequests("/track/c1/midpoint", 1).size());
		// This gives any second midpoint request time to arrive before the count is taken again.
		Thread.sleep(200);
		assertEquals(1, f.server.requests("/track/c1/midpoint").size());
		// complete was never fired, so its URL is never requested.
		assertEquals(0, f.server.requests("/track/c1/complete").size());
	}
}
