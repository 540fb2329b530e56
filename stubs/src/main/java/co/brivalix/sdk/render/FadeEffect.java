// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a full-screen black cover whose
// alpha (1 = black) moves linearly to 0 (fadeIn) or 1 (fadeOut) over the given seconds, counted by
// update; when a fade ends its Listener, if any, is called once.
package co.brivalix.sdk.render;

import co.brivalix.sdk.Listener;

public class FadeEffect {
	public float alpha;
	private float from;
	private float to;
	private float duration;
	private float elapsed;
	private boolean fading;
	private Listener listener;

	public FadeEffect(float alpha) {
		this.alpha = alpha;
	}

	public void fadeIn(float seconds, Listener listener) {
		start(0f, seconds, listener);
	}

	public void fadeOut(float seconds, Listener listener) {
		start(1f, seconds, listener);
	}

	private void start(float target, float seconds, Listener l) {
		from = alpha;
		to = target;
		duration = seconds;
		elapsed = 0;
		listener = l;
		fading = true;
	}

	public void update(float timeDelta) {
		if (!fading)
			return;
		elapsed += timeDelta;
		float t = duration > 0 ? Math.min(1f, elapsed / duration) : 1f;
		alpha = from + (to - from) * t;
		if (t >= 1f) {
			fading = false;
			Listener l = listener;
			listener = null;
			if (l != null)
				l.onEvent();
		}
	}

	/**
	 * Would draw the cover over the eye; nothing is drawn here.
	 */
	public void draw() {
	}
}
