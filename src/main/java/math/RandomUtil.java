/*
 * Static helpers over one shared Random.
 */
package math;

import java.util.Random;

public final class RandomUtil {
	private static final Random random = new Random();

	/** A whole number from 0 to n, both included. */
	public static int randomInt(int n) {
		// n + 1 must be positive, so a negative n throws; randomInt(3) returns 0, 1, 2 or 3.
		return random.nextInt(n + 1);
	}

	/** A number in [0, 1). */
	public static float randomFloat() {
		return random.nextFloat();
	}
}
