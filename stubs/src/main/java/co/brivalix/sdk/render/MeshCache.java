// Stand-in for the renderer of the Brivalix SDK (not part of this repository): meshes shared by key (the quads
// of MeshFactory).
package co.brivalix.sdk.render;

import co.brivalix.sdk.rendering.Mesh;

import java.util.HashMap;
import java.util.Map;

public class MeshCache {
	private static final Map<String, Mesh> meshes = new HashMap<String, Mesh>();

	public static Mesh get(String key) {
		return meshes.get(key);
	}

	public static void put(String key, Mesh mesh) {
		meshes.put(key, mesh);
	}

	public static void clear() {
		meshes.clear();
	}
}
