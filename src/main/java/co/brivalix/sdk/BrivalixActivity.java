/*
 * Full-screen Cardboard activity that shows an ad. onCreate builds an AdUnit fed by an
 * AdRequestLoader and registers itself as the CardboardView renderer. On each frame, onDrawFrame
 * initializes the ad on first use, updates it and draws it once per eye; onFinishFrame then calls
 * pauseAdState. Trigger, key and generic-motion input go to the AdRequestLoader, touch and back
 * are swallowed, and lifecycle calls are forwarded to the AdUnit.
 */
package co.brivalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import co.brivalix.ads.AdUnit;
import co.brivalix.input.AdRequestLoader;
import co.brivalix.vast.VASTException;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;

public class BrivalixActivity extends CardboardActivity implements CardboardView.Renderer {

	private final static float nearPlane = 0.1f;
	private final static float farPlane = 2000.0f;

	/**
	 * Static, so it is shared by all instances and flipped after each eye draw; renderEyeFor
	 * passes its own isLeft, so only renderEye reads it.
	 */
	private static boolean leftEye = true;

	private boolean adsStarted = false;
	
	public static void launch(Object o) {
		Activity a = (Activity)o;
		Intent toLaunch = new Intent(a, BrivalixActivity.class);
		a.startActivity(toLaunch);
	}

	private CardboardView cardboardView;
	private AdUnit adUnit;
	private AdRequestLoader inputHandler;

	/**
	 * Reads GL_FRAMEBUFFER_BINDING into a one-int buffer so onDrawFrame can rebind it after
	 * updating the ad.
	 */
	private int getBoundFramebuffer() {
		IntBuffer buf = IntBuffer.allocate(1);
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, buf);
		return buf.get(0);
	}

	private void bindFramebuffer(int framebuffer) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
	}

	int eyeCount = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the AdUnit is built, so uncaught exceptions from any thread without its
		// own handler reach the SDK's error receiver.
		Thread.setDefaultUncaughtExceptionHandler(BrivalixSDK.ErrorReciver.getUncaughtExceptionHandler());
		BrivalixSDK.SetAdContext(this);
		inputHandler = new AdRequestLoader();

		// A VASTException here ends the activity before any view or renderer is set up, leaving
		// adUnit null.
		try {
			adUnit = new AdUnit(this, inputHandler);
		} catch (VASTException e) {
			BrivalixSDK.HandleError(e);
			finish();
			return;
		}

		setContentView(R.layout.common_ui);

		cardboardView = (CardboardView) findViewById(R.id.cardboard_view);
		cardboardView.setRenderer(this);
		setCardboardView(cardboardView);

		cardboardView.setDistortionCorrectionEnabled(true);
		cardboardView.setAlignmentMarkerEnabled(true);
		cardboardView.setSettingsButtonEnabled(true);
		cardboardView.setVRModeEnabled(true);
	}

	@Override
	public void onRendererShutdown() {

	}

	@Override
	public void onSurfaceChanged(int width, int height) {

	}

	@Override
	public void onSurfaceCreated(EGLConfig config) {

	}

	@Override
	public void onFinishFrame(Viewport viewport) {
		adUnit.pauseAdState();
	}

	public void renderEye(Eye eye) {
		Viewport eyeViewport = eye.getViewport();
		GLES20.glViewport(eyeViewport.x, eyeViewport.y, eyeViewport.width, eyeViewport.height);

		float[] eyeView = eye.getEyeView();
		float[] perspective = eye.getPerspective(nearPlane, farPlane);
		
		adUnit.draw(eyeView, perspective, leftEye, false);
		
		leftEye = !leftEye;
	}

	public void renderEyeFor(Eye eye, boolean isLeft) {
		Viewport eyeViewport = eye.getViewport();
		GLES20.glViewport(eyeViewport.x, eyeViewport.y, eyeViewport.width, eyeViewport.height);

		float[] eyeView = eye.getEyeView();
		float[] perspective = eye.getPerspective(nearPlane, farPlane);
		
		try {
			adUnit.draw(eyeView, perspective, isLeft, false);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		leftEye = !leftEye;
	}

	public void updateHead(HeadTransform headTransform) {
		try {
	        adUnit.update();
        } catch (Throwable t) {
	        t.printStackTrace();
        }
	}
	
	@Override
	public void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye) {
		// initialize runs on the first frame, on the renderer thread where the GL context is
		// current, not in onCreate; adsStarted keeps it to once per activity instance.
		if (!adsStarted) {
			adUnit.initialize();
			adsStarted = true;
		}
		// Scissor test is disabled so a scissor box left from earlier cannot clip drawing; the
		// framebuffer bound before update is rebound after it, in case update binds another.
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		int previousFramebuffer = getBoundFramebuffer();
		updateHead(headTransform);
		bindFramebuffer(previousFramebuffer);
		try {
			renderEyeFor(leftEye, true);
			renderEyeFor(rightEye, false);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onCardboardTrigger() {
		if (inputHandler != null) {
			inputHandler.handleCommand("navigationEnter");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always gobble up input in this activity
		return true;
	}

	/**
	 * Any other key is consumed once a handler exists; returning false hands the event to default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int button, KeyEvent event) {
		// Volume keys are left to the system
		if (inputHandler != null && button != KeyEvent.KEYCODE_VOLUME_DOWN && button != KeyEvent.KEYCODE_VOLUME_UP
		        && button != KeyEvent.KEYCODE_VOLUME_MUTE) {
			inputHandler.handleKeyEvent(event);
			return true;
		} else {
			return false;
		}
	}
	
	// Disable back navigation
	@Override
	public void onBackPressed() {
		
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Forward motion events to the input handler
		if (inputHandler != null) {
			inputHandler.handleMotionEvent(event);
			return true;		
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		adUnit.onAppResumed();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		adUnit.onAppPaused();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// adUnit is null when onCreate failed, and clearing it after destroy keeps a repeated call
		// from destroying twice.
		if (adUnit != null) {
			adUnit.destroy();
			adUnit = null;
		}
	}
}
