package co.brivalix.vast.extensions;

import co.brivalix.vast.extension.CreativeExtension;

/**
 * Marks an ad whose view is payable once its media has played to the end; playback sets it.
 */
public class CompletionExtension extends CreativeExtension {
	public static final String TYPE_NAME = "Completion";

	/**
	 * Volatile, so a value set on one thread is seen by readers on any other thread.
	 */
	private volatile boolean completed = false;

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}
}
