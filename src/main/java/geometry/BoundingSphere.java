/*
 * A centre and radius. The centre Vec3 is held by reference, not copied, so changing it moves the
 * sphere.
 */
package geometry;

import math.Vec3;

public final class BoundingSphere {
	public final Vec3 center;
	public final float radius;

	public BoundingSphere(Vec3 center, float radius) {
		this.center = center;
		this.radius = radius;
	}
}
