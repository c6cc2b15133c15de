/*
 * A mutable holder for one GlTexture: setTexture changes what every billboard sharing this ref
 * draws at its next flush.
 */
package texture;

import graphics.GlTexture;

/** A texture slot that can be pointed at another texture later. */
public final class TextureRef {
	private GlTexture texture;

	public TextureRef(GlTexture texture) {
		this.texture = texture;
	}

	public GlTexture getTexture() {
		return texture;
	}

	public void setTexture(GlTexture texture) {
		this.texture = texture;
	}
}
