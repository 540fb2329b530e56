// Stand-in for the Google Cardboard SDK's com.google.vrtoolkit.cardboard.CardboardView, the
// headset display. While its activity is resumed it calls the renderer once a frame (every
// FRAME_MS on the main looper): onSurfaceCreated and onSurfaceChanged once, then
// onDrawFrame(head, left eye, right eye) and onFinishFrame. A Robolectric test that advances the
// main looper's clock (shadowOf(getMainLooper()).idleFor(...)) thus advances frames. Nothing is
// drawn; frames stop when the activity pauses, finishes or is destroyed.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends View {
	public static final long FRAME_MS = 16;

	public interface Renderer {
		void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye);

		void onFinishFrame(Viewport viewport);

		void onSurfaceChanged(int width, int height);

		void onSurfaceCreated(EGLConfig config);

		void onRendererShutdown();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HeadTransform head = new HeadTransform();
	private final Eye leftEye = new Eye();
	private final Eye rightEye = new Eye();
	private final Viewport fullViewport = new Viewport();
	private Renderer renderer;
	private Activity activity;
	private boolean running;
	private boolean surfaceCreated;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running || renderer == null)
				return;
			if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
				running = false;
				return;
			}
			drawFrame();
			if (running)
				handler.postDelayed(this, FRAME_MS);
		}
	};

	public CardboardView(Context context) {
		super(context);
	}

	public CardboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Does nothing here; in the Cardboard SDK this turns lens distortion correction on or off.
	 */
	public void setDistortionCorrectionEnabled(boolean enabled) {
	}

	public void setAlignmentMarkerEnabled(boolean enabled) {
	}

	public void setSettingsButtonEnabled(boolean enabled) {
	}

	public void setVRModeEnabled(boolean enabled) {
	}

	public void onResume() {
		if (running)
			return;
		running = true;
		handler.postDelayed(frame, FRAME_MS);
	}

	public void onPause() {
		running = false;
		handler.removeCallbacks(frame);
	}

	public void shutdown() {
		onPause();
		if (renderer != null)
			renderer.onRendererShutdown();
	}

	private void drawFrame() {
		int width = getWidth();
		int height = getHeight();
		if (!surfaceCreated) {
			surfaceCreated = true;
			// The Cardboard SDK passes the surface's EGLConfig; this stub passes null.
			renderer.onSurfaceCreated(null);
			renderer.onSurfaceChanged(width, height);
		}
		fullViewport.setViewport(0, 0, width, height);
		leftEye.getViewport().setViewport(0, 0, width / 2, height);
		rightEye.getViewport().setViewport(width / 2, 0, width / 2, height);
		renderer.onDrawFrame(head, leftEye, rightEye);
		renderer.onFinishFrame(fullViewport);
	}
}
