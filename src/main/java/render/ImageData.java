/*
 * Copies the decoder's scalar fields and shares its level array. release only drops this object's
 * reference, so a GlTexture that needs the levels must be built before release.
 */
package render;

import image.ImageDecoder;

import java.nio.ByteBuffer;

/** The decoded mipmap levels of one texture, kept until release. */
public final class ImageData {
	public final int type;
	public final int format;
	public final int internalFormat;
	public final int width;
	public final int height;
	public ByteBuffer[] levels;

	public ImageData(ImageDecoder decoder) {
		type = decoder.glType;
		format = decoder.glFormat;
		internalFormat = decoder.glInternalFormat;
		width = decoder.width;
		height = decoder.height;
		levels = decoder.levels;
	}

	public void release() {
		levels = null;
	}
}
