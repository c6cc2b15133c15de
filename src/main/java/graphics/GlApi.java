/*
 * Declares the OpenGL ES 2.0 calls the project makes, so all drawing goes through the Engine.gl
 * instance rather than GLES20's static methods, and any implementation, such as a recording one,
 * can receive the calls. The calls group into fixed-function state, shader and program management
 * with uniforms, client-side vertex arrays with drawing, and textures.
 */
package graphics;

import java.nio.Buffer;
import java.nio.IntBuffer;

/** The OpenGL ES 2.0 calls this project makes, with the signatures of android.opengl.GLES20. */
public interface GlApi {
	void glClearColor(float red, float green, float blue, float alpha);
	void glClear(int mask);
	void glClearDepthf(float depth);
	void glEnable(int cap);
	void glDisable(int cap);
	void glDepthFunc(int func);
	void glDepthMask(boolean flag);
	void glFrontFace(int mode);
	void glBlendFunc(int sfactor, int dfactor);
	void glGetIntegerv(int pname, IntBuffer params);

	int glCreateShader(int type);
	void glShaderSource(int shader, String source);
	void glCompileShader(int shader);
	void glDeleteShader(int shader);
	/**
	 * As with the other array-and-offset calls, the result is written at params[offset]; callers
	 * here pass a one-element array with offset 0.
	 */
	void glGetShaderiv(int shader, int pname, int[] params, int offset);
	String glGetShaderInfoLog(int shader);
	int glCreateProgram();
	void glAttachShader(int program, int shader);
	void glLinkProgram(int program);
	void glDeleteProgram(int program);
	void glGetProgramiv(int program, int pname, int[] params, int offset);
	String glGetProgramInfoLog(int program);
	void glUseProgram(int program);
	int glGetUniformLocation(int program, String name);
	/**
	 * Both lookups return -1 when the linked program has no active variable of that name.
	 */
	int glGetAttribLocation(int program, String name);
	void glUniform1i(int location, int x);
	void glUniform1f(int location, float x);
	void glUniform3f(int location, float x, float y, float z);
	void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset);
	/**
	 * count matrices are read from value starting at offset, column-major when transpose is false.
	 */
	void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset);

	void glEnableVertexAttribArray(int index);
	void glDisableVertexAttribArray(int index);
	/**
	 * Data is read from the buffer's current position and stride is in bytes, so VertexMesh moves
	 * the buffer to each attribute's float offset before calling.
	 */
	void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr);
	void glDrawArrays(int mode, int first, int count);

	void glGenTextures(int n, int[] textures, int offset);
	void glDeleteTextures(int n, int[] textures, int offset);
	void glActiveTexture(int texture);
	void glBindTexture(int target, int texture);
	void glTexParameteri(int target, int pname, int param);
	void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format,
			int type, Buffer pixels);
}
