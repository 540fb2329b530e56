// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a sampler uniform and the
// texture bound to it.
package co.brivalix.sdk.rendering.uniforms;

import co.brivalix.sdk.rendering.Texture;

public class TextureUniform extends Uniform {
	public Texture texture;

	public TextureUniform(String name) {
		super(name);
	}
}
