/*
 * Keeps interleaved float vertices in a native-order direct buffer sized for a fixed maximum. It
 * draws them by pointing each attribute the shader declares at that attribute's offset within the
 * shared stride. setVertices replaces the contents, and render draws them until they are replaced
 * again.
 */
package graphics;

import android.opengl.GLES20;

import core.Engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import shader.GlShader;

/** Interleaved vertices in client memory, drawn with glDrawArrays. */
public final class VertexMesh {
	private final VertexAttr[] attributes;
	private final int vertexSize;
	private FloatBuffer vertices;

	public VertexMesh(int maxVertices, VertexAttr[] attributes) {
		this.attributes = attributes;
		int size = 0;
		for (VertexAttr attribute : attributes) size += attribute.count;
		vertexSize = size;
		// Four bytes per float: 6 vertices of 5 floats allocate 120 bytes.
		vertices = ByteBuffer.allocateDirect(maxVertices * size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setVertices(float[] values) {
		vertices.clear();
		// More values than the capacity throws BufferOverflowException; flip sets the limit to the
		// count written, which render reads.
		vertices.put(values);
		vertices.flip();
	}

	/** Binds each attribute the shader has, then draws every whole vertex held. */
	public void render(GlShader shader, int primitive) {
		GlApi gl = Engine.gl;
		int offset = 0;
		int count = vertices.limit();
		for (VertexAttr attribute : attributes) {
			int location = shader.attributeLocation(attribute.alias);
			if (location >= 0) {
				// Offsets are in floats here but the stride is in bytes for GL: with 3 position
				// floats and 2 texture floats the stride is 20 bytes and texture data starts at
				// float 3.
				vertices.position(offset);
				gl.glEnableVertexAttribArray(location);
				gl.glVertexAttribPointer(location, attribute.count, GLES20.GL_FLOAT, false, vertexSize * 4, vertices);
			}
			offset += attribute.count;
		}
		vertices.position(0);
		// Trailing partial vertices are dropped: a limit of 30 with vertexSize 5 draws 6 vertices.
		gl.glDrawArrays(primitive, 0, count / vertexSize);
		// The arrays are disabled again so a later draw with another layout does not read them.
		for (VertexAttr attribute : attributes) {
			int location = shader.attributeLocation(attribute.alias);
			if (location >= 0) gl.glDisableVertexAttribArray(location);
		}
	}

	public void dispose() {
		vertices = null;
	}
}
