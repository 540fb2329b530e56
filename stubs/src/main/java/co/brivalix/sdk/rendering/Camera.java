// Stand-in for the renderer of the Brivalix SDK (not part of this repository): the scene's camera: its position
// and forward direction, taken from the view matrix of the eye being drawn (OpenGL convention: the
// camera looks along -z of its own space). Before the first draw it sits at the origin looking
// along -z.
package co.brivalix.sdk.rendering;

import math.Matrix4;
import math.Vector3;

public class Camera {
	public Vector3 position = new Vector3(0, 0, 0);
	private Vector3 forward = Vector3.forward();

	public Vector3 getForward() {
		return forward;
	}

	public void setView(float[] view) {
		Matrix4 inverse = Matrix4.inverse(new Matrix4(view));
		position = inverse.getTranslation();
		Vector3 f = Vector3.transform(Vector3.forward(), inverse);
		forward = f.scale(1 / Vector3.length(f));
	}
}
