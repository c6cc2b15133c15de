/*
 * Drives the wallpaper service through one live-wallpaper host lifecycle under Robolectric and
 * prints the recorded GL calls of the last frame twice. The engine's callbacks are called in host
 * order: create, surface created, surface changed to 480×800, visible, a touch-down and moves,
 * hidden, destroyed. Frames only advance while runFrames idles the main looper, so every wait
 * between callbacks goes through it. Engine.gl is cast to RecordingGl, which throws
 * ClassCastException unless the backend installed one.
 */
package com.bradavex.planetspacklivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.RecordingGl;

import core.Engine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper as a live-wallpaper host would, in Robolectric: binds the service, creates
 * its engine, gives it a 480×800 surface, shows it, lets frames run, touches and drags, hides and
 * destroys it, and prints what the last frame drew before and after the drag.
 * Run: mvn test -Dtest=WallpaperExample
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {
	/** The host's surface: only its size matters here. */
	public static final class Holder implements SurfaceHolder {
		final Rect frame;
		public Holder(int width, int height) { frame = new Rect(0, 0, width, height); }
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Canvas lockCanvas() { return null; }
		public Canvas lockCanvas(Rect dirty) { return null; }
		public void unlockCanvasAndPost(Canvas canvas) {}
		public Rect getSurfaceFrame() { return frame; }
		public Surface getSurface() { return null; }
	}

	/** Lets the refresh timer's frames run on the main thread for the given time. */
	public static void runFrames(long millis) throws InterruptedException {
		// Each step sleeps 20 ms of real time and advances the main looper's clock by 20 ms,
		// running whatever became due. 6000 ms makes 300 steps, and any positive value under 20
		// still makes one step.
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static void printLastFrame(String title) {
		System.out.println("---- last frame " + title + " ----");
		for (String line : ((RecordingGl) Engine.gl).lastFrame()) System.out.println(line);
	}

	@Test
	public void run() throws Exception {
		WallpaperService service = Robolectric.setupService(WallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		Holder holder = new Holder(480, 800);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		runFrames(6000); // the view eases in over about five seconds
		printLastFrame("before the drag");
		// The down lands at the centre of the 480×800 surface. The moves then run at y 420 from x
		// 250 to 400 in steps of 10, which makes sixteen moves with one 20 ms step after each.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
		for (int x = 250; x <= 400; x += 10) {
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 420, 0));
			runFrames(20);
		}
		runFrames(1000);
		printLastFrame("after the drag");
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		System.out.println("frames drawn: " + ((RecordingGl) Engine.gl).frames);
	}
}
