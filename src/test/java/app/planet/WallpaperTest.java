/*
 * Runs the wallpaper end to end through Host and reads the results from the recording GL's last
 * frame and from shared preferences. view() tracks the camera, since the glow pass's matrix
 * changes whenever the view turns, tilts or switches orientation. billboards() counts flare quads.
 * Every test builds a fresh Host and steps frames 100 ms apart. Easing and clamping are judged by
 * whether view() still changes from one frame to the next.
 */
package app.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.bradavex.planetspacklivewallpaper.Host;

import core.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** What the wallpaper does, each run through WallpaperService as a host drives it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/** The glow pass's matrix: the camera's combined matrix. */
	static String view() {
		return Host.last("glUniformMatrix4fv(u_mvpMatrix");
	}

	static int billboards() {
		int count = 0;
		// Mode 4 is GL_TRIANGLES. A billboard is one 6-vertex draw from offset 0, and draws with
		// other counts are not counted.
		for (String line : Host.gl().lastFrame()) if (line.equals("glDrawArrays(4, 0, 6)")) count++;
		return count;
	}

	/**
	 * Presses at the screen centre and moves dx pixels across without lifting. It then runs 80
	 * frames so the eased motion settles.
	 */
	static void drag(Host host, int dx) {
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		host.touch(MotionEvent.ACTION_MOVE, 240 + dx, 400);
		host.frames(80);
	}

	@Test
	public void frameDrawsEachPassInOrder() {
		Host host = new Host(480, 800);
		host.frames(2);
		assertEquals(Arrays.asList("planet day", "sky", "stars", "storm", "ring", "glow"), Host.programs());
		assertEquals("glUniform3f(colMul, 0.75, 0.85, 2.0)", Host.last("glUniform3f(colMul"));
		// These three changes together are expected to switch the planet program to night, replace
		// the storm pass with the element pass, and change the ring's colMul.
		Host.prefs().edit().putString("element_pref", "1").putBoolean("cloudsBox_pref", false).putString("ringColor_pref", "1").commit();
		host.frames(1);
		assertEquals(Arrays.asList("planet night", "sky", "stars", "element", "ring", "glow"), Host.programs());
		assertEquals("glUniform3f(colMul, 1.5, 0.25, 0.0)", Host.last("glUniform3f(colMul"));
		// Turning off backBox and elementBox drops the sky, stars and element passes, leaving
		// planet, ring and glow.
		Host.prefs().edit().putBoolean("backBox_pref", false).putBoolean("elementBox_pref", false).commit();
		host.frames(1);
		assertEquals(Arrays.asList("planet night", "ring", "glow"), Host.programs());
	}

	@Test
	public void aPickedTextureLoadsOnTheNextFrame() {
		Host host = new Host(480, 800);
		host.frames(1);
		// 33984 is GL_TEXTURE0, and the call right after activating it binds the planet texture,
		// so that line identifies which texture is in use.
		String before = Host.gl().lastFrame().toString();
		String planet = Host.gl().lastFrame().get(Host.gl().lastFrame().indexOf("glActiveTexture(33984)") + 1);
		// The commit alone records nothing new. After the next frame, the only difference from
		// before should be the planet binding.
		Host.prefs().edit().putString("planet_pref", "5").commit();
		assertEquals(before, Host.gl().lastFrame().toString());
		host.frames(1);
		String after = Host.gl().lastFrame().toString();
		String newPlanet = Host.gl().lastFrame().get(Host.gl().lastFrame().indexOf("glActiveTexture(33984)") + 1);
		assertNotEquals(planet, newPlanet);
		// Uniform values change between frames, so they are stripped before comparing. The lazy
		// .*? stops at the first "), " so each uniform call is removed on its own.
		assertEquals(before.replaceAll("glUniform.*?\\), ", "").replace(planet, newPlanet),
				after.replaceAll("glUniform.*?\\), ", ""));
	}

	@Test
	public void dragTurnsTheViewEasesAndClamps() {
		Host host = new Host(480, 800);
		// After 60 frames any start-up easing has finished, so one more frame must leave the view
		// unchanged.
		host.frames(60);
		String still = view();
		host.frames(1);
		assertEquals(still, view());
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		// A 400-pixel drag right starts a turn. After 80 frames the view has moved on from the
		// first moved frame and then holds still, showing it eased to a stop. A second drag the
		// same way can't move it, because the turn is clamped.
		host.touch(MotionEvent.ACTION_MOVE, 640, 400);
		host.frames(1);
		String moving = view();
		assertNotEquals(still, moving);
		host.frames(80);
		String stopped = view();
		assertNotEquals(moving, stopped);
		host.frames(1);
		assertEquals(stopped, view());
		drag(host, 400); // already at the limit
		assertEquals(stopped, view());
	}

	@Test
	public void flaresShowOnlyWhileTheSunIsSeen() {
		Host host = new Host(480, 800);
		host.frames(60);
		// Six billboards show while the sun is visible. One still draws when the sun is out of
		// view and when it is behind the planet.
		assertEquals(6, billboards());
		drag(host, -400); // the sun leaves the view
		assertEquals(1, billboards());
		drag(host, 600); // the planet comes between camera and sun
		assertEquals(1, billboards());
	}

	@Test
	public void tiltShiftsTheViewAndOffStopsListening() {
		// The accelerometer is added to the shadow sensor manager before Host is built, so it
		// exists when the wallpaper starts.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Host host = new Host(480, 800);
		host.frames(60);
		String level = view();
		assertTrue(shadowOf(sensors).hasListener(Engine.input));
		// A single reading of (3, 2, 9) followed by 10 frames moves the view. Clearing acc_pref
		// unregisters Engine.input straight away, and the next frame is back at the level view.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 3, 2, 9 }).setTimestamp(1).build());
		host.frames(10);
		assertNotEquals(level, view());
		Host.prefs().edit().putBoolean("acc_pref", false).commit();
		assertFalse(shadowOf(sensors).hasListener(Engine.input));
		host.frames(1);
		assertEquals(level, view());
	}

	@Test
	public void landscapeSwitchesCameraAndClamps() {
		Host host = new Host(480, 800);
		host.frames(60);
		drag(host, 400); // portrait limit, -18
		String portrait = view();
		// Landscape uses a different camera. Going back to portrait does not restore the portrait
		// view, but returning to landscape reproduces the landscape view exactly.
		host.resize(800, 480);
		host.frames(1);
		String landscape = view();
		assertNotEquals(portrait, landscape);
		host.resize(480, 800);
		host.frames(1);
		assertNotEquals(portrait, view()); // kept the landscape limit, -10
		host.resize(800, 480);
		host.frames(1);
		assertEquals(landscape, view());
	}

	@Test
	public void framesComeAtTheBatteryRate() throws InterruptedException {
		new Host(480, 800);
		// At 30 fps about 30 frames fit in one real second, and the 20–40 window allows for
		// scheduling jitter. Idling the main looper before and after runs any frames that were
		// posted.
		Host.prefs().edit().putString("battery_pref", "40").commit(); // 30 fps
		shadowOf(Looper.getMainLooper()).idle();
		int start = Host.gl().frames;
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		int frames = Host.gl().frames - start;
		assertTrue(frames + " frames", frames >= 20 && frames <= 40);
	}

	@Test
	public void shownAgainAfterTheIntervalRerollsRandomOptions() throws InterruptedException {
		// These are set before Host is built. Showing the wallpaper again at once leaves
		// planet_pref unset. After 1.1 s it is written with a planet from 0 to 11, while sun_pref,
		// which is not randomised, stays absent.
		Host.prefs().edit().putString("random_count_pref", "1").putBoolean("planet_rand_box_pref", true).commit();
		Host host = new Host(480, 800);
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		assertFalse(Host.prefs().contains("planet_pref"));
		Thread.sleep(1100);
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		int planet = Integer.parseInt(Host.prefs().getString("planet_pref", "-1"));
		assertTrue(planet >= 0 && planet <= 11);
		assertFalse(Host.prefs().contains("sun_pref"));
	}

	@Test
	public void aSavedThemeLoadsBack() {
		new Host(480, 800);
		Host.prefs().edit().putString("planet_pref", "7").putBoolean("cloudsBox_pref", false).putString("sun_pref", "3").commit();
		// Choosing save slot 2 stores 23 fields in save2 and then sets timerSave_pref back to -1.
		// The 8th field is the planet (7) and the 22nd is the sun (3).
		Host.prefs().edit().putString("timerSave_pref", "2").commit();
		assertEquals("-1", Host.prefs().getString("timerSave_pref", ""));
		assertEquals("1,1,1,0,1,1,1,7,2,2,0,4,2,4,2,0,1,1,3,0,0,3,1", Host.prefs().getString("save2", ""));
		Host.prefs().edit().putString("planet_pref", "1").putBoolean("cloudsBox_pref", true).putString("sun_pref", "0").commit();
		Host.prefs().edit().putString("timerLoad_pref", "2").commit();
		assertEquals("7", Host.prefs().getString("planet_pref", ""));
		assertFalse(Host.prefs().getBoolean("cloudsBox_pref", true));
		assertEquals("3", Host.prefs().getString("sun_pref", ""));
		assertEquals("-1", Host.prefs().getString("timerLoad_pref", ""));
	}

	@Test
	public void colorsComeFromTheRenderer() {
		Host host = new Host(480, 800);
		// The primary colour the engine reports must be #049DD9.
		assertEquals(Color.parseColor("#049DD9"), host.engine.onComputeColors().getPrimaryColor().toArgb());
	}

	@Test
	public void destroyingTheEngineDisposesTheScene() {
		Host host = new Host(480, 800);
		host.frames(1);
		// onDestroy records glDeleteTextures for the same texture id the planet binding used;
		// replace turns "glBindTexture(3553, N)" into "glDeleteTextures(N)". After that, requested
		// frames are not drawn, so the frame count stays where it was.
		host.engine.onDestroy();
		int frames = Host.gl().frames;
		String planet = Host.gl().lastFrame().get(Host.gl().lastFrame().indexOf("glActiveTexture(33984)") + 1);
		assertTrue(Host.gl().lastFrame().contains(planet.replace("glBindTexture(3553, ", "glDeleteTextures(")));
		host.frames(3);
		assertEquals(frames, Host.gl().frames);
	}
}
