package co.brivalix.input;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRequestLoaderTest {
	@Test
	public void selectKeysAndButtonPressesFireNavigationEnter() {
		AdRequestLoader loader = new AdRequestLoader();
		List<Integer> fired = new ArrayList<>();
		loader.addListener(fired::add, "navigationEnter");

		loader.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		loader.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		loader.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		long now = SystemClock.uptimeMillis();
		loader.handleMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
		loader.handleMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_BUTTON_PRESS, 0, 0, 0));
		loader.handleCommand("navigationBack");
		loader.handleCommand("navigationEnter");
		assertEquals(List.of(KeyEvent.KEYCODE_BUTTON_A, 0, 0), fired);
	}
}
