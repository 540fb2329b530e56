package co.brivalix.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.localstore.ResourceStore;
import co.brivalix.stub.AdServer;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the ad server stand-in on stubs/adserver/www (or another root), the SDK pointed at
 * it and reset, an activity, and BrivalixSDK.Init waited for. Use start() for a started SDK, or
 * serve(root) + init(appId) for the failure paths; close() in @After.
 */
public class SdkFixture {
	public static final String APP_ID = "test-app-0001";
	public static final File WWW = new File("stubs/adserver/www");
	public static final String ANALYTICS_PATH = "/analytics/events";
	private static final long TIMEOUT_MS = 10000;

	public final AdServer server;
	public final Activity activity;

	private SdkFixture(File root) throws Exception {
		server = AdServer.start(root);
		System.setProperty("brivalix.server", server.getBaseUrl());
		resetSdk();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set after resetSdk, which clears currentActivity.
		UnityPlayer.currentActivity = activity;
	}

	/** Stand-in on www, SDK started with the test app id (fails the test unless OnSuccess). */
	public static SdkFixture start() throws Exception {
		SdkFixture f = serve(WWW);
		String result = f.init(APP_ID);
		if (!"OK".equals(result)) {
			f.close();
			throw new AssertionError("Init did not succeed: " + result);
		}
		return f;
	}

	/** Stand-in on the given root and a reset SDK, not started. */
	public static SdkFixture serve(File root) throws Exception {
		return new SdkFixture(root);
	}

	/**
	 * Calls BrivalixSDK.Init(appId, callbacks, activity) and waits, idling the main looper, for a
	 * callback: "OK" for OnSuccess, the message for OnFailure, null when none came in time.
	 */
	public String init(String appId) {
		// An array, so the anonymous callbacks can write the result; it stays null on timeout.
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		BrivalixSDK.Init(appId, new ISDKInitCallbacks() {
			@Override
			public void OnSuccess() {
				result[0] = "OK";
				done.countDown();
			}

			@Override
			public void OnFailure(String message) {
				result[0] = message;
				done.countDown();
			}
		}, activity);
		await(done, TIMEOUT_MS);
		return result[0];
	}

	/** Waits (idling the main looper) until the latch opens; false on timeout. */
	public static boolean await(CountDownLatch latch, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			// Polls in 10 ms steps and idles the main looper between them, so callbacks posted to
			// it can run and open the latch.
			while (!latch.await(10, TimeUnit.MILLISECONDS)) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (InterruptedException e) {
			return false;
		}
		// One last idle runs anything posted together with the callback that opened the latch.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Waits until the stand-in has at least count requests under the prefix, and returns them. */
	public List<AdServer.Request> awaitRequests(String pathPrefix, int count) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// At timeout this returns whatever has arrived, possibly fewer than count. Callers check
		// the size.
		while (server.requests(pathPrefix).size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		return server.requests(pathPrefix);
	}

	/** The events of every analytics POST so far, each with the POST's "Header" copied into it. */
	public List<JSONObject> analyticsEvents() throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (AdServer.Request r : server.requests(ANALYTICS_PATH)) {
			// Bodies are parsed again on every call, so changes to the returned events are not
			// kept.
			JSONObject body = new JSONObject(r.body);
			JSONArray array = body.getJSONArray("Events");
			for (int i = 0; i < array.length(); i++) {
				JSONObject event = array.getJSONObject(i);
				event.put("Header", body.getJSONObject("Header"));
				events.add(event);
			}
		}
		return events;
	}

	/** Waits for an analytics event of that name to arrive at the stand-in; null on timeout. */
	public JSONObject awaitEvent(String name) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			for (JSONObject e : analyticsEvents()) {
				// optString gives an empty string for an event without Name, so such an event
				// never matches a non-empty name.
				if (name.equals(e.optString("Name"))) {
					return e;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		return null;
	}

	public void close() {
		server.stop();
		resetSdk();
	}

	/** Puts BrivalixSDK's static state back to a fresh process (Robolectric keeps statics). */
	public static void resetSdk() {
		try {
			// These names must match BrivalixSDK's static fields. A renamed field fails every test
			// here with an AssertionError.
			setStatic(BrivalixSDK.class, "appContext", null);
			setStatic(BrivalixSDK.class, "adContext", null);
			setStatic(BrivalixSDK.class, "appId", null);
			setStatic(BrivalixSDK.class, "sessionId", null);
			setStatic(BrivalixSDK.class, "session", null);
			setStatic(BrivalixSDK.class, "vrPlatform", null);
			setStatic(BrivalixSDK.class, "unityInterface", null);
			setStatic(BrivalixSDK.class, "initialized", false);
			// A fresh process has the default config, not null.
			setStatic(BrivalixSDK.class, "config", SDKConfig.createDefault());
			((List<?>) getStatic(BrivalixSDK.class, "configListeners")).clear();
			setStatic(ResourceStore.class, "cachePath", null);
			setStatic(UnityInterface.class, "instance", null);
			setStatic(UnityInterface.class, "performanceTracker", null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		BrivalixSDK.Analytics = null;
		BrivalixSDK.Ads = null;
		BrivalixSDK.SceneCache = null;
		UnityPlayer.currentActivity = null;
	}

	private static Object getStatic(Class<?> c, String name) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Java refuses to set a static final field through reflection even after setAccessible, so
	 * only non-final fields can be reset here.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void sleep(long ms) {
		try {
			// An interrupt only ends this sleep early; the caller's loop carries on.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
