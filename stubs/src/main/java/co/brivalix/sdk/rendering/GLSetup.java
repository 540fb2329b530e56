// Stand-in for the renderer of the Brivalix SDK (not part of this repository): prepares GL state on the calling
// thread before the SDK reads the GL version. There is no GL context here, so it has nothing to set.
package co.brivalix.sdk.rendering;

public class GLSetup {
	public static void initialize() {
	}
}
