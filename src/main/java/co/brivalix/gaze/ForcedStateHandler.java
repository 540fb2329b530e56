package co.brivalix.gaze;

import co.brivalix.resources.EventListener;

/**
 * SetGazeCursorForcedState: args[0] true shows the cursor and blocks it from hiding; false lifts
 * the block, so the cursor hides again by the usual rules.
 */
class ForcedStateHandler implements EventListener
{
	private final GazeCursor cursor;

	ForcedStateHandler(GazeCursor cursor)
	{
		this.cursor = cursor;
	}

	@Override
	public void onEvent(Object[] args)
	{
		// args[0] must be a Boolean; null or another type throws.
		boolean forced = (Boolean) args[0];
		if (forced)
			cursor.showCursor();
		// Lifting the block does not hide the cursor; it only lets it hide again.
		cursor.blocked = forced;
	}

	@Override
	public boolean isOneShot()
	{
		return false;
	}
}
