/*
 * A mutable 3D vector in which every operation except dot overwrites this vector and returns it.
 * Calls can therefore be chained, but the earlier value is lost, so callers copy with setFrom
 * first when they need to keep it.
 */
package math;

import com.badlogic.gdx.math.Matrix4;

/** A 3D vector whose operations change it in place. */
public final class Vec3 {
	/**
	 * UP is shared and mutable, so an in-place operation on it changes it for every user.
	 */
	public static final Vec3 UP = new Vec3(0.0f, 1.0f, 0.0f);

	public float x;
	public float y;
	public float z;

	public Vec3() {
	}

	public Vec3(float x, float y, float z) {
		set(x, y, z);
	}

	public Vec3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vec3 setFrom(Vec3 v) {
		return set(v.x, v.y, v.z);
	}

	public Vec3 sub(float x, float y, float z) {
		return set(this.x - x, this.y - y, this.z - z);
	}

	public float dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/** Scales to unit length; a zero vector stays zero. */
	public Vec3 normalize() {
		float length = (float) Math.sqrt(dot(this));
		return length == 0.0f ? this : scale(1.0f / length);
	}

	/** this = this × v */
	public Vec3 cross(Vec3 v) {
		// All three components are computed from the old values before set writes them, so the
		// result is correct in place; (1,0,0) × (0,1,0) gives (0,0,1).
		return set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public Vec3 scale(float s) {
		return set(x * s, y * s, z * s);
	}

	/** Transforms this as a point (w = 1) by the column-major matrix. */
	public Vec3 mul(Matrix4 matrix) {
		float[] m = matrix.val;
		// Only the first three rows are applied and nothing is divided by w, so projective
		// matrices give undivided coordinates.
		return set(m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13],
				m[2] * x + m[6] * y + m[10] * z + m[14]);
	}
}
