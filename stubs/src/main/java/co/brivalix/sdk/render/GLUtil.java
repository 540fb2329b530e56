// Stand-in for the renderer of the Brivalix SDK (not part of this repository): GL helpers.
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class GLUtil {
	public static void setClearColor(float r, float g, float b, float a) {
		GLES20.glClearColor(r, g, b, a);
	}
}
