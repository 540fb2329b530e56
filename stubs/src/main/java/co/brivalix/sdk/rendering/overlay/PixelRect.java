// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a rectangle in pixels of the
// overlay shader's reference screen, handed to the shader as (x, y, width, height).
package co.brivalix.sdk.rendering.overlay;

import co.brivalix.sdk.rendering.uniforms.Vector4Uniform;

public class PixelRect {
	public float x;
	public float y;
	public float width;
	public float height;

	public PixelRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void apply(Vector4Uniform uniform) {
		uniform.set(x, y, width, height);
	}
}
