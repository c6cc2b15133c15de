package com.badlogic.gdx.backends.android;

import android.opengl.ETC1;
import android.opengl.GLES20;

import graphics.GlApi;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the GPU and its OpenGL ES 2.0 driver (there is none here). Ids come from a counter,
 * shaders compile and programs link (named by a first line //name in a source), a program's uniforms and attributes are those its sources
 * declare, and it reports ETC1 as its one compressed texture format. It draws nothing: it keeps
 * the calls since the last glClear as text lines, so a run can show what a frame drew.
 */
public final class RecordingGl implements GlApi {
	private static final Pattern DECLARATION = Pattern.compile("\\b(uniform|attribute)\\s[\\w\\s]*?(\\w+)\\s*;");

	private static final class Program {
		String label = "unnamed";
		final StringBuilder source = new StringBuilder();
		final List<String> uniforms = new ArrayList<String>();
		final List<String> attributes = new ArrayList<String>();
	}

	private final HashMap<Integer, String> shaders = new HashMap<Integer, String>();
	private final HashMap<Integer, Program> programs = new HashMap<Integer, Program>();
	private Program current;
	private int nextId = 1;
	private List<String> calls = new ArrayList<String>();
	/** Frames begun, counted at glClear. */
	public int frames;

	/** The calls from the last glClear on. */
	public List<String> lastFrame() {
		return new ArrayList<String>(calls);
	}

	private void log(String call, Object... args) {
		StringBuilder line = new StringBuilder(call).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) line.append(", ");
			line.append(args[i] instanceof float[] ? Arrays.toString((float[]) args[i]) : args[i]);
		}
		calls.add(line.append(')').toString());
	}

	private void uniform(String call, int location, Object... values) {
		if (location < 0 || current == null) return;
		Object[] args = new Object[values.length + 1];
		args[0] = current.uniforms.get(location);
		System.arraycopy(values, 0, args, 1, values.length);
		log(call, args);
	}

	public void glClearColor(float red, float green, float blue, float alpha) { log("glClearColor", red, green, blue, alpha); }
	public void glClear(int mask) {
		calls = new ArrayList<String>();
		frames++;
		log("glClear", mask);
	}
	public void glClearDepthf(float depth) { log("glClearDepthf", depth); }
	public void glEnable(int cap) { log("glEnable", cap); }
	public void glDisable(int cap) { log("glDisable", cap); }
	public void glDepthFunc(int func) { log("glDepthFunc", func); }
	public void glDepthMask(boolean flag) { log("glDepthMask", flag); }
	public void glFrontFace(int mode) { log("glFrontFace", mode); }
	public void glBlendFunc(int sfactor, int dfactor) { log("glBlendFunc", sfactor, dfactor); }

	public void glGetIntegerv(int pname, IntBuffer params) {
		// Only these two queries are answered; any other pname leaves params untouched, where a
		// driver writes the queried value.
		if (pname == GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS) params.put(0, 1);
		if (pname == GLES20.GL_COMPRESSED_TEXTURE_FORMATS) params.put(0, ETC1.ETC1_RGB8_OES);
	}

	public int glCreateShader(int type) { return nextId++; }
	public void glShaderSource(int shader, String source) { shaders.put(shader, source); }
	/**
	 * Does nothing, so every shader counts as compiled, whatever its source holds.
	 */
	public void glCompileShader(int shader) {}
	public void glDeleteShader(int shader) { shaders.remove(shader); }
	/**
	 * Writes 1 for any pname, so the compile status always reads as success, where GL returns the
	 * queried value, such as the log length.
	 */
	public void glGetShaderiv(int shader, int pname, int[] params, int offset) { params[offset] = 1; }
	public String glGetShaderInfoLog(int shader) { return ""; }

	public int glCreateProgram() {
		programs.put(nextId, new Program());
		return nextId++;
	}

	public void glAttachShader(int program, int shader) {
		Program p = programs.get(program);
		String source = shaders.get(shader);
		if (source.startsWith("//")) p.label = source.substring(2, source.indexOf('\n')).trim();
		p.source.append(source).append('\n');
	}

	public void glLinkProgram(int program) {
		Program p = programs.get(program);
		Matcher m = DECLARATION.matcher(p.source);
		while (m.find()) {
			List<String> names = m.group(1).equals("uniform") ? p.uniforms : p.attributes;
			if (!names.contains(m.group(2))) names.add(m.group(2));
		}
	}

	public void glDeleteProgram(int program) {
		programs.remove(program);
		log("glDeleteProgram", program);
	}

	/**
	 * Writes 1 for any pname, as with shaders, so every program reads as linked.
	 */
	public void glGetProgramiv(int program, int pname, int[] params, int offset) { params[offset] = 1; }
	public String glGetProgramInfoLog(int program) { return ""; }

	public void glUseProgram(int program) {
		current = programs.get(program);
		log("glUseProgram", current == null ? "0" : current.label);
	}

	public int glGetUniformLocation(int program, String name) { return programs.get(program).uniforms.indexOf(name); }
	public int glGetAttribLocation(int program, String name) { return programs.get(program).attributes.indexOf(name); }
	public void glUniform1i(int location, int x) { uniform("glUniform1i", location, x); }
	public void glUniform1f(int location, float x) { uniform("glUniform1f", location, x); }
	public void glUniform3f(int location, float x, float y, float z) { uniform("glUniform3f", location, x, y, z); }
	public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
		uniform("glUniformMatrix3fv", location, Arrays.copyOfRange(value, offset, offset + 9));
	}
	public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		uniform("glUniformMatrix4fv", location, Arrays.copyOfRange(value, offset, offset + 16));
	}

	/**
	 * Attribute arrays are not tracked: enabling and disabling do nothing and are not logged.
	 */
	public void glEnableVertexAttribArray(int index) {}
	public void glDisableVertexAttribArray(int index) {}
	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
		log("glVertexAttribPointer", current.attributes.get(index), size, stride);
	}
	public void glDrawArrays(int mode, int first, int count) { log("glDrawArrays", mode, first, count); }

	public void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++) textures[offset + i] = nextId++;
	}
	/**
	 * Only the first of the n names is logged, and no texture name is freed or reused.
	 */
	public void glDeleteTextures(int n, int[] textures, int offset) { log("glDeleteTextures", textures[offset]); }
	public void glActiveTexture(int texture) { log("glActiveTexture", texture); }
	public void glBindTexture(int target, int texture) { log("glBindTexture", target, texture); }
	public void glTexParameteri(int target, int pname, int param) { log("glTexParameteri", target, pname, param); }
	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format,
			int type, Buffer pixels) {
		log("glTexImage2D", target, level, width, height, pixels.remaining());
	}
}
