// Stand-in for the renderer of the Brivalix SDK (not part of this repository): the matrices of the eye being
// drawn, set by Scene.draw from the matrices it receives.
package co.brivalix.sdk.rendering;

import math.Matrix4;

public class RenderMatrices {
	public static Matrix4 view = new Matrix4();
	public static Matrix4 viewProjection = new Matrix4();
}
