/*
 * Compiles and links a GL program at construction, throwing IllegalStateException with GL's log
 * when either shader fails to compile or the program fails to link. Uniform and attribute
 * locations are looked up by name on first use and cached per shader, and misses are cached as -1.
 * The uniform setters act on whichever program is current, so begin must come before them and
 * before any draw. All calls need Engine.gl and the current GL context.
 */
package shader;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Matrix4;

import core.Engine;
import graphics.GlApi;
import math.NormalMatrix3;

import java.util.HashMap;

/** A linked vertex and fragment shader program, with its uniforms set by name. */
public final class GlShader {
	/** When true, setting a uniform that the program lacks throws; when false, it is ignored. */
	public static boolean pedantic = true;

	private final int program;
	private final HashMap<String, Integer> uniforms = new HashMap<String, Integer>();
	private final HashMap<String, Integer> attributes = new HashMap<String, Integer>();

	public GlShader(String vertexSource, String fragmentSource) {
		GlApi gl = Engine.gl;
		program = gl.glCreateProgram();
		int vertexShader = compile(gl, GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = compile(gl, GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		gl.glAttachShader(program, vertexShader);
		gl.glAttachShader(program, fragmentShader);
		gl.glLinkProgram(program);
		// Flagged for deletion: they stay attached, and GL frees them with the program in dispose.
		gl.glDeleteShader(vertexShader);
		gl.glDeleteShader(fragmentShader);
		int[] status = new int[1];
		gl.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// The link is checked after the shaders are flagged, and a failure throws with the
		// program's info log as the message.
		if (status[0] == 0) throw new IllegalStateException(gl.glGetProgramInfoLog(program));
	}

	private static int compile(GlApi gl, int type, String source) {
		int shader = gl.glCreateShader(type);
		gl.glShaderSource(shader, source);
		gl.glCompileShader(shader);
		int[] status = new int[1];
		gl.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) throw new IllegalStateException(gl.glGetShaderInfoLog(shader));
		return shader;
	}

	public void begin() {
		Engine.gl.glUseProgram(program);
	}

	public static void end() {
		// end needs no instance because it binds program 0, leaving no program current.
		Engine.gl.glUseProgram(0);
	}

	public void dispose() {
		Engine.gl.glDeleteProgram(program);
	}

	/** The location of a vertex attribute, or -1 when the program has none of that name. */
	public int attributeLocation(String name) {
		// A missing attribute is cached as -1, so the GL query runs once per name and VertexMesh
		// skips that attribute on every draw.
		Integer location = attributes.get(name);
		if (location == null) {
			location = Engine.gl.glGetAttribLocation(program, name);
			attributes.put(name, location);
		}
		return location;
	}

	private int uniform(String name) {
		Integer location = uniforms.get(name);
		if (location == null) {
			location = Engine.gl.glGetUniformLocation(program, name);
			uniforms.put(name, location);
		}
		// The -1 is cached before this check, so with pedantic true every later set of that name
		// throws again; with pedantic false GL ignores uniform location -1.
		if (location < 0 && pedantic) throw new IllegalArgumentException("no uniform " + name + " in the program");
		return location;
	}

	/** Sets u_mvpMatrix. */
	public void setMatrix(Matrix4 matrix) {
		// With transpose false, matrix.val is uploaded column-major as libGDX stores it.
		Engine.gl.glUniformMatrix4fv(uniform("u_mvpMatrix"), 1, false, matrix.val, 0);
	}

	/** Sets u_normalMatrix. */
	public void setNormalMatrix(NormalMatrix3 matrix) {
		Engine.gl.glUniformMatrix3fv(uniform("u_normalMatrix"), 1, false, matrix.values, 0);
	}

	public void setUniformf(String name, float value) {
		Engine.gl.glUniform1f(uniform(name), value);
	}

	public void setUniform3f(String name, float x, float y, float z) {
		Engine.gl.glUniform3f(uniform(name), x, y, z);
	}

	/** Points the sampler uniform at a texture unit. */
	public void setSampler(int unit, String name) {
		// unit is the texture unit index, as passed to GlTexture.bind, not a GL_TEXTURE constant.
		Engine.gl.glUniform1i(uniform(name), unit);
	}
}
