package co.brivalix.gaze;

import co.brivalix.resources.FrameTask;

/**
 * Raises the cursor's alpha to 1 over FADE_TIME seconds from wherever it is.
 */
class CursorFadeIn implements FrameTask
{
	static final float FADE_TIME = 0.25f;
	private final GazeCursor cursor;

	CursorFadeIn(GazeCursor cursor)
	{
		this.cursor = cursor;
	}

	@Override
	public boolean update(float timeDelta)
	{
		// Clamped at 1; from 0 at 60 fps (delta 1/60) the fade takes 15 frames.
		cursor.alpha = Math.min(1.0f, cursor.alpha + timeDelta / FADE_TIME);
		return cursor.alpha >= 1.0f;
	}
}
