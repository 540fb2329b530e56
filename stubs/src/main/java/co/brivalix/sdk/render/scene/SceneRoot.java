// Stand-in for the renderer of the Brivalix SDK (not part of this repository): the root component of a scene,
// holding the scene's controlling component and its state.
package co.brivalix.sdk.render.scene;

import co.brivalix.sdk.render.SceneComponent;

public class SceneRoot extends SceneComponent {
	private final SceneComponent component;
	public SceneState state;

	public SceneRoot(SceneComponent component) {
		super(null);
		this.component = component;
	}

	public SceneComponent getComponent() {
		return component;
	}
}
