package co.brivalix.gaze;

import co.brivalix.resources.FrameTask;

/**
 * Turns the reticle sprite back to 0 degrees at ReticleFadeIn's speed.
 */
class ReticleFadeOut implements FrameTask
{
	private final GazeCursor cursor;

	ReticleFadeOut(GazeCursor cursor)
	{
		this.cursor = cursor;
	}

	@Override
	public boolean update(float timeDelta)
	{
		// Same speed as the turn in, so a full turn back also takes a quarter second.
		cursor.spin = Math.max(0.0f, cursor.spin - timeDelta * ReticleFadeIn.SPEED);
		return cursor.spin <= 0.0f;
	}
}
