package co.brivalix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.stub.AdServer;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Example host: plays the Unity game's part against the ad server stand-in, with Robolectric as
 * the Android host. Run with `mvn -q -Pexample test`; it prints each step and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	private static final String APP_ID = "test-app-0001";
	private static final String PLACEMENT = "1234-5678-0001";
	private static final int MEDIA_MS = 3000;

	/**
	 * Callbacks move this to started, ready, finished or failed; runWhile and the phase checks
	 * compare it by value.
	 */
	private volatile String state = "starting";

	private static void step(String text) {
		System.out.println("[game] " + text);
	}

	/** Lets the Android host run (main looper, frames, media) until the state leaves `from`. */
	private void runWhile(String from, long timeoutMs) throws InterruptedException {
		// The deadline is wall-clock time, so timeoutMs counts real milliseconds, not looper time.
		long end = System.currentTimeMillis() + timeoutMs;
		while (state.equals(from) && System.currentTimeMillis() < end) {
			// Each pass advances the main looper by one frame so that posted frame and media work
			// runs. The 1 ms sleep gives other threads a moment to make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CardboardView.FRAME_MS));
			Thread.sleep(1);
		}
	}

	@Test
	public void play() throws Exception {
		AdServer server = AdServer.start(new File("stubs/adserver/www"));
		// Set before Init so the value is in place when the SDK starts.
		System.setProperty("brivalix.server", server.getBaseUrl());
		step("ad server stand-in at " + server.getBaseUrl());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// ShowAd starts its activity from this one, which is why the next started intent is read
		// from game further down.
		UnityPlayer.currentActivity = game;
		// The device's media player: every clip lasts MEDIA_MS and renders from 1 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0);
			info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});

		step("BrivalixSDK.Init(\"" + APP_ID + "\")");
		state = "init";
		BrivalixSDK.Init(APP_ID, new ISDKInitCallbacks() {
			public void OnSuccess() {
				step("OnSuccess: session " + BrivalixSDK.GetSessionID());
				state = "started";
			}

			public void OnFailure(String message) {
				step("OnFailure: " + message);
				state = "failed";
			}
		});
		// If neither callback arrives within 15 s, state stays "init" and every later phase is
		// skipped.
		runWhile("init", 15000);

		if (state.equals("started")) {
			UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
				public void OnAdReady() {
					step("OnAdReady");
					state = "ready";
				}

				public void OnAdError(String message) {
					step("OnAdError: " + message);
					state = "failed";
				}

				public void OnAdFinished() {
					step("OnAdFinished");
					state = "finished";
				}
			});
			step("LoadAd(\"" + PLACEMENT + "\")");
			state = "loading";
			BrivalixSDK.Ads.LoadAd(PLACEMENT);
			runWhile("loading", 15000);
		}

		if (state.equals("ready")) {
			step("UnityInterface.ShowAd()");
			state = "showing";
			UnityInterface.ShowAd();
			// Android's part: start the activity the SDK asked for.
			Intent started = shadowOf(game).getNextStartedActivity();
			step("Android starts " + started.getComponent().getShortClassName());
			// setup() drives the ad activity through create, start and resume, and it then plays
			// while runWhile pumps the looper.
			BrivalixActivity ad = Robolectric.buildActivity(BrivalixActivity.class, started).setup().get();
			runWhile("showing", 30000);
			step("ad activity finishing: " + ad.isFinishing());
			step("ConsumeLastAdViewResultAsBinary() = "
					+ Arrays.toString(BrivalixSDK.Ads.ConsumeLastAdViewResultAsBinary()));
			// flush hands any pending events to the analytics sender thread. The half-second sleep
			// gives that POST time to reach the server before the requests are listed.
			BrivalixSDK.Analytics.flush();
			Thread.sleep(500);
		}

		step("requests the ad server stand-in received:");
		for (AdServer.Request r : server.getRequests()) {
			System.out.println("    " + r);
		}
		server.stop();
		step("outcome: " + state);
	}
}
