// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a named node of a scene and its
// component.
package co.brivalix.sdk.render;

public class SceneNode {
	public final String name;
	public SceneComponent component;

	public SceneNode(String name, SceneComponent component) {
		this.name = name;
		this.component = component;
	}
}
