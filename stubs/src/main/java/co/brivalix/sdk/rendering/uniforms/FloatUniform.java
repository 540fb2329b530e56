// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a float uniform.
package co.brivalix.sdk.rendering.uniforms;

public class FloatUniform extends Uniform {
	public float value;

	public FloatUniform(String name) {
		super(name);
	}
}
