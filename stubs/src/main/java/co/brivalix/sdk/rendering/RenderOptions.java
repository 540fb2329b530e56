// Stand-in for the renderer of the Brivalix SDK (not part of this repository): how a material is drawn
// (blending, depth test); only the default exists here.
package co.brivalix.sdk.rendering;

public class RenderOptions {
	private static final RenderOptions DEFAULT = new RenderOptions();

	public static RenderOptions getDefault() {
		return DEFAULT;
	}
}
