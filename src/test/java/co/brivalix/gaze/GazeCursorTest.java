/*
 * Checks the gaze cursor inside a running ad. The scene's gaze surfaces are replaced by one test
 * surface that always returns the same target. The test counts enter, update, select and exit
 * calls while frames run and key and motion events reach the activity. The target and surface are
 * inner classes that share the counters and the active flag with the test, so flipping active
 * changes what the next frame sees.
 */
package co.brivalix.gaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import co.brivalix.ads.AdUnit;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.Scene;
import co.brivalix.testutil.SdkFixture;

import java.lang.reflect.Field;
import java.time.Duration;

import math.Vector2;
import math.Vector3;
import math.Vector4;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GazeCursorTest
{
	private SdkFixture f;
	/**
	 * Read by the surface each frame; setting it false makes the surface inactive.
	 */
	private boolean active = true;
	private int enters, updates, selects, exits;

	@After
	public void tearDown()
	{
		f.close();
	}

	private final GazeTarget target = new GazeTarget()
	{
		public void onSelect() { selects++; }
		public void onGazeEnter() { enters++; }
		public void onGazeExit() { exits++; }
		public void onGazeUpdate(float dt) { updates++; }
		public Vector4 getColor() { return new Vector4(1, 0, 0, 1); }
	};

	private final GazeSurface surface = new GazeSurface()
	{
		// A 2 by 2 plane centred at (0, 0, -2), where the cursor of the still head lands.
		private final GazePlane plane = new GazePlane(new Vector3(0, 0, -2), 2, 2);
		public boolean isActive() { return active; }
		public GazePlane getPlane() { return plane; }
		public void onGaze(Vector2 point, float dt) { }
		// Every point maps to the one target, so any hit on the plane gazes it.
		public GazeTarget getTargetAt(Vector2 point) { return target; }
	};

	private static void frames(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void targetUnderTheGazeIsEnteredSelectedBySelectKeysAndExited() throws Exception
	{
		f = SdkFixture.start();
		// A 60 s clip keeps the video from ending during the test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		BrivalixSDK.Ads.LoadAd("1234-5678-9012");
		for (long end = System.currentTimeMillis() + 15000; !BrivalixSDK.Ads.GetIsAdReady() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		// Built with no intent, relying on the ad already being ready.
		BrivalixActivity activity = Robolectric.buildActivity(BrivalixActivity.class).setup().get();
		frames(50);
		Field unit = BrivalixActivity.class.getDeclaredField("adUnit");
		unit.setAccessible(true);
		Scene scene = ((AdUnit) unit.get(activity)).getScene();
		// Only this surface: another one hit in the same frame (the endcard) would exit the target.
		scene.getGazeSurfaces().clear();
		scene.addGazeSurface(surface);

		// The still head looks straight at the surface: one enter, then updates every frame.
		frames(200);
		assertEquals(1, enters);
		assertTrue(updates > 5);
		// Keys and controller buttons come in as Android delivers them: only select keys and button
		// presses select; volume keys are left to the system.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.KEYCODE_VOLUME_UP)));
		activity.onKeyDown(KeyEvent.KEYCODE_SPACE, key(KeyEvent.KEYCODE_SPACE));
		activity.onGenericMotionEvent(motion(MotionEvent.ACTION_MOVE));
		assertEquals(0, selects);
		// BUTTON_A is consumed and selects once; an ACTION_BUTTON_PRESS motion then selects a
		// second time.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.KEYCODE_BUTTON_A)));
		assertEquals(1, selects);
		activity.onGenericMotionEvent(motion(MotionEvent.ACTION_BUTTON_PRESS));
		assertEquals(2, selects);

		// The surface turns inactive: the target is exited and a select key selects nothing.
		active = false;
		// One 50 ms step is enough for the inactive surface to exit the target exactly once.
		frames(50);
		assertEquals(1, exits);
		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, key(KeyEvent.KEYCODE_ENTER));
		assertEquals(2, selects);
	}

	private static KeyEvent key(int code)
	{
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}

	private static MotionEvent motion(int action)
	{
		// Placed at (0, 0) with no meta state, so the activity reacts to the action alone.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 0, 0, 0);
	}
}
