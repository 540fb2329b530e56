package co.brivalix.gaze;

import math.Vector2;

/**
 * A surface in the scene that GazeCursor tests the gaze against each frame.
 */
public interface GazeSurface
{
	boolean isActive();

	GazePlane getPlane();

	/**
	 * point is in -1..1 on both axes, y down (top = -1).
	 */
	void onGaze(Vector2 point, float timeDelta);

	/**
	 * May return null, as when nothing on the surface is under the gaze.
	 */
	GazeTarget getTargetAt(Vector2 point);
}
