// Stand-in for the renderer of the Brivalix SDK (not part of this repository): a sprite animation whose frames
// are the images String.format(format, prefix, index), shown frameTime seconds each.
package co.brivalix.sdk.rendering;

public class AnimatedTexture extends Texture {
	private final String format;
	private final String prefix;
	private final boolean loop;
	private float frameTime = 1 / 30f;
	private float scale = 1.0f;
	private float rotation;

	public AnimatedTexture(String format, String prefix, boolean loop) {
		super(String.format(format, prefix, 0));
		this.format = format;
		this.prefix = prefix;
		this.loop = loop;
	}

	public AnimatedTexture withFrameTime(float seconds) {
		frameTime = seconds;
		return this;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Degrees the sprite is turned by when drawn.
	 */
	public void setRotation(float degrees) {
		rotation = degrees;
	}
}
