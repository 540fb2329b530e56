/*
 * Plays a loaded ad through BrivalixActivity on Robolectric and checks the VAST tracking requests,
 * the Unity callbacks, the binary view result and the analytics events that follow. Each test
 * loads with loadAd, which waits on the ready latch, then starts the activity that ShowAd asked
 * for through show. Time moves on only through play, so media progress and frames advance only as
 * far as the test drives the main looper. unitOf reads the activity's private adUnit field to
 * reach the creative manager, scene and media player.
 */
package co.brivalix.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import co.brivalix.endcard.Endcard;
import co.brivalix.endcard.EndcardJavascriptCallbacks;
import co.brivalix.localstore.LocalStorage;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.stub.AdServer;
import co.brivalix.testutil.SdkFixture;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * ShowAd on the stand-in's ad 1234-5678-9012 (clips c1 and c2, then the web creative c3), each
 * clip MEDIA_MS long on Robolectric's MediaPlayer (the device's part), which renders from 1 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlaybackTest {
	/**
	 * Length of every clip, so two clips end after 2 * MEDIA_MS of looper time.
	 */
	private static final int MEDIA_MS = 4000;
	private SdkFixture f;
	private final List<String> calls = new ArrayList<>();
	/**
	 * Counts down on the first OnAdReady; only loadAd waits on it, once per test.
	 */
	private final CountDownLatch ready = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		// Installed before the SDK starts, so every data source gets a 4000 ms clip whose video
		// starts rendering 1 ms in.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0);
			info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});
		f = SdkFixture.start();
		UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
			public void OnAdReady() { calls.add("ready"); ready.countDown(); }
			public void OnAdError(String message) { calls.add(message); }
			public void OnAdFinished() { calls.add("finished"); }
		});
	}

	@After
	public void tearDown() {
		f.close();
	}

	private void loadAd() {
		BrivalixSDK.Ads.LoadAd("1234-5678-9012");
		assertTrue("ad not ready", SdkFixture.await(ready, 15000));
	}

	/** ShowAd, then the activity it started, resumed. */
	private ActivityController<BrivalixActivity> show() {
		UnityInterface.ShowAd();
		// Robolectric records the started intent instead of launching it, so the intent is taken
		// from the host activity and built by hand; the class check confirms it targets
		// BrivalixActivity.
		Intent started = shadowOf(f.activity).getNextStartedActivity();
		assertEquals(BrivalixActivity.class.getName(), started.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the ad unit is live on
		// return.
		return Robolectric.buildActivity(BrivalixActivity.class, started).setup();
	}

	/** Advances the main looper clock (frames, media time) in frame-sized steps. */
	private static void play(int ms) {
		// Steps of 16 ms, about one frame, rounded up: play(50) idles four steps, 64 ms.
		for (int t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private static AdUnit unitOf(BrivalixActivity activity) throws Exception {
		// Reflection because adUnit is private; renaming the field breaks every test that uses
		// this helper.
		Field field = BrivalixActivity.class.getDeclaredField("adUnit");
		field.setAccessible(true);
		return (AdUnit) field.get(activity);
	}

	private List<String> paths(String prefix, int count) {
		List<String> result = new ArrayList<>();
		for (AdServer.Request r : f.awaitRequests(prefix, count))
			result.add(r.path.substring(prefix.length()));
		Collections.sort(result); // each tracker requests on its own thread
		return result;
	}

	@Test
	public void adPlaysItsCreativesToOnAdFinished() throws Exception {
		loadAd();
		ActivityController<BrivalixActivity> controller = show();
		assertNotNull(f.awaitEvent("AdView"));
		AdUnit unit = unitOf(controller.get());

		// 8500 ms covers both clips with slack; the tracker paths come back sorted, so the
		// expected lists are alphabetical, not in sending order.
		play(2 * MEDIA_MS + 500);
		assertEquals(List.of("complete", "firstQuartile", "midpoint", "start", "thirdQuartile"), paths("/track/c1/", 5));
		assertEquals(List.of("complete", "start"), paths("/track/c2/", 2));
		// After both clips the current creative is a WrapperCreative, and the activity stays open
		// until the endcard ends it.
		assertTrue(unit.getCreativeManager().getCurrentAd() instanceof
				co.brivalix.ads.states.creatives.WrapperCreative);
		assertFalse(controller.get().isFinishing());

		// The endcard page of c3 asks for the next creative: the playlist ends, the unit fades out.
		Endcard endcard = (Endcard) unit.getScene().getGazeSurfaces().get(0);
		((EndcardJavascriptCallbacks) shadowOf(endcard.getWebView())
				.getJavascriptInterface(Endcard.JS_INTERFACE_NAME)).NextCreative();
		// The fade-out takes longer than one second and is over within two: finished has not
		// arrived after 1000 ms but has after 2000 ms.
		play(1000);
		assertFalse(calls.contains("finished"));
		play(1000);
		assertEquals(List.of("ready", "finished"), calls);
		// The result here is 1, 0, against 0, 1 in showClosesAtOnceWithAdError where the scene
		// fails.
		assertArrayEquals(new byte[] {1, 0}, BrivalixSDK.Ads.ConsumeLastAdViewResultAsBinary());
		assertTrue(controller.get().isFinishing());
		BrivalixSDK.Analytics.flush();
		assertNotNull(f.awaitEvent("AdViewFinished"));

		// The player is taken before destroy so its state can be read afterwards; destroying the
		// activity must bring it to END.
		MediaPlayer player = unit.getMediaController().mediaPlayer;
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void showWithoutReadyAdStartsNothingAndTheActivityReportsAndFinishes() {
		UnityInterface.ShowAd();
		// With no ready ad, ShowAd sends no intent; a BrivalixActivity created anyway reports the
		// error to the game and is finishing right after create.
		assertNull(shadowOf(f.activity).getNextStartedActivity());

		BrivalixActivity activity = Robolectric.buildActivity(BrivalixActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(List.of("Trying to create ad unit when ad is not ready"), calls);
	}

	@Test
	public void unloadableSceneClosesAtOnceWithAdError() throws Exception {
		loadAd();
		// Deleting the cached default scene makes it unloadable when the ad is shown.
		assertTrue(new File(LocalStorage.getCachePath() + "scenes/SceneCache.isf").delete());
		showClosesAtOnceWithAdError();
	}

	@Test
	public void sceneWithoutRootClosesAtOnceWithAdError() throws Exception {
		loadAd();
		// A scene file holding a single node line and no root node.
		Files.write(new File(LocalStorage.getCachePath() + "scenes/SceneCache.isf").toPath(), "node VideoSphere 360Video\n".getBytes());
		showClosesAtOnceWithAdError();
	}

	/**
	 * Shared by both scene tests: within 50 ms the activity is finishing, the game received ready
	 * then finished with no error message, and the result is 0, 1.
	 */
	private void showClosesAtOnceWithAdError() {
		ActivityController<BrivalixActivity> controller = show();
		play(50);
		assertTrue(controller.get().isFinishing());
		assertEquals(List.of("ready", "finished"), calls);
		assertArrayEquals(new byte[] {0, 1}, BrivalixSDK.Ads.ConsumeLastAdViewResultAsBinary());
	}

	@Test
	public void pauseHoldsTheMediaAndResumePlaysOn() throws Exception {
		loadAd();
		ActivityController<BrivalixActivity> controller = show();
		play(1000);
		MediaPlayer player = unitOf(controller.get()).getMediaController().mediaPlayer;
		assertTrue(player.isPlaying());

		// Paused, the player holds its position through 8000 ms of looper time, and AdTermination
		// and SessionEnd are sent.
		controller.pause();
		int position = player.getCurrentPosition();
		play(2 * MEDIA_MS);
		assertFalse(player.isPlaying());
		assertEquals(position, player.getCurrentPosition());
		BrivalixSDK.Analytics.flush();
		assertNotNull(f.awaitEvent("AdTermination"));
		assertNotNull(f.awaitEvent("SessionEnd"));

		// After resume, playback continues from about 1000 ms, so one more clip length lets c1
		// complete and send all five trackers.
		controller.resume();
		play(100);
		assertTrue(player.isPlaying());
		play(MEDIA_MS);
		assertEquals(List.of("complete", "firstQuartile", "midpoint", "start", "thirdQuartile"), paths("/track/c1/", 5));
	}
}
