/*
 * Checks what reaches the analytics endpoint of the fixture's server: the GameState overloads with
 * their header, the other game calls with their events, and when batched events are posted. Each
 * test starts the SDK and waits for its SDKInit event. It then reads events back through
 * analyticsEvents or from the raw request bodies.
 */
package co.brivalix.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.testutil.SdkFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private SdkFixture f;

	@Before
	public void setUp() throws Exception {
		f = SdkFixture.start();
		// Waiting for SDKInit means the post carrying it has already arrived before a test counts
		// posts.
		f.awaitEvent("SDKInit");
	}

	@After
	public void tearDown() {
		f.close();
	}

	/**
	 * Waits for one event of that name, then scans all events and keeps the last, so a repeated
	 * name gives the newest Data.
	 */
	private JSONObject data(String event) throws Exception {
		assertNotNull(event, f.awaitEvent(event));
		JSONObject last = null;
		for (JSONObject e : f.analyticsEvents()) {
			if (e.getString("Name").equals(event)) last = e;
		}
		return last.getJSONArray("DataBlobs").getJSONObject(0).getJSONObject("Data");
	}

	@Test
	public void gameStateOverloadsArriveWithHeader() throws Exception {
		UnityInterface.SubmitGameState("s", "level1");
		UnityInterface.SubmitGameState("i", 3);
		UnityInterface.SubmitGameState("b", true);
		UnityInterface.SubmitGameState("f", 1.5f);
		UnityInterface.SubmitGameState("d", 2.25);
		f.awaitRequests(SdkFixture.ANALYTICS_PATH, 2);
		JSONObject all = new JSONObject();
		for (JSONObject e : f.analyticsEvents()) {
			if (e.getString("Name").equals("GameState")) {
				JSONObject d = e.getJSONArray("DataBlobs").getJSONObject(0).getJSONObject("Data");
				// Each GameState Data holds a single key, the name passed in; merging them into
				// one object lets each typed value be checked by name.
				all.put(d.keys().next(), d.get(d.keys().next()));
				assertEquals(SdkFixture.APP_ID, e.getJSONObject("Header").getString("AppId"));
				assertEquals(BrivalixSDK.GetSessionID(), e.getJSONObject("Header").getString("SessionId"));
			}
		}
		assertEquals("level1", all.getString("s"));
		assertEquals(3, all.getInt("i"));
		assertTrue(all.getBoolean("b"));
		assertEquals(1.5, all.getDouble("f"), 1e-6);
		assertEquals(2.25, all.getDouble("d"), 1e-6);
	}

	@Test
	public void otherGameCallsArrive() throws Exception {
		final String[] got = new String[3];
		UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
			public void OnAdReady() { got[0] = "ready"; }
			public void OnAdError(String m) { got[1] = m; }
			public void OnAdFinished() { got[2] = "finished"; }
		});
		BrivalixSDK.GetUnityInterface().OnAdReady();
		BrivalixSDK.GetUnityInterface().OnAdError("bad");
		// The SDK-side OnAdFinished takes an argument the game callback lacks; passed null, it
		// still reaches the game as finished.
		BrivalixSDK.GetUnityInterface().OnAdFinished(null);
		assertArrayEquals(new String[] {"ready", "bad", "finished"}, got);

		UnityInterface.SubmitComfortRating(4, "smooth");
		UnityInterface.OnHMDRemoval();
		UnityInterface.OnHMDRemoval(0f, -9.8f, 0f);
		UnityInterface.SubmitPerformanceData(new float[] {60f, 16.6f, 99f}, 2);
		UnityInterface.OnQuit();
		BrivalixSDK.Analytics.flush();

		assertEquals("smooth", data("ComfortRating").getString("Reason"));
		assertEquals(4, data("ComfortRating").getInt("Comfort"));
		assertEquals(-9.8, data("HMDRemoval").getDouble("y"), 1e-4);
		// Three floats submitted with count 2 come back as a Values array of length 2.
		assertEquals(2, data("PerformanceData").getJSONArray("Values").length());
		assertNotNull(f.awaitEvent("SessionEnd"));
	}

	@Test
	public void sentByBatchSizeIntervalOrFlush() throws Exception {
		int posts = f.server.requests(SdkFixture.ANALYTICS_PATH).size();
		// Four queued events cause no post within 300 ms; the fifth triggers one post carrying all
		// five.
		for (int i = 0; i < 4; i++) {
			BrivalixSDK.Analytics.track("GameState", "n", i);
		}
		Thread.sleep(300);
		assertEquals(posts, f.server.requests(SdkFixture.ANALYTICS_PATH).size());
		BrivalixSDK.Analytics.track("GameState", "n", 4);
		f.awaitRequests(SdkFixture.ANALYTICS_PATH, posts + 1);
		// countBefore sums the events in the posts sent before this batch, so the difference is
		// the batch's own event count.
		assertEquals(5, f.analyticsEvents().size() - countBefore(posts));

		BrivalixSDK.Analytics.track("GameState", "n", 5);
		// Idling the main looper for 30 s lets the interval timer post the single queued event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(posts + 2, f.awaitRequests(SdkFixture.ANALYTICS_PATH, posts + 2).size());

		BrivalixSDK.Analytics.track("GameState", "n", 6);
		// flush posts at once, without waiting for batch size or interval.
		BrivalixSDK.Analytics.flush();
		assertEquals(posts + 3, f.awaitRequests(SdkFixture.ANALYTICS_PATH, posts + 3).size());
	}

	/**
	 * Totals the Events arrays of the first posts requests, in the order the server recorded them.
	 */
	private int countBefore(int posts) throws Exception {
		int n = 0;
		for (int i = 0; i < posts; i++) {
			n += new JSONObject(f.server.requests(SdkFixture.ANALYTICS_PATH).get(i).body).getJSONArray("Events").length();
		}
		return n;
	}
}
