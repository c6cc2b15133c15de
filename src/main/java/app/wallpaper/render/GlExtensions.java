/*
 * Queries the compressed texture formats the GL context reports once, when the class loads, and
 * stores their codes in a set. supportsExtension looks a code up in that set only when
 * majorVersion is 0 and returns true for any other version.
 */
package app.wallpaper.render;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.BufferUtils;

import core.Engine;

import java.nio.IntBuffer;
import java.util.HashSet;

public final class GlExtensions {

	private static HashSet<Integer> extensions = new HashSet<Integer>();
	
	static {
		final IntBuffer countBuffer = BufferUtils.newIntBuffer(16);			
		Engine.gl.glGetIntegerv(GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, countBuffer);
		int formatCount = countBuffer.get(0);	 
		IntBuffer formats = BufferUtils.newIntBuffer(Math.max(formatCount, 16));
		Engine.gl.glGetIntegerv(GLES20.GL_COMPRESSED_TEXTURE_FORMATS, formats);
		for (int i = 0; i < formatCount; i++) {
			// get() is relative, so each pass reads the next reported format code.
			extensions.add(formats.get());
		}	 
	}

	public static boolean supportsExtension(int majorVersion, int glExt) {
		if (majorVersion == 0) return extensions.contains(glExt);
		else return true;
	 }
	
}
