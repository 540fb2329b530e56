package co.brivalix.gaze;

import co.brivalix.sdk.rendering.Camera;

import math.Vector2;
import math.Vector3;

/**
 * A rectangle facing the camera along z, centred on center.
 */
public class GazePlane
{
	private final Vector3 center;
	private final float width;
	private final float height;

	public GazePlane(Vector3 center, float width, float height)
	{
		this.center = center;
		this.width = width;
		this.height = height;
	}

	/**
	 * Where the camera's forward ray meets the plane; null when the ray runs parallel to it or
	 * the plane is behind the camera.
	 */
	public Vector3 getHitPoint(Camera camera)
	{
		// The plane faces the camera along z, so only the ray's z component decides where it
		// crosses.
		Vector3 dir = camera.getForward();
		if (dir.z == 0)
			return null;
		float t = (center.z - camera.position.z) / dir.z;
		// Zero is refused too, so a camera exactly on the plane gets no hit.
		if (t <= 0)
			return null;
		return Vector3.add(camera.position, dir.scale(t));
	}

	/**
	 * The hit point in 0..1 across the rectangle (x from its left edge, y from its bottom edge), or
	 * null when the gaze misses it.
	 */
	public Vector2 intersect(Camera camera)
	{
		Vector3 hit = getHitPoint(camera);
		if (hit == null)
			return null;
		// Example: width 3.2 and a hit 0.8 right of centre gives u = 0.25 + 0.5 = 0.75.
		float u = (hit.x - center.x) / width + 0.5f;
		float v = (hit.y - center.y) / height + 0.5f;
		// The edges count as inside: 0 and 1 are hits.
		if (u < 0 || u > 1 || v < 0 || v > 1)
			return null;
		return new Vector2(u, v);
	}
}
