package co.brivalix.gaze;

import math.Vector4;

/**
 * Something on a gaze surface that the cursor can rest on and select.
 */
public interface GazeTarget
{
	/**
	 * Runs when the target under the cursor is selected.
	 */
	void onSelect();

	void onGazeEnter();

	void onGazeExit();

	void onGazeUpdate(float timeDelta);

	/**
	 * The cursor's colour while it is on this target.
	 */
	Vector4 getColor();
}
