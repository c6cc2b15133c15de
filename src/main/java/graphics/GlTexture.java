package graphics;

import core.Engine;
import render.ImageData;

/** A 2D texture holding every level of its ImageData. */
public final class GlTexture {
	/** setFilter codes: 0 nearest, 1 nearest mipmap nearest, 2 linear, 3 linear mipmap linear. */
	public static final int[] FILTERS = { 9728, 9984, 9729, 9987 };
	/** setWrap codes: 0 and 1 mirrored repeat, 2 clamp to edge, 3 repeat. */
	public static final int[] WRAPS = { 33648, 33648, 33071, 10497 };

	private final int handle;
	private final ImageData data;

	public GlTexture(ImageData data) {
		this.data = data;
		GlApi gl = Engine.gl;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		handle = ids[0];
		gl.glBindTexture(3553 /* GL_TEXTURE_2D */, handle);
		for (int level = 0; level < data.levels.length; level++) {
			gl.glTexImage2D(3553, level, data.internalFormat, Math.max(1, data.width >> level),
					Math.max(1, data.height >> level), 0, data.format, data.type, data.levels[level]);
		}
	}

	public void bind(int unit) {
		Engine.gl.glActiveTexture(33984 /* GL_TEXTURE0 */ + unit);
		Engine.gl.glBindTexture(3553, handle);
	}

	public void setFilter(int min, int mag) {
		Engine.gl.glBindTexture(3553, handle);
		Engine.gl.glTexParameteri(3553, 10241 /* GL_TEXTURE_MIN_FILTER */, FILTERS[min]);
		Engine.gl.glTexParameteri(3553, 10240 /* GL_TEXTURE_MAG_FILTER */, FILTERS[mag]);
	}

	public void setWrap(int s, int t) {
		Engine.gl.glBindTexture(3553, handle);
		Engine.gl.glTexParameteri(3553, 10242 /* GL_TEXTURE_WRAP_S */, WRAPS[s]);
		Engine.gl.glTexParameteri(3553, 10243 /* GL_TEXTURE_WRAP_T */, WRAPS[t]);
	}

	public ImageData getData() {
		return data;
	}

	public void dispose() {
		Engine.gl.glDeleteTextures(1, new int[] { handle }, 0);
	}
}
