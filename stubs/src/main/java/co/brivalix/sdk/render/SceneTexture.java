// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a texture slot of a scene
// material (a sampler such as u_tex1) that is drawn in an Environment; the video or image shown
// in it is set by the ad.
package co.brivalix.sdk.render;

import co.brivalix.sdk.rendering.Texture;

public class SceneTexture extends Texture {
	public Environment environment;

	public SceneTexture(String name) {
		super(name);
	}
}
