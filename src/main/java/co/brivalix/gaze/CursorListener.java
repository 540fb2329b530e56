/*
 * Trigger listener that GazeCursor registers for navigationEnter. Any trigger value selects the
 * target the cursor is on, and nothing happens when there is no target.
 */
package co.brivalix.gaze;

import co.brivalix.triggers.TriggerListener;

class CursorListener implements TriggerListener
{
	final GazeCursor cursor;
	CursorListener(GazeCursor curs)
	{
		this.cursor = curs;
	}
	@Override
	public void onTrigger(int trigger)
	{
		if (this.cursor.currentTarget != null)
			this.cursor.currentTarget.onSelect();
	}
}
