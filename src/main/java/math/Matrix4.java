/*
 * Wraps a 16-float column-major array and delegates the arithmetic to android.opengl.Matrix.
 * multiply, inverse, getRotation and fromRotationTranslation return new matrices, while scale
 * changes this one in place.
 */
package math;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in OpenGL's column-major order.
 */
public class Matrix4
{
	public final float[] values;

	public Matrix4()
	{
		values = new float[16];
		Matrix.setIdentityM(values, 0);
	}

	public Matrix4(float[] values)
	{
		// Copied, so the caller's array is not shared.
		this.values = values.clone();
	}

	public static Matrix4 multiply(Matrix4 a, Matrix4 b)
	{
		Matrix4 r = new Matrix4();
		// r = a times b, so b applies to a vector first.
		Matrix.multiplyMM(r.values, 0, a.values, 0, b.values, 0);
		return r;
	}

	public static Matrix4 inverse(Matrix4 m)
	{
		Matrix4 r = new Matrix4();
		Matrix.invertM(r.values, 0, m.values, 0);
		return r;
	}

	public Vector3 getTranslation()
	{
		// In column-major order, the translation is the fourth column, at indices 12, 13 and 14.
		return new Vector3(values[12], values[13], values[14]);
	}

	/**
	 * This matrix without its translation.
	 */
	public Matrix4 getRotation()
	{
		Matrix4 r = new Matrix4(values);
		// Rotation and scale in the upper 3x3 are kept.
		r.values[12] = r.values[13] = r.values[14] = 0;
		return r;
	}

	public static Matrix4 fromRotationTranslation(Matrix4 rotation, Vector3 translation)
	{
		Matrix4 r = rotation.getRotation();
		r.values[12] = translation.x;
		r.values[13] = translation.y;
		r.values[14] = translation.z;
		return r;
	}

	public void scale(Vector3 s)
	{
		// In place, scaling the first three columns; translation is untouched.
		Matrix.scaleM(values, 0, s.x, s.y, s.z);
	}
}
