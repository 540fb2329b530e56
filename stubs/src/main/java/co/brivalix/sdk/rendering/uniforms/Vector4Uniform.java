// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a vec4 uniform.
package co.brivalix.sdk.rendering.uniforms;

import math.Vector4;

public class Vector4Uniform extends Uniform {
	public final Vector4 value = new Vector4(0, 0, 0, 0);

	public Vector4Uniform(String name) {
		super(name);
	}

	public void set(Vector4 v) {
		set(v.x, v.y, v.z, v.w);
	}

	public void set(float x, float y, float z, float w) {
		value.x = x;
		value.y = y;
		value.z = z;
		value.w = w;
	}
}
