/*
 * One shared curve; apply(0.5) gives 0.5, apply(0.25) gives 0.15625, and inputs are not clamped.
 */
package math;

/** Easing curves over [0, 1]. */
public final class SmoothStep {
	/** t²(3 − 2t): starts and ends with zero slope. */
	public static final SmoothStep DEFAULT = new SmoothStep();

	public float apply(float t) {
		return t * t * (3.0f - 2.0f * t);
	}
}
