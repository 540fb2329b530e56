package co.brivalix.resources;

/**
 * Work spread over frames: AdUnit.update calls update with the frame's delta time in seconds
 * and drops the task once it returns true.
 */
public interface FrameTask {
	/**
	 * Return true when done; returning false runs the task again next frame.
	 */
	boolean update(float timeDelta);
}
