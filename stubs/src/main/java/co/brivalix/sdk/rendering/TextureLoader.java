// Stand-in for the renderer of the Brivalix SDK (not part of this repository): loads an image asset of the app by
// name into a texture, once: later loads of the name get the texture kept in TextureCache. A missing asset is an
// error.
package co.brivalix.sdk.rendering;

import android.content.Context;

import java.io.IOException;

import co.brivalix.sdk.render.scene.TextureCache;

public class TextureLoader {
	public static Texture load(Context context, String name) {
		Texture texture = TextureCache.get(name);
		if (texture == null) {
			try {
				context.getAssets().open(name).close();
			} catch (IOException e) {
				throw new RuntimeException("Unable to load texture " + name, e);
			}
			texture = new Texture(name);
			TextureCache.put(name, texture);
		}
		return texture;
	}
}
