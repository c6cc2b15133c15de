/*
 * Nine floats passed as-is to glUniformMatrix3fv with transpose false.
 */
package math;

/** The 3×3 normal matrix handed to a shader, column by column. */
public final class NormalMatrix3 {
	public float[] values = new float[9];
}
