/*
 * A quad with a given width and height and its own blend factors, oriented by lookAt and written
 * for BillboardBatch as the six corners of two triangles. lookAt measures from the current
 * position, so it must follow the final setPosition. write uses the axes the last lookAt left, or
 * world x and y if lookAt was never called. The texture is reached through a TextureRef, so the
 * billboard draws whatever texture the ref holds when the batch flushes.
 */
package sprite;

import android.opengl.GLES20;

import math.Vec3;
import texture.TextureRef;

/** A textured quad with its own blending, turned toward a point. */
public final class Billboard {
	/** The quad's six corners: side offsets in half sizes, then texture coordinates. */
	private static final float[][] CORNERS = { { -1, -1, 0, 1 }, { 1, -1, 1, 1 }, { 1, 1, 1, 0 }, { -1, -1, 0, 1 }, { 1, 1, 1, 0 }, { -1, 1, 0, 0 } };

	final float width;
	final float height;
	final TextureRef textureRef;
	int srcBlend = GLES20.GL_SRC_ALPHA;
	int dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
	final Vec3 position = new Vec3();
	final Vec3 right = new Vec3(1.0f, 0.0f, 0.0f);
	final Vec3 upward = new Vec3(0.0f, 1.0f, 0.0f);
	private final Vec3 normal = new Vec3();

	private Billboard(float width, float height, TextureRef textureRef) {
		this.width = width;
		this.height = height;
		this.textureRef = textureRef;
	}

	public static Billboard create(float width, float height, TextureRef textureRef) {
		return new Billboard(width, height, textureRef);
	}

	public void setBlending(int src, int dst) {
		srcBlend = src;
		dstBlend = dst;
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	/** Turns the quad's face toward target, its top toward up. */
	public void lookAt(Vec3 target, Vec3 up) {
		// The normal points from the billboard to the target. If target equals position it stays
		// zero, and right and upward then collapse to zero too.
		normal.setFrom(target).sub(position.x, position.y, position.z).normalize();
		// right = up × normal and upward = normal × right keep the axes perpendicular; an up
		// parallel to the normal makes right zero.
		right.setFrom(up).cross(normal).normalize();
		upward.setFrom(normal).cross(right);
	}

	public TextureRef getTextureRef() {
		return textureRef;
	}

	/** Writes the quad as two triangles of position and texture coordinates, 30 floats. */
	void write(float[] out) {
		for (int i = 0; i < 6; i++) {
			// Offsets are ±half the size along right and upward: a 2×4 billboard at the origin
			// with the default axes has its first corner at (−1, −2, 0) with texture coordinates
			// (0, 1).
			float sx = CORNERS[i][0] * width / 2.0f;
			float sy = CORNERS[i][1] * height / 2.0f;
			// Each corner takes five floats, three of position then two of texture coordinates,
			// matching the attributes BillboardBatch declares, so out needs at least 30 elements.
			out[i * 5] = position.x + right.x * sx + upward.x * sy;
			out[i * 5 + 1] = position.y + right.y * sx + upward.y * sy;
			out[i * 5 + 2] = position.z + right.z * sx + upward.z * sy;
			out[i * 5 + 3] = CORNERS[i][2];
			out[i * 5 + 4] = CORNERS[i][3];
		}
	}
}
