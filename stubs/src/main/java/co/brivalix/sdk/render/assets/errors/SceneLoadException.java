// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a scene file that cannot be
// loaded.
package co.brivalix.sdk.render.assets.errors;

import co.brivalix.errorhandling.SDKException;

public class SceneLoadException extends SDKException {
	public SceneLoadException(String message) {
		super(message);
	}

	public SceneLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
