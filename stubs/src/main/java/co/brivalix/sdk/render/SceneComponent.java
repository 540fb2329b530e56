// Stand-in for the renderer of the Brivalix SDK (not part of this repository): what a node draws: a quad with a
// material of the named ShaderLibrary shader, made by prepare (no shader: nothing drawn).
package co.brivalix.sdk.render;

import co.brivalix.sdk.rendering.Material;
import co.brivalix.sdk.rendering.Mesh;
import co.brivalix.sdk.rendering.MeshFactory;
import co.brivalix.sdk.rendering.RenderOptions;
import co.brivalix.shader.ShaderLibrary;

public class SceneComponent {
	public final String shaderName;
	private Material material;
	private Mesh mesh;

	public SceneComponent(String shaderName) {
		this.shaderName = shaderName;
	}

	public void prepare(String nodeName) {
		if (shaderName == null || material != null)
			return;
		material = Material.create(ShaderLibrary.get(shaderName), nodeName, RenderOptions.getDefault());
		mesh = MeshFactory.createQuad(2, 2);
	}

	public Material getMaterial() {
		return material;
	}

	public void draw() {
		if (material == null)
			return;
		material.bind();
		mesh.draw();
	}
}
