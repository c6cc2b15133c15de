/*
 * Checks the geometry the scene relies on without drawing anything: the random helpers' ranges,
 * the ray–sphere test behind hiding the sun, camera frustum containment (including a negative
 * field of view), and the rotation axes. It runs under Robolectric because PlanetWallpaper is
 * built from Host.prefs().
 */
package app.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Matrix4;
import com.bradavex.planetspacklivewallpaper.Host;

import geometry.BoundingSphere;
import geometry.ViewRay;
import graphics.SceneCamera;
import math.RandomUtil;
import math.Vec3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneMathTest {
	@Test
	public void randomIntIncludesItsBound() {
		// Size 13 leaves room to catch 12, one past the bound. Over 5000 draws, randomInt(11) must
		// produce every value 0..11 and never 12.
		boolean[] seen = new boolean[13];
		for (int i = 0; i < 5000; i++) seen[RandomUtil.randomInt(11)] = true;
		for (int planet = 0; planet <= 11; planet++) assertTrue("planet " + planet, seen[planet]);
		assertFalse(seen[12]);
		float f = RandomUtil.randomFloat();
		assertTrue(f >= 0.0f && f < 1.0f);
	}

	@Test
	public void sunIsHiddenOnlyWhenTheRayMeetsThePlanet() {
		PlanetWallpaper scene = new PlanetWallpaper(Host.prefs());
		// Every origin below lies outside this 14.33-radius sphere (20, about 27.4 and about 33.3
		// units from the centre), so a hit depends on the direction alone. The last case reuses
		// the first origin but points it away.
		BoundingSphere planet = new BoundingSphere(new Vec3(-8.2f, 2.4f, 4f), 14.33f);
		// the worked case: 20 units from the centre, aimed at it
		assertTrue(scene.rayHitsSphere(new ViewRay(new Vec3(-8.2f, 2.4f, 24f), new Vec3(0, 0, -5)), planet));
		// camera position 2 looking toward the sun passes beside the planet
		assertFalse(scene.rayHitsSphere(new ViewRay(new Vec3(0, 0, 30), new Vec3(25, 20, -70)), planet));
		// from the far side of the planet the sun is behind it
		assertTrue(scene.rayHitsSphere(new ViewRay(new Vec3(-20, -6, 34), new Vec3(25, 20, -70)), planet));
		// outside and facing away
		assertFalse(scene.rayHitsSphere(new ViewRay(new Vec3(-8.2f, 2.4f, 24f), new Vec3(0, 0, 1)), planet));
	}

	@Test
	public void frustumHoldsWhatTheCameraSees() {
		// This is a 67° field of view on a 480×800 viewport. After every change the test calls
		// updateMatrices before updateFrustum.
		SceneCamera camera = new SceneCamera(67, 480, 800);
		camera.position.set(0, 0, 30);
		camera.near = 0.1f;
		camera.far = 1000;
		camera.updateMatrices();
		camera.updateFrustum();
		assertTrue(camera.frustum.contains(new Vec3(25, 20, -70)));
		assertTrue(camera.frustum.contains(new Vec3(0, 0, -60)));
		assertFalse(camera.frustum.contains(new Vec3(0, 0, 40))); // behind
		assertFalse(camera.frustum.contains(new Vec3(40, 0, 0))); // beside, the view is narrow
		assertFalse(camera.frustum.contains(new Vec3(0, 0, -2000))); // beyond far
		camera.fieldOfView = -67; // mirrored: the same volume
		camera.updateMatrices();
		camera.updateFrustum();
		assertTrue(camera.frustum.contains(new Vec3(25, 20, -70)));
		assertFalse(camera.frustum.contains(new Vec3(40, 0, 0)));
	}

	@Test
	public void rotationsTurnAboutTheAxesTheSceneUses() {
		Matrix4 m = new Matrix4();
		// All three turns follow the right-hand rule for +90°: x goes to −z about Y, x goes to +y
		// about Z, and +z goes to −y about X.
		Vec3 v = new Vec3(1, 0, 0).mul(m.setToRotationYZ(1, 0, 90)); // planet spin: about Y
		assertVec(0, 0, -1, v);
		v.set(1, 0, 0).mul(m.setToRotationYZ(0, 1, 90)); // storm swirl: about Z
		assertVec(0, 1, 0, v);
		v.set(0, 0, 30).mul(m.setToRotation(new Vec3(1, 0, 0), 90)); // camera tilt: about X
		assertVec(0, -30, 0, v);
	}

	/**
	 * Each component is compared within 1e-4, because sin and cos of 90° leave tiny residues.
	 */
	static void assertVec(float x, float y, float z, Vec3 v) {
		assertEquals(x, v.x, 1e-4);
		assertEquals(y, v.y, 1e-4);
		assertEquals(z, v.z, 1e-4);
	}
}
