package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.AppListener;
import graphics.GlApi;

/**
 * Stand-in for the engine backend's graphics: the surface size, the screen's ppi, the frame time,
 * the GL (a recording stand-in, there is no GPU here) and frames run on the main thread.
 */
public final class BackendGraphics {
	private final RecordingGl gl = new RecordingGl();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AppListener listener;
	private final float ppi;
	int width;
	int height;
	private long lastFrame = SystemClock.elapsedRealtimeNanos();
	private float delta;
	/**
	 * Starts off, so no frame runs until setContinuousRendering(true) or requestRendering, while
	 * libGDX's Android graphics renders continuously by default.
	 */
	private boolean continuous;

	BackendGraphics(Context context, AppListener listener) {
		this.listener = listener;
		ppi = context.getResources().getDisplayMetrics().xdpi;
	}

	/** Surface width in pixels. */
	public int getWidth() {
		return width;
	}

	/** Surface height in pixels. */
	public int getHeight() {
		return height;
	}

	/** Pixels per inch. */
	public float getPpiX() {
		return ppi;
	}

	/** Seconds from the start of the last frame to the start of this one. */
	public float getDeltaTime() {
		return delta;
	}

	public GlApi getGl() {
		return gl;
	}

	/** When on, each frame asks for the next; when off, frames come from requestRendering. */
	public void setContinuousRendering(boolean continuous) {
		this.continuous = continuous;
		if (continuous) requestRendering();
	}

	/** Runs one frame on the main thread; any thread may ask. */
	public void requestRendering() {
		// Frames are posted to the main looper here, while libGDX draws on its GLSurfaceView's
		// render thread.
		handler.post(this::drawFrame);
	}

	private void drawFrame() {
		long now = SystemClock.elapsedRealtimeNanos();
		delta = (now - lastFrame) / 1e9f;
		lastFrame = now;
		listener.onDrawFrame();
		if (continuous) requestRendering();
	}
}
