// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a shader uniform,
// found in a `uniform` declaration of a material's shader sources. Other types than float, vec4
// and samplers (mat4, vec3, ...) are kept as plain Uniforms.
package co.brivalix.sdk.rendering.uniforms;

public class Uniform {
	public final String name;

	public Uniform(String name) {
		this.name = name;
	}
}
