// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a component that binds the
// scene's state to the scene (the root's component in a scene file).
package co.brivalix.sdk.render.scene;

import co.brivalix.sdk.render.SceneComponent;

public class SceneStateBinder extends SceneComponent {
	public SceneState state;

	public SceneStateBinder() {
		super(null);
	}

	public void bindState(SceneState state) {
		this.state = state;
	}
}
