/*
 * Tests three rules through the shared preferences and a running Host. Choosing a load slot
 * overwrites the live settings from a saved theme string of 19, 21 or 23 fields. The battery code
 * sets the renderer's static frame time. The accelerometer source fields are paired with the
 * sample buffers according to the display rotation and orientation.
 */
package app.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.view.Surface;

import app.wallpaper.render.WallpaperRenderer;
import com.bradavex.planetspacklivewallpaper.Host;

import core.Engine;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import static org.robolectric.Shadows.shadowOf;

/** The rules the wallpaper's features rest on. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRulesTest {
	/**
	 * Joins, in a fixed order, the settings that the longer theme strings add, so each load can be
	 * compared as one string.
	 */
	static String loaded(SharedPreferences prefs) {
		return prefs.getString("animLRSpeed_pref", "") + " " + prefs.getString("element_pref", "") + " "
				+ prefs.getString("rings_pref", "") + " " + prefs.getString("sun_pref", "") + " " + prefs.getBoolean("sunBox_pref", true);
	}

	@Test
	public void themesLoadFrom19Or21Or23Fields() {
		new Host(480, 800);
		SharedPreferences prefs = Host.prefs();
		// save1 has 19 fields, save2 21 and save3 23. In save3 the tail 0,1,2,4,0 becomes
		// animLRSpeed 0, element 1, rings 2, sun 4 and sunBox false. A shorter string sets the
		// missing ones to 0 and true, overwriting the element 1 and sun 4 set here.
		prefs.edit().putString("save1", "1,1,1,1,1,1,1,3,1,2,0,2,2,2,2,0,1,1,4").putString("element_pref", "1")
				.putString("save2", "1,1,1,1,1,1,1,3,1,2,0,2,2,2,2,0,1,1,2,1,3").putString("sun_pref", "4")
				.putString("save3", "1,1,1,1,1,1,1,3,1,2,0,2,2,2,2,0,1,1,0,1,2,4,0").commit();
		prefs.edit().putString("timerLoad_pref", "1").commit();
		assertEquals("4 0 0 0 true", loaded(prefs));
		prefs.edit().putString("timerLoad_pref", "2").commit();
		assertEquals("2 1 3 0 true", loaded(prefs));
		prefs.edit().putString("timerLoad_pref", "3").commit();
		assertEquals("0 1 2 4 false", loaded(prefs));
		prefs.edit().putString("timerLoad_pref", "4").commit(); // never saved: the slot's default
		assertEquals("3 0 0 0 true", loaded(prefs));
	}

	@Test
	public void batteryCodesPickTheFrameRate() throws Exception {
		new Host(480, 800);
		// frameTime is a private static field, read by reflection with a null target.
		Field frameTime = WallpaperRenderer.class.getDeclaredField("frameTime");
		frameTime.setAccessible(true);
		// Codes 40, 30 and 25 give 30, 40 and 50 fps, so the frame time for 25 is 1/50 = 0.02 s.
		// The other codes tried (1, 7 and empty) all give 60 fps.
		String[] codes = { "40", "30", "25", "1", "7", "" };
		float[] fps = { 30, 40, 50, 60, 60, 60 };
		for (int i = 0; i < codes.length; i++) {
			Host.prefs().edit().putString("battery_pref", codes[i]).commit();
			assertEquals("code " + codes[i], 1f / fps[i], frameTime.getFloat(null), 1e-6);
		}
	}

	@Test
	public void theSampleBuffersPairWithTheDisplay() {
		Host host = new Host(480, 800);
		// The scene is reached as the engine's input processor. assertSame checks which buffer
		// each source field refers to, not what it holds.
		PlanetWallpaper scene = (PlanetWallpaper) Engine.input.processor;
		assertSame(scene.accelYBuf, scene.accelXSrc); // natural portrait, upright
		// Each case sets the rotation and orientation qualifiers before resize, and the pairing is
		// checked after that surface change.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		RuntimeEnvironment.setQualifiers("+land");
		host.resize(800, 480);
		assertSame(scene.accelXBuf, scene.accelXSrc); // natural portrait, turned
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		host.resize(800, 480);
		assertSame(scene.accelXBuf, scene.accelXSrc); // natural landscape, upright
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		RuntimeEnvironment.setQualifiers("+port");
		host.resize(480, 800);
		assertSame(scene.accelYBuf, scene.accelXSrc); // natural landscape, turned
		assertSame(scene.accelXBuf, scene.accelYSrc);
	}
}
