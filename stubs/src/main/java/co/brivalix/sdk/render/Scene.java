// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a loaded scene. It keeps its
// nodes, a camera, the gaze surfaces and overlays; update() measures the time since the previous
// update with SystemClock.uptimeMillis (so Robolectric's main looper clock drives it; the first
// update gives 0) and updates the overlays; draw() takes the camera and RenderMatrices from the
// matrices it receives, then draws the nodes and the visible overlays (GL calls do nothing here).
package co.brivalix.sdk.render;

import android.opengl.GLES20;
import android.os.SystemClock;

import co.brivalix.gaze.GazeSurface;
import co.brivalix.input.AdRequestLoader;
import co.brivalix.sdk.rendering.Camera;
import co.brivalix.sdk.rendering.RenderMatrices;
import co.brivalix.sdk.rendering.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import math.Matrix4;

public class Scene {
	public List<SceneNode> nodes = new ArrayList<SceneNode>();
	public Camera camera = new Camera();
	public AdRequestLoader requestLoader;
	public GLState clearColor;
	private final List<GazeSurface> gazeSurfaces = new CopyOnWriteArrayList<GazeSurface>();
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private long lastUpdate = -1;
	private float deltaTime;

	public void addNode(SceneNode node) {
		nodes.add(node);
	}

	/**
	 * Makes the materials and meshes of all nodes.
	 */
	public void prepare() {
		for (SceneNode node : nodes)
			if (node.component != null)
				node.component.prepare(node.name);
	}

	public void update() {
		long now = SystemClock.uptimeMillis();
		deltaTime = lastUpdate < 0 ? 0f : (now - lastUpdate) / 1000f;
		lastUpdate = now;
		for (Overlay overlay : overlays)
			overlay.update(deltaTime);
	}

	/**
	 * Seconds between the last two updates.
	 */
	public float getDeltaTime() {
		return deltaTime;
	}

	public void draw(float[] view, float[] proj, int eyeIndex, boolean lastEye) {
		camera.setView(view);
		RenderMatrices.view = new Matrix4(view);
		RenderMatrices.viewProjection = Matrix4.multiply(new Matrix4(proj), RenderMatrices.view);

		if (clearColor != null) {
			GLES20.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		}
		for (SceneNode node : nodes)
			if (node.component != null)
				node.component.draw();
		for (Overlay overlay : overlays)
			if (overlay.visible)
				overlay.render();
	}

	/**
	 * The first node component of the type, or null.
	 */
	public <T> T findComponent(Class<T> type) {
		for (SceneNode node : nodes)
			if (type.isInstance(node.component))
				return type.cast(node.component);
		return null;
	}

	public List<GazeSurface> getGazeSurfaces() {
		return gazeSurfaces;
	}

	public void addGazeSurface(GazeSurface surface) {
		gazeSurfaces.add(surface);
	}

	public void removeGazeSurface(GazeSurface surface) {
		gazeSurfaces.remove(surface);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}
}
