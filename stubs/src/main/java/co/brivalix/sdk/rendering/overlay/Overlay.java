// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a screen-space layer drawn over
// the scene. It adds itself to its scene's overlays; the scene updates each overlay every frame and
// renders the visible ones after the scene's nodes.
package co.brivalix.sdk.rendering.overlay;

import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.rendering.Mesh;
import co.brivalix.sdk.rendering.MeshFactory;

public abstract class Overlay {
	protected final Scene scene;
	public PixelRect bounds;
	public boolean visible;

	public Overlay(Scene scene) {
		this.scene = scene;
		scene.getOverlays().add(this);
	}

	/**
	 * A unit quad; the overlay's shader places it by the bounds.
	 */
	public Mesh createQuad() {
		return MeshFactory.createQuad(1, 1);
	}

	public abstract void update(float timeDelta);

	public abstract void render();
}
