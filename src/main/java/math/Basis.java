/*
 * A row-major 3×3 matrix whose set and transpose change it in place and return it for chaining.
 */
package math;

/** A 3×3 matrix, stored row by row. */
public final class Basis {
	public final float[] values = new float[9];

	/** A diagonal matrix with the given value on the diagonal. */
	public Basis(float diagonal) {
		// Off-diagonal entries stay 0 from array initialisation, so Basis(1) is the identity.
		values[0] = values[4] = values[8] = diagonal;
	}

	/** Sets the nine values, row by row. */
	public Basis set(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21,
			float m22) {
		float[] v = values;
		v[0] = m00; v[1] = m01; v[2] = m02;
		v[3] = m10; v[4] = m11; v[5] = m12;
		v[6] = m20; v[7] = m21; v[8] = m22;
		return this;
	}

	public Basis transpose() {
		float[] v = values;
		// All nine arguments are read before set writes any of them, so the in-place swap needs no
		// temporary copy.
		return set(v[0], v[3], v[6], v[1], v[4], v[7], v[2], v[5], v[8]);
	}
}
