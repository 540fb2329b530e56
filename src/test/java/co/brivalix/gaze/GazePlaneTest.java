package co.brivalix.gaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.opengl.Matrix;

import co.brivalix.sdk.rendering.Camera;

import math.Vector2;
import math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GazePlaneTest
{
	/**
	 * Builds a camera at the origin whose view looks towards (x, y, z), with +Y as up.
	 */
	private static Camera lookingAt(float x, float y, float z)
	{
		float[] view = new float[16];
		Matrix.setLookAtM(view, 0, 0, 0, 0, x, y, z, 0, 1, 0);
		Camera camera = new Camera();
		camera.setView(view);
		return camera;
	}

	@Test
	public void gazeHitsTheRectangleInFrontOnly()
	{
		GazePlane plane = new GazePlane(new Vector3(0, 0, -2), 2, 1);

		// Straight ahead: the centre, 2 units away.
		Vector2 centre = plane.intersect(lookingAt(0, 0, -1));
		assertEquals(0.5f, centre.x, 1e-4f);
		assertEquals(0.5f, centre.y, 1e-4f);
		assertEquals(-2f, plane.getHitPoint(lookingAt(0, 0, -1)).z, 1e-4f);

		// Towards the upper right: x from the left edge, y from the bottom edge.
		Vector2 corner = plane.intersect(lookingAt(0.5f, 0.25f, -2));
		// The plane is 2 wide and 1 high, so the hit at (0.5, 0.25) gives 0.5 + 0.5/2 = 0.75
		// across and 0.5 + 0.25/1 = 0.75 up. The half-width is 1, so x = 1.5 misses.
		assertEquals(0.75f, corner.x, 1e-4f);
		assertEquals(0.75f, corner.y, 1e-4f);

		// Beside the rectangle, and away from it.
		assertNull(plane.intersect(lookingAt(1.5f, 0, -2)));
		// Looking towards +z, the ray points away from the plane at z = -2, so no hit is reported.
		assertNull(plane.intersect(lookingAt(0, 0, 1)));
	}
}
