package co.brivalix.gaze;

import co.brivalix.resources.FrameTask;

/**
 * Lowers the cursor's alpha to 0 over FADE_TIME seconds from wherever it is.
 */
class CursorFadeOut implements FrameTask
{
	static final float FADE_TIME = 0.5f;
	private final GazeCursor cursor;

	CursorFadeOut(GazeCursor cursor)
	{
		this.cursor = cursor;
	}

	@Override
	public boolean update(float timeDelta)
	{
		// Half the speed of the fade in: from 1 at 60 fps it takes 30 frames.
		cursor.alpha = Math.max(0.0f, cursor.alpha - timeDelta / FADE_TIME);
		return cursor.alpha <= 0.0f;
	}
}
