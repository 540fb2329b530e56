/*
 * Mutable two-component float vector; scale returns a new copy.
 */
package math;

public class Vector2
{
	public float x;
	public float y;

	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vector2 scale(float s)
	{
		return new Vector2(x * s, y * s);
	}
}
