// Stand-in for the renderer of the Brivalix SDK (not part of this repository): GL helpers.
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class GLUtil {
	public static GLState clearColor = new GLState(0, 0, 0, 1);

	public static void setClearColor(float r, float g, float b, float a) {
		clearColor = new GLState(r, g, b, a);
		GLES20.glClearColor(r, g, b, a);
	}
}
