// Stand-in for the renderer of the Brivalix SDK (not part of this repository): textures loaded by name
// (TextureLoader), kept until cleared.
package co.brivalix.sdk.render.scene;

import co.brivalix.sdk.rendering.Texture;

import java.util.HashMap;
import java.util.Map;

public class TextureCache {
	private static final Map<String, Texture> textures = new HashMap<String, Texture>();

	public static Texture get(String name) {
		return textures.get(name);
	}

	public static void put(String name, Texture texture) {
		textures.put(name, texture);
	}

	public static void clear() {
		textures.clear();
	}
}
