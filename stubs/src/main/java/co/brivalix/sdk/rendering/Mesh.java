// Stand-in for the renderer of the Brivalix SDK (not part of this repository): vertex data (x, y, z, u, v per
// vertex) drawn as a triangle strip. The draw call does nothing under Robolectric.
package co.brivalix.sdk.rendering;

import android.opengl.GLES20;

public class Mesh {
	public final float[] vertices;

	public Mesh(float[] vertices) {
		this.vertices = vertices;
	}

	public void draw() {
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 5);
	}
}
