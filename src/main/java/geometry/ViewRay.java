/*
 * Both vectors are copies, so callers may reuse their own. A zero direction stays zero instead of
 * becoming unit length.
 */
package geometry;

import math.Vec3;

/** A ray from a copied origin along a unit direction. */
public final class ViewRay {
	public final Vec3 origin = new Vec3();
	public final Vec3 direction = new Vec3();

	public ViewRay(Vec3 origin, Vec3 direction) {
		this.origin.setFrom(origin);
		this.direction.setFrom(direction).normalize();
	}
}
