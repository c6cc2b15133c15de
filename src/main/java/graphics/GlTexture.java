/*
 * Creates a GL texture from decoded image data and uploads every mip level at construction. Each
 * level's size is the base size shifted right by the level number, but never below 1; for example,
 * a 256×64 image gives level 7 as 2×1 and level 8 as 1×1. bind, setFilter and setWrap each rebind
 * the texture before acting, so callers need no prior binding. All calls need Engine.gl set and a
 * current GL context.
 */
package graphics;

import android.opengl.GLES20;

import core.Engine;
import render.ImageData;

/** A 2D texture holding every level of its ImageData. */
public final class GlTexture {
	/** setFilter codes: 0 nearest, 1 nearest mipmap nearest, 2 linear, 3 linear mipmap linear. */
	public static final int[] FILTERS = { GLES20.GL_NEAREST, GLES20.GL_NEAREST_MIPMAP_NEAREST, GLES20.GL_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR };
	/** setWrap codes: 0 and 1 mirrored repeat, 2 clamp to edge, 3 repeat. */
	public static final int[] WRAPS = { GLES20.GL_MIRRORED_REPEAT, GLES20.GL_MIRRORED_REPEAT, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_REPEAT };

	private final int handle;
	private final ImageData data;

	public GlTexture(ImageData data) {
		this.data = data;
		GlApi gl = Engine.gl;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		handle = ids[0];
		gl.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
		for (int level = 0; level < data.levels.length; level++) {
			gl.glTexImage2D(GLES20.GL_TEXTURE_2D, level, data.internalFormat, Math.max(1, data.width >> level),
					Math.max(1, data.height >> level), 0, data.format, data.type, data.levels[level]);
		}
	}

	public void bind(int unit) {
		// unit counts from 0 and is added to GL_TEXTURE0, so bind(2) selects GL_TEXTURE2, and that
		// unit stays active afterwards.
		Engine.gl.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		Engine.gl.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
	}

	public void setFilter(int min, int mag) {
		Engine.gl.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
		// min and mag are indexes into FILTERS, not GL constants, so a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		Engine.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, FILTERS[min]);
		Engine.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, FILTERS[mag]);
	}

	public void setWrap(int s, int t) {
		Engine.gl.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
		Engine.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, WRAPS[s]);
		Engine.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, WRAPS[t]);
	}

	public ImageData getData() {
		return data;
	}

	public void dispose() {
		Engine.gl.glDeleteTextures(1, new int[] { handle }, 0);
	}
}
