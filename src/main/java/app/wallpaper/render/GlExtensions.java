package app.wallpaper.render;

import com.badlogic.gdx.utils.BufferUtils;

import core.Engine;

import java.nio.IntBuffer;
import java.util.HashSet;

public final class GlExtensions {

	private static HashSet<Integer> extensions = new HashSet<Integer>();
	
	static {
		// 34466 = GL_NUM_COMPRESSED_TEXTURE_FORMATS, 34467 = GL_COMPRESSED_TEXTURE_FORMATS
		final IntBuffer extStringNum = BufferUtils.newIntBuffer(16);			
		Engine.gl.glGetIntegerv(34466, extStringNum);
		int extStringNum2 = extStringNum.get(0);	 
		// The buffer holds at least 16 ints, so it has room even when the reported count is
		// smaller.
		IntBuffer ib = BufferUtils.newIntBuffer(Math.max(extStringNum2, 16));
		Engine.gl.glGetIntegerv(34467, ib);
		for (int i = 0; i < extStringNum2; i++) {
			extensions.add(ib.get());
		}	 
	}

	/**
	 * Only major version 0 is checked against the queried format set; every other version reports
	 * true.
	 */
	public static boolean supportsExtension(int majorVersion, int glExt) {
		if (majorVersion == 0) return extensions.contains(glExt);
		else return true;
	 }
	
}
