package com.badlogic.gdx.math;

import math.Basis;
import math.Vec3;

/**
 * Stand-in for the math library's 4×4 matrix, as this project calls it (that build can't be had).
 * The values live in {@link #val}, column by column, and every operation changes that array in place.
 */
public final class Matrix4 {
	public final float[] val = new float[16];

	public Matrix4() {
		val[0] = val[5] = val[10] = val[15] = 1.0f;
	}

	/** Copies the values of m. */
	public Matrix4 set(Matrix4 m) {
		System.arraycopy(m.val, 0, val, 0, 16);
		return this;
	}

	/** Sets this to a rotation by deg degrees about axis. */
	public Matrix4 setToRotation(Vec3 axis, float deg) {
		return rotation(axis.x, axis.y, axis.z, deg);
	}

	/** Sets this to a rotation by deg degrees about the axis (0, y, z). */
	public Matrix4 setToRotationYZ(float y, float z, float deg) {
		return rotation(0.0f, y, z, deg);
	}

	/** this = this × basis, the basis taken as the upper 3×3 of a matrix with no translation. */
	public Matrix4 mul(Basis basis) {
		float[] m = new float[16];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				m[col * 4 + row] = basis.values[row * 3 + col];
			}
		}
		m[15] = 1.0f;
		mul(val, m);
		return this;
	}

	/** a = a × b */
	public static void mul(float[] a, float[] b) {
		float[] r = new float[16];
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0.0f;
				for (int k = 0; k < 4; k++) {
					sum += a[k * 4 + row] * b[col * 4 + k];
				}
				r[col * 4 + row] = sum;
			}
		}
		System.arraycopy(r, 0, a, 0, 16);
	}

	/** Inverts m in place by Gauss-Jordan elimination; a singular m is left as it is and gives false. */
	public static boolean inv(float[] m) {
		double[][] w = new double[4][8];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				w[row][col] = m[col * 4 + row];
			}
			w[row][4 + row] = 1.0;
		}
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int row = col + 1; row < 4; row++) {
				if (Math.abs(w[row][col]) > Math.abs(w[pivot][col])) pivot = row;
			}
			// Any pivot under 1e-12 is rejected, so nearly singular matrices fail here, while
			// libGDX's inv fails only on an exactly zero determinant.
			if (Math.abs(w[pivot][col]) < 1e-12) return false;
			double[] swap = w[col];
			w[col] = w[pivot];
			w[pivot] = swap;
			double scale = w[col][col];
			for (int k = 0; k < 8; k++) w[col][k] /= scale;
			for (int row = 0; row < 4; row++) {
				double factor = w[row][col];
				if (row == col || factor == 0.0) continue;
				for (int k = 0; k < 8; k++) w[row][k] -= factor * w[col][k];
			}
		}
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				m[col * 4 + row] = (float) w[row][4 + col];
			}
		}
		return true;
	}

	private Matrix4 rotation(float x, float y, float z, float deg) {
		// A zero-length axis divides by zero and fills val with NaN, where libGDX sets the
		// identity.
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		x /= length;
		y /= length;
		z /= length;
		float c = (float) Math.cos(Math.toRadians(deg));
		float s = (float) Math.sin(Math.toRadians(deg));
		float t = 1.0f - c;
		float[] m = val;
		m[0] = t * x * x + c;     m[4] = t * x * y - s * z; m[8] = t * x * z + s * y;  m[12] = 0.0f;
		m[1] = t * x * y + s * z; m[5] = t * y * y + c;     m[9] = t * y * z - s * x;  m[13] = 0.0f;
		m[2] = t * x * z - s * y; m[6] = t * y * z + s * x; m[10] = t * z * z + c;     m[14] = 0.0f;
		m[3] = 0.0f;              m[7] = 0.0f;              m[11] = 0.0f;              m[15] = 1.0f;
		return this;
	}
}
