// Stand-in for the renderer of the Brivalix SDK (not part of this repository): the running state a scene's
// animations read (here: the frames it has been updated for), released with the ad unit.
package co.brivalix.sdk.render.scene;

public class SceneState {
	public int frames;
	public boolean released;

	public void update() {
		frames++;
	}

	public void release() {
		released = true;
	}
}
