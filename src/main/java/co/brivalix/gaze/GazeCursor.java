/*
 * Draws a gaze cursor and reticle in front of the camera and routes gaze to targets on the scene's
 * gaze surfaces. Each update first hit-tests every active surface, sending enter, update and exit
 * calls to targets and starting cursor and reticle fades; it then hides the cursor once the head
 * has stayed still for HIDE_DELAY seconds. Fades run as frame tasks on the ad unit, and each show
 * or hide call removes the previous fade before adding its own. render uses alpha, spin and the
 * last hit distance to place and scale the quad.
 */
package co.brivalix.gaze;

import co.brivalix.ads.AdUnit;
import co.brivalix.resources.EventType;
import co.brivalix.resources.FrameTask;
import co.brivalix.sdk.rendering.AnimatedTexture;
import co.brivalix.sdk.rendering.Camera;
import co.brivalix.sdk.rendering.Material;
import co.brivalix.sdk.rendering.Mesh;
import co.brivalix.sdk.rendering.MeshFactory;
import co.brivalix.sdk.rendering.RenderMatrices;
import co.brivalix.sdk.rendering.RenderOptions;
import co.brivalix.sdk.render.Scene;
import co.brivalix.shader.ExtraShaders;
import co.brivalix.shader.ShaderLibrary;
import co.brivalix.sdk.rendering.uniforms.FloatUniform;
import co.brivalix.sdk.rendering.uniforms.Vector4Uniform;

import math.Matrix4;
import math.Vector2;
import math.Vector3;
import math.Vector4;

public class GazeCursor
{
	private static final float HIDE_DELAY = 3.5f;
	private static final float CURSOR_DEPTH = 0.1f;
	private static final float MIN_DISTANCE = 0.5f;

	enum CursorState
	{
		Static,
		FadingIn,
		FadingOut
	}

	private static final float EPSILON = 0.0001f;

	/**
	 * Distance from the camera to the cursor, taken from the last surface hit; it is kept
	 * unchanged when nothing is hit.
	 */
	private float distance = 2.0f;
	private Vector4 cursorColor;

	private Mesh mesh;

	private Material material;

	private FloatUniform alphaUniform;
	private Vector4Uniform colorUniform;

	private AnimatedTexture reticleSprite;
	CursorState reticleState;
	private boolean hitThisFrame;
	boolean blocked;

	FrameTask cursorFade;
	FrameTask reticleFade;
	GazeTarget currentTarget = null;

	private boolean hovering = false;
	private float hideTimer = HIDE_DELAY;

	/**
	 * Running average of head movement per frame; a value near zero means the view direction is
	 * steady.
	 */
	private float smoothedGaze = 0.0f;

	/**
	 * 0=not visible 1=fully visible.
	 */
	float alpha = 1.0f;

	/**
	 * rotation applied to the reticle sprite
	 */
	float spin = 0.0f;

	float baseScale = 0.5f;

	private AdUnit adUnit;

	CursorState cursorState;
	private Vector3 lastGazeDir = new Vector3(1,0,0);

	public GazeCursor(AdUnit ad)
	{
		adUnit = ad;
		cursorColor = new Vector4(0.85f, 0.9f, 0.95f, 1);
		mesh = MeshFactory.createQuad(0.1f, 0.1f);
		material = Material.create(ShaderLibrary.get(ExtraShaders.gazeCursor), "Cursor", RenderOptions.getDefault());
		alphaUniform = (FloatUniform) material.getUniform("u_alpha");
		colorUniform = (Vector4Uniform) material.getUniform("u_color");
		reticleSprite = new AnimatedTexture("%s%03d.png", "Reticle/reticle", false);

		reticleSprite = reticleSprite.withFrameTime(1 / 60f);
		baseScale = reticleSprite.getScale();
		material.getTextureUniform("u_tex").texture = reticleSprite;
		reticleState = CursorState.Static;
		cursorState = CursorState.Static;
		ad.getLoader().addListener(new CursorListener(this), "navigationEnter");
		
		this.adUnit.events.addListener(EventType.SetGazeCursorForcedState, new ForcedStateHandler(this));
	}

	/**
	 * The cursorState guard means calling this every frame does not restart a fade-in that is
	 * already running.
	 */
	final void showCursor()
	{

		if (cursorState != CursorState.FadingIn)
		{
			cursorState = CursorState.FadingIn;
			if (cursorFade != null)
				adUnit.getFrameTasks().remove(cursorFade);

			cursorFade = new CursorFadeIn(this);

			adUnit.getFrameTasks().add(cursorFade);
		}
	}

	private void updateGaze(Scene scene, float timeDelta)
	{
		this.hitThisFrame = false;
		for (GazeSurface surface : scene.getGazeSurfaces())
		{

			if (!surface.isActive())
				continue;

			// Surfaces are tested in scene order; when several are hit, the last one hit decides
			// the distance and the final currentTarget.
			Vector2 point = surface.getPlane().intersect(scene.camera);
			if (point == null)
				continue;
			if (!hovering)
			{
				hovering = true;
				showCursor();
			}

			// The distance is pulled 0.15 in toward the camera and clamped to MIN_DISTANCE: a hit
			// 0.6 away gives 0.45, which is raised to 0.5.
			distance = Vector3.length(Vector3.subtract(surface.getPlane().getHitPoint(scene.camera), scene.camera.position));

			distance -= 0.15f;

			if (distance < MIN_DISTANCE)
				distance = MIN_DISTANCE;

			// Update the hit.
			point.y = 1.0f - point.y;
			// With y already flipped, plane coordinates in 0..1 map to -1..1: (0.25, 0.25) becomes
			// (0.25, 0.75), then (0.5, 1.5), then (-0.5, 0.5).
			point = point.scale(2.0f);
			point.x -= 1.0f;
			point.y -= 1.0f;
			surface.onGaze(point, timeDelta);

			hitThisFrame = true;

			GazeTarget target = surface.getTargetAt(point);
			if (target != null)
			{
				// When the target changes, the old target exits before the new one enters; a first
				// target only enters. The cursor and reticle are shown in both cases.
				if (currentTarget != null && currentTarget != target)
				{
					currentTarget.onGazeExit();
					target.onGazeEnter();
					showCursor();
					showReticle();
					currentTarget = target;
				} else if (currentTarget != target)
				{
					target.onGazeEnter();
					showCursor();
					showReticle();
					currentTarget = target;
				}

				target.onGazeUpdate(timeDelta);
			} else
			{
				if (currentTarget != null)
				{
					currentTarget.onGazeExit();
					hideReticle();
					currentTarget = null;
				}
			}

		}

		// No surface was hit this frame: hovering ends, the reticle is hidden, hideCursor is
		// requested and any current target exits.
		if (!hitThisFrame)
		{
			if (hovering)
			{
				hovering = false;
				hideReticle();
			}

			hideCursor();
			if (currentTarget != null)
			{
				currentTarget.onGazeExit();
				currentTarget = null;
			}

		}
	}

	final void hideCursor()
	{

		// No fade-out starts while blocked or while a target is under the gaze.
		if (cursorState != CursorState.FadingOut && !blocked)
		{
			if (currentTarget != null)
				return;
			cursorState = CursorState.FadingOut;
			if (cursorFade != null)
				adUnit.getFrameTasks().remove(cursorFade);

			cursorFade = new CursorFadeOut(this);

			adUnit.getFrameTasks().add(cursorFade);
		}
	}

	private void showReticle()
	{
		if (reticleState != CursorState.FadingIn)
		{
			reticleState = CursorState.FadingIn;
			if (reticleFade != null)
				adUnit.getFrameTasks().remove(reticleFade);

			reticleFade = new ReticleFadeIn(this);

			adUnit.getFrameTasks().add(reticleFade);
		}
	}

	final void hideReticle()
	{
		if (reticleState != CursorState.FadingOut)
		{
			reticleState = CursorState.FadingOut;
			if (reticleFade != null)
				adUnit.getFrameTasks().remove(reticleFade);

			reticleFade = new ReticleFadeOut(this);
			adUnit.getFrameTasks().add(reticleFade);
		}
	}

	public void update(float dt, Scene scene)
	{
		// Gaze is updated first so that hitThisFrame below reflects this frame.
		updateGaze(scene, dt);
		
		Vector3 gaze = scene.camera.getForward();

		// Half the new movement (1 minus the dot of this and the last forward vector) is blended
		// with half the old value. For unit vectors a still head adds 0, so a value of 0.01 halves
		// to below EPSILON in 7 frames, after which hideTimer counts down 3.5 seconds.
		smoothedGaze = 0.5f * (1 - Vector3.dot(gaze, lastGazeDir)) + 0.5f  * smoothedGaze;

		if (smoothedGaze < EPSILON)
		{
			hideTimer -= dt;
			if (hideTimer <= 0)
				hideCursor();
		} else
		{
			// The timer resets only on movement while a surface is hit; movement off every surface
			// leaves it unchanged.
			if (this.hitThisFrame)
			{
				showCursor();
				hideTimer = HIDE_DELAY;
			}
		}
		this.lastGazeDir = gaze;
	}

	public void render(Camera camera)
	{
		if (this.alpha <= 0)
			return;

		// On a target the cursor takes the target's colour; otherwise it uses cursorColor.
		if (currentTarget == null)
			colorUniform.set(cursorColor);
		else
		{
			colorUniform.set(currentTarget.getColor());
		}

		alphaUniform.value = this.alpha;
		reticleSprite.setRotation(spin);
		// The inverse view matrix is the camera's world transform. The quad is placed distance
		// units along its forward direction from the camera position and keeps its rotation, so it
		// faces the viewer.
		Matrix4 transform = Matrix4.inverse(RenderMatrices.view);
		Vector3 pos = Vector3.add(Vector3.transform(Vector3.forward(),transform).scale(distance),camera.position);
		transform = Matrix4.fromRotationTranslation(transform.getRotation(), pos);
		// The scale follows distance and alpha: at distance 2 and alpha 1 it is 1, and a fading
		// cursor shrinks as it fades.
		float scale = (distance / 2.0f) * alpha;
		transform.scale(new Vector3(scale, scale, scale));
		Matrix4 modelViewProjection = Matrix4.multiply(RenderMatrices.viewProjection, transform);
		this.material.setModelMatrix(modelViewProjection);
		mesh.draw();
	}
}
