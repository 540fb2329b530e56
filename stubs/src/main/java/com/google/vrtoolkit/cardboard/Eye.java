// Stand-in for the Google Cardboard SDK's com.google.vrtoolkit.cardboard.Eye: one eye's viewport,
// view matrix (the still head: identity) and a 90 degree perspective.
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class Eye {
	private final Viewport viewport = new Viewport();
	private final float[] eyeView = new float[16];

	public Eye() {
		Matrix.setIdentityM(eyeView, 0);
	}

	public Viewport getViewport() {
		return viewport;
	}

	public float[] getEyeView() {
		return eyeView;
	}

	public float[] getPerspective(float zNear, float zFar) {
		float[] perspective = new float[16];
		float aspect = viewport.height > 0 ? (float) viewport.width / viewport.height : 1f;
		// Fixed at 90 degrees here; the Cardboard SDK uses the viewer's field of view.
		Matrix.perspectiveM(perspective, 0, 90f, aspect, zNear, zFar);
		return perspective;
	}
}
