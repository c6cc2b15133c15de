/*
 * Collects billboards between flushes and draws each one with its own six-vertex draw call, its
 * own blend factors, its texture on unit 0 and the shared shader. Sorting by decreasing squared
 * distance from the camera draws far billboards first, so nearer blended quads cover them. flush
 * never calls begin, so the strategy's shader must already be current.
 */
package sprite;

import android.opengl.GLES20;

import app.planet.PlanetRenderable;
import core.Engine;
import graphics.VertexAttr;
import graphics.VertexMesh;
import math.Vec3;

import java.util.ArrayList;
import java.util.Comparator;

/** Queues billboards and draws them, farthest from the camera first, through the strategy's shader. */
public final class BillboardBatch {
	private final PlanetRenderable strategy;
	private final ArrayList<Billboard> queue = new ArrayList<Billboard>();
	private final VertexMesh quad = new VertexMesh(6,
			new VertexAttr[] { new VertexAttr(1, 3, "a_position"), new VertexAttr(16, 2, "a_texCoord0") });
	private final float[] vertices = new float[30];

	public BillboardBatch(PlanetRenderable strategy) {
		this.strategy = strategy;
	}

	public void add(Billboard billboard) {
		queue.add(billboard);
	}

	public void flush() {
		final Vec3 eye = strategy.camera.position;
		// Negating the key gives descending order; squared distance orders the same as distance
		// without a square root.
		queue.sort(Comparator.comparingDouble((Billboard b) -> -distance2(b, eye)));
		// Blending stays enabled after flush returns.
		Engine.gl.glEnable(GLES20.GL_BLEND);
		for (Billboard billboard : queue) {
			Engine.gl.glBlendFunc(billboard.srcBlend, billboard.dstBlend);
			billboard.textureRef.getTexture().bind(0);
			billboard.write(vertices);
			quad.setVertices(vertices);
			quad.render(strategy.shader, GLES20.GL_TRIANGLES);
		}
		// The queue empties on every flush, so billboards must be added again each frame.
		queue.clear();
	}

	private static float distance2(Billboard b, Vec3 eye) {
		float dx = b.position.x - eye.x, dy = b.position.y - eye.y, dz = b.position.z - eye.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public void dispose() {
		quad.dispose();
	}
}
