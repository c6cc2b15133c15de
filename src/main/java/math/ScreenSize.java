/*
 * Two mutable pixel values with no behaviour; both start at 0.
 */
package math;

/** A point or size on the screen, in pixels. */
public final class ScreenSize {
	public float x;
	public float y;
}
