// Stand-in for the renderer of the Brivalix SDK (not part of this repository): loads an image by name into a
// texture, once: later loads of the name get the texture kept in TextureCache.
package co.brivalix.sdk.rendering;

import android.content.Context;

import co.brivalix.sdk.render.scene.TextureCache;

public class TextureLoader {
	public static Texture load(Context context, String name) {
		Texture texture = TextureCache.get(name);
		if (texture == null) {
			texture = new Texture(name);
			TextureCache.put(name, texture);
		}
		return texture;
	}
}
