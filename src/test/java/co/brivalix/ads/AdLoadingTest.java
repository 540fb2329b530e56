/*
 * Drives ad loading end to end under Robolectric against the server that SdkFixture starts. Each
 * test checks four things: what the game is told through the Unity callbacks, what the server was
 * asked for, what landed in the local cache, and what the AdLoadDiagnostic analytics event
 * reports. A test passes `load` the SDK calls to make. `load` arms a fresh one-shot latch, the
 * registered callbacks append to `calls` and count it down, and `load` returns the newest entry.
 * `fetch` and `paths` are small helpers for FetchAd results and for the request paths the server
 * recorded.
 */
package co.brivalix.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.ads.states.creatives.InlineCreative;
import co.brivalix.ads.states.creatives.WrapperCreative;
import co.brivalix.localstore.LocalStorage;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.stub.AdServer;
import co.brivalix.testutil.SdkFixture;
import co.brivalix.vast.VastAd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoadingTest {
	private SdkFixture f;
	/**
	 * Every callback answer in arrival order; load reads only the last entry, so earlier answers
	 * stay available for later checks.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * Set anew by load before each call runs, so the wait covers only the answer to that call.
	 */
	private CountDownLatch answered;

	@Before
	public void setUp() throws Exception {
		f = SdkFixture.start();
		// Every callback funnels into answer, so ready, finished and any error message all count
		// equally as the answer to a load.
		UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
			public void OnAdReady() { answer("ready"); }
			public void OnAdError(String message) { answer(message); }
			public void OnAdFinished() { answer("finished"); }
		});
	}

	@After
	public void tearDown() {
		f.close();
	}

	/**
	 * Synchronized because callbacks can arrive off the test thread; the entry is added before the
	 * countdown so load finds it once await returns.
	 */
	private synchronized void answer(String s) {
		calls.add(s);
		answered.countDown();
	}

	/** Loads and returns the game's answer: "ready" or the error message. */
	private String load(Runnable loadCall) {
		answered = new CountDownLatch(1);
		loadCall.run();
		// Fails the test if no callback arrives within 15 s; the latch counts one, so only the
		// first answer is awaited.
		assertTrue("no answer", SdkFixture.await(answered, 15000));
		return calls.get(calls.size() - 1);
	}

	/**
	 * Polls for up to 10 s, flushing analytics each round, until count AdLoadDiagnostic events
	 * have reached the server, then returns the Data of the count-th one; after two loads, count 2
	 * gives the second load's diagnostic.
	 */
	private JSONObject lastDiagnostic(int count) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		// found is cleared and refilled each round so events are not counted twice; the loop ends
		// on the count or the deadline, and the assert below tells which.
		for (long end = System.currentTimeMillis() + 10000; found.size() < count && System.currentTimeMillis() < end; Thread.sleep(20)) {
			BrivalixSDK.Analytics.flush();
			found.clear();
			for (JSONObject e : f.analyticsEvents())
				if ("AdLoadDiagnostic".equals(e.getString("Name")))
					found.add(e);
		}
		assertEquals(count, found.size());
		// Each event's payload sits in the Data object of its first DataBlob.
		return found.get(count - 1).getJSONArray("DataBlobs").getJSONObject(0).getJSONObject("Data");
	}

	/**
	 * Reads the file as the server serves it from SdkFixture.WWW, for byte comparison with what
	 * the SDK cached.
	 */
	private static byte[] served(String path) throws Exception {
		return Files.readAllBytes(new File(SdkFixture.WWW, path).toPath());
	}

	@Test
	public void loadAdToReadyWithMediaAndSceneCachedThenCacheHit() throws Exception {
		// The padded id still loads, so surrounding spaces are accepted; the single /vast/ request
		// checked below shows the second call started nothing.
		assertEquals("ready", load(() -> {
			BrivalixSDK.Ads.LoadAd("  1234-5678-9012 ");
			BrivalixSDK.Ads.LoadAd("1234-5678-9012"); // ignored: a load runs
		}));
		assertTrue(BrivalixSDK.Ads.GetIsAdReady());
		assertEquals(1, f.server.requests("/vast/").size());
		List<AdCreative> creatives = BrivalixSDK.Ads.Preload.videoLoader.getCreatives();
		assertEquals(3, creatives.size());
		String[] media = {"media/a.mp4", "media/b.mp4", "media/c.mp4"};
		for (int i = 0; i < 3; i++) {
			AdCreative c = creatives.get(i);
			// A creative may be a WrapperCreative; its inner InlineCreative holds the downloaded
			// asset, which is compared byte for byte with the served media file.
			InlineCreative inline = (InlineCreative) (c instanceof WrapperCreative ? ((WrapperCreative) c).getInnerCreative() : c);
			assertArrayEquals(served(media[i]), Files.readAllBytes(new File(inline.asset.getPath()).toPath()));
		}
		assertArrayEquals(served("scenes/SceneCache.isf"),
				Files.readAllBytes(new File(LocalStorage.getCachePath() + "scenes/SceneCache.isf").toPath()));
		JSONObject d = lastDiagnostic(1);
		assertFalse(d.getBoolean("WasLocalAdCacheHit"));
		assertEquals(21, d.getLong("MediaSize"));
		assertEquals(0, d.getInt("WrapperDepth"));
		assertEquals(0, d.getInt("VASTRetries"));

		// A second load of the same placement is answered from the local cache: the media and
		// scene request counts stay at their first-load values, and the diagnostic's MediaSize
		// reappears as LocalAdCacheSize.
		assertEquals("ready", load(() -> BrivalixSDK.Ads.LoadAd("1234-5678-9012")));
		assertEquals(3, f.server.requests("/media/").size()); // nothing downloaded again
		assertEquals(1, f.server.requests("/scenes/").size());
		d = lastDiagnostic(2);
		assertTrue(d.getBoolean("WasLocalAdCacheHit"));
		assertEquals(21, d.getLong("LocalAdCacheSize"));
	}

	@Test
	public void malformedPlacementIdLoadsNothing() throws Exception {
		// A letter in the last group and a five-digit first group are both rejected before loading
		// starts; the sleep gives a wrongly started load time to reach the server.
		BrivalixSDK.Ads.LoadAd("1234-5678-901x");
		BrivalixSDK.Ads.LoadAd("12345-678-9012");
		assertFalse(BrivalixSDK.Ads.GetIsAdLoading());
		Thread.sleep(200);
		assertEquals(0, f.server.requests("/vast/").size());
	}

	@Test
	public void noAdIsRetriedWithoutTheAdIdThenFails() throws Exception {
		// Placement 0303 yields no ad; the SDK retries getMaxVastRetries times, appending the
		// rejected ad id to exclude each time, e.g. request 0 has no exclude, request 1 excludes
		// ad-303 once, request 2 twice.
		assertEquals("Ad failed to load", load(() -> BrivalixSDK.Ads.LoadAd("1234-5678-0303")));
		assertFalse(BrivalixSDK.Ads.GetIsAdReady());
		List<AdServer.Request> vast = f.server.requests("/vast/");
		assertEquals(1 + BrivalixSDK.GetCurrentConfiguration().getMaxVastRetries(), vast.size());
		assertEquals("/vast/1234-5678-0303.xml", vast.get(0).path);
		assertEquals("/vast/1234-5678-0303.xml?exclude=ad-303", vast.get(1).path);
		assertEquals("/vast/1234-5678-0303.xml?exclude=ad-303,ad-303", vast.get(2).path);
	}

	@Test
	public void wrapperIsFollowedToItsInlineAdAndScene() throws Exception {
		assertEquals("ready", load(() -> BrivalixSDK.Ads.LoadAd("1234-5678-0001")));
		// getParent returns the wrapper through which the inline ad was reached; WrapperDepth 1
		// below records that one hop.
		VastAd ad = BrivalixSDK.Ads.Preload.getAds().get(0);
		assertEquals("ad-wrap-1", ad.getParent().adId);
		assertEquals(Arrays.asList("/vast/1234-5678-0001.xml", "/vast/wrapped.xml"), paths("/vast/"));
		assertTrue(new File(LocalStorage.getCachePath() + "scenes/WrappedScene.isf").exists());
		assertEquals(1, lastDiagnostic(1).getInt("WrapperDepth"));
	}

	/**
	 * Calls FetchAd and blocks up to 10 s for its callback, returning the single list it
	 * delivered.
	 */
	private static List<VastAd> fetch(String placementId, int count) {
		// A list serves as a holder the lambda can fill, since a captured local must be
		// effectively final.
		final List<List<VastAd>> fetched = new ArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);
		BrivalixSDK.Ads.FetchAd(placementId, count, ads -> {
			fetched.add(ads);
			done.countDown();
		});
		assertTrue(SdkFixture.await(done, 10000));
		return fetched.get(0);
	}

	@Test
	public void fetchAdsWithThumbnailsThenLoadThemAsPlaylist() throws Exception {
		List<VastAd> ads = fetch("1234-5678-0002", 2);
		assertEquals(2, ads.size());
		// Each fetched ad is recorded in the placement history, here ad-2001 twice, and the second
		// VAST request already excludes the first ad's id.
		assertEquals(Arrays.asList("ad-2001", "ad-2001"), BrivalixSDK.Ads.GetHistoryForPlacement("1234-5678-0002"));
		assertEquals("/vast/1234-5678-0002.xml?exclude=ad-2001", paths("/vast/").get(1));
		VastAd ad = ads.get(1);
		assertEquals("Deep Sea VR", UnityAdHelper.GetAppNameFromAd(ad));
		assertEquals("Dive with whales.", UnityAdHelper.GetAppDescriptionFromAd(ad));
		assertEquals(Arrays.asList("new", "free"), UnityAdHelper.GetAppFlagsFromAd(ad));
		assertArrayEquals(served("thumbs/thumb0.png"), UnityAdHelper.GetThumbnailsFromAd(ad).GetThumbnailBytes(0));
		assertArrayEquals(served("thumbs/thumb1.png"), UnityAdHelper.GetThumbnailsFromAd(ad).GetThumbnailBytes(1));

		// The fetched ads are registered as a package and read back by id, so LoadAd receives the
		// list the SDK stores.
		int id = BrivalixSDK.Ads.AddPreloadedAdPackage(new PreloadedAdPackage(ads));
		List<VastAd> playlist = BrivalixSDK.Ads.GetPreloadedAdPackage(id).ads;
		assertEquals("ready", load(() -> BrivalixSDK.Ads.LoadAd(playlist)));
		assertEquals(2, BrivalixSDK.Ads.Preload.videoLoader.getCreatives().size());
		assertTrue(new File(LocalStorage.getCachePath() + "scenes/DeepSea.isf").exists());

		// an ad without a BrivalixScene plays in the config's default scene
		List<VastAd> noScene = fetch("1234-5678-9012", 1);
		assertEquals("ready", load(() -> BrivalixSDK.Ads.LoadAd(noScene)));
		assertArrayEquals(served("scenes/SceneCache.isf"),
				Files.readAllBytes(new File(LocalStorage.getCachePath() + "scenes/SceneCache.isf").toPath()));
	}

	/**
	 * Paths of every request the server saw under prefix, in the order of the server's request
	 * list.
	 */
	private List<String> paths(String prefix) {
		List<String> result = new ArrayList<>();
		for (AdServer.Request r : f.server.requests(prefix))
			result.add(r.path);
		return result;
	}
}
