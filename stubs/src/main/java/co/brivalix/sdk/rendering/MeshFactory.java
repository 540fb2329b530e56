// Stand-in for the renderer of the Brivalix SDK (not part of this repository): builds meshes; quads are shared
// through MeshCache.
package co.brivalix.sdk.rendering;

import co.brivalix.sdk.render.MeshCache;

public class MeshFactory {
	/**
	 * A width x height quad centred on the origin in the xy plane, uv 0..1.
	 */
	public static Mesh createQuad(float width, float height) {
		String key = "quad:" + width + "x" + height;
		Mesh mesh = MeshCache.get(key);
		if (mesh == null) {
			float w = width / 2, h = height / 2;
			mesh = new Mesh(new float[] {
				-w, -h, 0, 0, 0,
				w, -h, 0, 1, 0,
				-w, h, 0, 0, 1,
				w, h, 0, 1, 1 });
			MeshCache.put(key, mesh);
		}
		return mesh;
	}
}
