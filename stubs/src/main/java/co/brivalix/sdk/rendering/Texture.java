// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a texture, known by name.
// Nothing is uploaded: there is no GL here.
package co.brivalix.sdk.rendering;

public class Texture {
	public final String name;

	public Texture(String name) {
		this.name = name;
	}
}
