// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a clear colour.
package co.brivalix.sdk.render;

public class GLState {
	public final float r;
	public final float g;
	public final float b;
	public final float a;

	public GLState(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
