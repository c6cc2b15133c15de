/*
 * updateMatrices rebuilds the view matrix and the projection-times-view matrix from the public
 * fields, always aiming at the origin. updateFrustum then snapshots the combined matrix for point
 * tests. Field changes reach combined only through updateMatrices, and reach the frustum only
 * through updateFrustum called after that. The vectors used while building are reused fields, so
 * an update allocates nothing.
 */
package graphics;

import com.badlogic.gdx.math.Matrix4;

import math.Vec3;

import java.util.Arrays;

/** A perspective camera that looks from its position toward the world origin. */
public final class SceneCamera {
	public final Vec3 position = new Vec3();
	public final Vec3 up = new Vec3(0.0f, 1.0f, 0.0f);
	public final Matrix4 view = new Matrix4();
	public final Matrix4 combined = new Matrix4();
	public final Frustum frustum = new Frustum();
	/** Vertical field of view in degrees; a negative one turns the picture upside down and mirrors it. */
	public float fieldOfView;
	public float near = 1.0f;
	public float far = 100.0f;
	public float viewportWidth;
	public float viewportHeight;
	private final Vec3 forward = new Vec3();
	private final Vec3 side = new Vec3();
	private final Vec3 upward = new Vec3();

	public SceneCamera(float fieldOfView, float viewportWidth, float viewportHeight) {
		this.fieldOfView = fieldOfView;
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
	}

	/** view = look-at from position toward the origin with up; combined = perspective × view. */
	public void updateMatrices() {
		// forward points from position toward the origin. At the origin it stays zero, and on the
		// up axis the side vector comes out zero, so the view matrix has no usable axes.
		forward.setFrom(position).scale(-1.0f).normalize();
		side.setFrom(forward).cross(up).normalize();
		upward.setFrom(side).cross(forward);
		float[] v = view.val;
		// The rows are the side, up and backward axes, with translations that move position to the
		// view origin; in the column-major array, entries 12 to 14 hold the translation.
		v[0] = side.x; v[4] = side.y; v[8] = side.z; v[12] = -side.dot(position);
		v[1] = upward.x; v[5] = upward.y; v[9] = upward.z; v[13] = -upward.dot(position);
		v[2] = -forward.x; v[6] = -forward.y; v[10] = -forward.z; v[14] = forward.dot(position);
		v[3] = 0.0f; v[7] = 0.0f; v[11] = 0.0f; v[15] = 1.0f;

		// f is the cotangent of half the field of view. At 90° f is 1, so a 480×800 viewport gives
		// p[0] = 800/480 ≈ 1.67.
		float f = (float) (1.0 / Math.tan(Math.toRadians(fieldOfView) / 2.0));
		float[] p = combined.val;
		Arrays.fill(p, 0.0f);
		p[0] = f * viewportHeight / viewportWidth;
		p[5] = f;
		// With near 1 and far 100, p[10] = 101/−99 ≈ −1.02 and p[14] = 200/−99 ≈ −2.02.
		p[10] = (far + near) / (near - far);
		p[11] = -1.0f;
		p[14] = 2.0f * far * near / (near - far);
		// libGDX's Matrix4.mul(p, v) stores p × v back into p, so combined ends as projection ×
		// view.
		Matrix4.mul(p, v);
	}

	/** Takes the view volume from combined as it is now. */
	public void updateFrustum() {
		// The matrix is copied, so the frustum keeps it until the next updateFrustum even when
		// combined changes.
		System.arraycopy(combined.val, 0, frustum.clip, 0, 16);
	}

	public static final class Frustum {
		final float[] clip = new float[16];

		/** Whether the point lies inside the view volume of the last updateFrustum. */
		public boolean contains(Vec3 p) {
			float[] m = clip;
			float x = m[0] * p.x + m[4] * p.y + m[8] * p.z + m[12];
			float y = m[1] * p.x + m[5] * p.y + m[9] * p.z + m[13];
			float z = m[2] * p.x + m[6] * p.y + m[10] * p.z + m[14];
			float w = m[3] * p.x + m[7] * p.y + m[11] * p.z + m[15];
			// A point passes only when each clip coordinate lies within ±w. Behind the camera w is
			// negative, so no such point passes.
			return Math.abs(x) <= w && Math.abs(y) <= w && Math.abs(z) <= w;
		}
	}
}
