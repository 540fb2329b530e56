/*
 * Tests the endcard of a shown ad by calling the methods its web page would call on the JavaScript
 * interface the Endcard registered. It then checks callbacks, EndcardOutcome analytics,
 * notifications, store intents and the process kill. setUp loads the ad and pumps the main looper
 * until OnAdReady. It then sets up the BrivalixActivity that ShowAd asked for and plays 50 ms.
 * Finally it pulls out the AdUnit, the first gaze surface as the Endcard, and that surface's
 * interface.
 */
package co.brivalix.endcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;

import co.brivalix.ads.AdUnit;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.BrivalixService;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.testutil.SdkFixture;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

/**
 * The endcard of ad 1234-5678-9012 (clips c1, c2, then the web creative c3 with its page), its
 * page's calls made as the WebView makes them, on the interface the Endcard added.
 */
@RunWith(RobolectricTestRunner.class)
public class EndcardTest {
	/**
	 * Short clips, so the web creative comes on a few hundred ms past 2 * MEDIA_MS of looper time.
	 */
	private static final int MEDIA_MS = 1000;
	/**
	 * The store page expected both from a notification tap and from the store launch after
	 * DownloadNow.
	 */
	private static final String STORE = "https://store.example/star-rider";
	private SdkFixture f;
	private final List<String> calls = new ArrayList<>();
	private ActivityController<BrivalixActivity> controller;
	private AdUnit unit;
	private Endcard endcard;
	private EndcardJavascriptCallbacks page;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
		f = SdkFixture.start();
		UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
			public void OnAdReady() { calls.add("ready"); }
			public void OnAdError(String message) { calls.add(message); }
			public void OnAdFinished() { calls.add("finished"); }
		});
		BrivalixSDK.Ads.LoadAd("1234-5678-9012");
		// Robolectric runs main-looper tasks only when the test idles it, so each round idles it;
		// the loop ends on ready or after 15 s.
		for (long end = System.currentTimeMillis() + 15000; !calls.contains("ready") && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		UnityInterface.ShowAd();
		controller = Robolectric.buildActivity(BrivalixActivity.class, shadowOf(f.activity).getNextStartedActivity()).setup();
		play(50);
		Field field = BrivalixActivity.class.getDeclaredField("adUnit");
		field.setAccessible(true);
		unit = (AdUnit) field.get(controller.get());
		endcard = (Endcard) unit.getScene().getGazeSurfaces().get(0);
		// The endcard page is already loaded from the server's base URL once the unit is built,
		// before its creative plays.
		assertEquals(f.server.getBaseUrl() + "endcard/index.html", shadowOf(endcard.getWebView()).getLastLoadedUrl());
		page = (EndcardJavascriptCallbacks) shadowOf(endcard.getWebView()).getJavascriptInterface(Endcard.JS_INTERFACE_NAME);
	}

	@After
	public void tearDown() {
		f.close();
	}

	/**
	 * Steps of 16 ms, rounded up: play(50) advances 64 ms.
	 */
	private static void play(int ms) {
		for (int t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/**
	 * Flushes, waits for at least one EndcardOutcome, then lists every outcome in the order of the
	 * server's event list.
	 */
	private List<String> outcomes() throws Exception {
		BrivalixSDK.Analytics.flush();
		f.awaitEvent("EndcardOutcome");
		List<String> result = new ArrayList<>();
		for (JSONObject e : f.analyticsEvents())
			if (e.getString("Name").equals("EndcardOutcome"))
				result.add(e.getJSONArray("DataBlobs").getJSONObject(0).getJSONObject("Data").getString("outcome"));
		return result;
	}

	private List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void downloadLaterPostsTheNotificationAndFinishesTheAd() throws Exception {
		// DownloadLater ends the ad, leaves a notification behind and reports InstallLater; 2000
		// ms covers the exit.
		page.DownloadLater();
		play(2000);
		assertEquals(List.of("ready", "finished"), calls);
		assertTrue(controller.get().isFinishing());
		assertEquals(List.of("InstallLater"), outcomes());

		Notification n = notifications().get(0);
		assertEquals("Star Rider", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Install Star Rider now", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(n.getLargeIcon());
		// No service relay in the test config: a tap opens the store page itself.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(STORE, tap.getDataString());
		// Dismissing the notification goes to BrivalixService, carrying c3's pushDismissed tracker
		// URL.
		Intent dismiss = shadowOf(n.deleteIntent).getSavedIntent();
		assertEquals(BrivalixService.class.getName(), dismiss.getComponent().getClassName());
		assertEquals("NOTIFICATION_DISMISSED", dismiss.getStringExtra("command"));
		assertTrue(dismiss.getStringArrayListExtra("pushNotificationDismissed").get(0).endsWith("/track/c3/pushDismissed"));
	}

	@Test
	public void downloadNowThenThePhoneUprightOpensTheStoreAndEndsTheProcess() throws Exception {
		// Robolectric's SensorManager offers no accelerometer until one is added, so one is
		// registered for the SDK to listen to.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		// DownloadNow shows the HmdRemovalOverlay and then watches accelerometer readings for the
		// phone leaving the viewer.
		page.DownloadNow();
		play(50);
		// shown only once its art is loaded from the app's assets
		assertTrue(unit.getScene().getOverlays().get(0) instanceof HmdRemovalOverlay && unit.getScene().getOverlays().get(0).visible);

		// Still in the viewer (landscape): nothing happens.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0.5f}).build());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// Gravity mostly along y, the phone upright: the store opens from the ad activity, the
		// process is killed, the ad finishes and the sensor listeners are gone.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.3f, 9.7f, 0.5f}).build());
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(List.of("ready", "finished"), calls);
		assertTrue(controller.get().isFinishing());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertEquals(List.of("InstallNow"), outcomes());
	}

	@Test
	public void exitReportsExit() throws Exception {
		page.Exit();
		play(2000);
		assertEquals(List.of("ready", "finished"), calls);
		assertEquals(List.of("Exit"), outcomes());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void exitAfterDownloadNowReportsExitBackoutAndLeavesTheNotification() throws Exception {
		// Exit right after DownloadNow adds a second outcome, ExitBackout, and the notification
		// DownloadNow posted stays.
		page.DownloadNow();
		page.Exit();
		play(2000);
		assertEquals(List.of("ready", "finished"), calls);
		assertEquals(List.of("InstallNow", "ExitBackout"), outcomes());
		assertEquals(1, notifications().size());
	}

	@Test
	public void backInTheAppAfterDownloadNowLeavesTheNotificationAndFinishes() throws Exception {
		page.DownloadNow();
		// Pausing and resuming the activity makes the ad finish while keeping the one
		// notification.
		controller.pause().resume();
		play(2000);
		assertEquals(1, notifications().size());
		assertTrue(calls.contains("finished"));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void sendAnalyticsMessageReachesTheEndpointAndBadJsonIsReported() throws Exception {
		// The page writes Datablobs and type; the event arrives with DataBlobs and Type, and only
		// flat values reach Data, so nested is dropped.
		page.SendAnalyticsMessage("{\"Event\":\"PageShown\",\"Dependencies\":[\"AdView\"],"
				+ "\"Datablobs\":[{\"type\":\"page\",\"button\":\"later\",\"count\":2,\"nested\":{\"a\":1}}]}");
		// Unparseable JSON produces an Error event.
		page.SendAnalyticsMessage("not json");
		BrivalixSDK.Analytics.flush();
		JSONObject event = f.awaitEvent("PageShown");
		assertEquals("AdView", event.getJSONArray("Dependencies").getString(0));
		JSONObject blob = event.getJSONArray("DataBlobs").getJSONObject(0);
		assertEquals("page", blob.getString("Type"));
		JSONObject data = blob.getJSONObject("Data");
		assertEquals("later", data.getString("button"));
		assertEquals(2, data.getInt("count"));
		assertFalse(data.has("nested"));
		assertNotNull(f.awaitEvent("Error"));
	}

	@Test
	public void theTriggerSelectsTheTargetThePageReports() throws Exception {
		// No script has been evaluated while c1 plays, since the endcard is not gazed at yet.
		assertNull(shadowOf(endcard.getWebView()).getLastEvaluatedJavascript()); // c1 plays: not gazed
		play(2 * MEDIA_MS + 300); // c1 and c2 played: the web creative is on
		assertTrue(shadowOf(endcard.getWebView()).getLastEvaluatedJavascript().contains("onGaze("));

		// Once the page reports a current target, the cardboard trigger makes the WebView run
		// onSelect().
		page.SetCurrentGazeTarget(true, 0.2f, 0.8f, 0.2f, 1);
		play(50);
		controller.get().onCardboardTrigger();
		assertTrue(shadowOf(endcard.getWebView()).getLastEvaluatedJavascript().contains("onSelect()"));
	}
}
