/*
 * Drives the wallpaper the way a live-wallpaper host would. Each instance creates the service and
 * engine, then gives the engine a holder of the given size, creates its surface, sizes it and
 * shows it, in that order. frames pumps the Robolectric main looper so that render requests run.
 * The static helpers read the settings store and the recording GL that Engine.gl refers to.
 */
package com.bradavex.planetspacklivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.RecordingGl;

import core.Engine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the wallpaper as a live-wallpaper host does: service, engine, a surface, shown. */
public final class Host {
	public final WallpaperService service = Robolectric.setupService(WallpaperService.class);
	public final LiveWallpaperEngine engine = (LiveWallpaperEngine) service.onCreateEngine();

	public static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. Tests write this store before or after building a Host to steer
		// the wallpaper.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.bradavex.planetspacklivewallpaper.settings", 0);
	}

	public Host(int width, int height) {
		WallpaperExample.Holder holder = new WallpaperExample.Holder(width, height);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		resize(width, height);
		engine.onVisibilityChanged(true);
	}

	public void resize(int width, int height) {
		engine.onSurfaceChanged(new WallpaperExample.Holder(width, height), PixelFormat.RGBA_8888, width, height);
	}

	/** Runs n frames, 100 ms apart. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Each frame is one render request followed by 100 ms of simulated time on the main
			// looper, so time-based easing advances by the same step every frame.
			Engine.graphics.requestRendering();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public void touch(int action, int x, int y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	public static RecordingGl gl() {
		return (RecordingGl) Engine.gl;
	}

	/** The programs the last frame drew with, in order. */
	public static List<String> programs() {
		List<String> programs = new ArrayList<String>();
		for (String line : gl().lastFrame()) {
			// glUseProgram(0) unbinds and is skipped. substring(13) drops the 13-character
			// "glUseProgram(" prefix, and the end index drops the closing ")".
			if (line.startsWith("glUseProgram(") && !line.equals("glUseProgram(0)")) programs.add(line.substring(13, line.length() - 1));
		}
		return programs;
	}

	/** The last call of the last frame that starts with prefix, or null. */
	public static String last(String prefix) {
		String found = null;
		// The loop keeps overwriting found, so the latest match wins.
		for (String line : gl().lastFrame()) if (line.startsWith(prefix)) found = line;
		return found;
	}
}
