package math;

public class Vector3
{
	public float x;
	public float y;
	public float z;

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The direction a camera looks along in its own space (OpenGL: -z).
	 */
	public static Vector3 forward()
	{
		return new Vector3(0, 0, -1);
	}

	public Vector3 scale(float s)
	{
		// Returns a new vector; this one is left unchanged.
		return new Vector3(x * s, y * s, z * s);
	}

	public static Vector3 add(Vector3 a, Vector3 b)
	{
		return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static Vector3 subtract(Vector3 a, Vector3 b)
	{
		return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static float dot(Vector3 a, Vector3 b)
	{
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static float length(Vector3 v)
	{
		// The Euclidean length; for example (3,4,0) gives 5.
		return (float) Math.sqrt(dot(v, v));
	}

	/**
	 * Transforms a direction (w = 0): the matrix's rotation and scale apply, its translation does not.
	 */
	public static Vector3 transform(Vector3 v, Matrix4 m)
	{
		float[] out = new float[4];
		android.opengl.Matrix.multiplyMV(out, 0, m.values, 0, new float[] { v.x, v.y, v.z, 0 }, 0);
		// The result's w is dropped; only x, y and z are returned.
		return new Vector3(out[0], out[1], out[2]);
	}
}
