package co.brivalix.gaze;

import co.brivalix.resources.FrameTask;

/**
 * Turns the reticle sprite up to MAX_SPIN degrees at SPEED degrees a second, marking a target under
 * the gaze.
 */
class ReticleFadeIn implements FrameTask
{
	static final float MAX_SPIN = 90.0f;
	static final float SPEED = 360.0f;
	private final GazeCursor cursor;

	ReticleFadeIn(GazeCursor cursor)
	{
		this.cursor = cursor;
	}

	@Override
	public boolean update(float timeDelta)
	{
		// At 360 degrees a second the 90 degree turn takes a quarter second, 15 frames at 60 fps.
		cursor.spin = Math.min(MAX_SPIN, cursor.spin + timeDelta * SPEED);
		return cursor.spin >= MAX_SPIN;
	}
}
