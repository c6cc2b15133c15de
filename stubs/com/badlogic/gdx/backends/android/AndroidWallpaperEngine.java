package com.badlogic.gdx.backends.android;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.AppListener;

/**
 * Stand-in for the engine backend's wallpaper engine. It hands the host's events to the running
 * app's listener: the first sized surface to create, each surface change to onResize, shown to
 * resume, hidden to pause, destroyed to dispose, and touches to the input.
 */
public class AndroidWallpaperEngine extends WallpaperService.Engine {
	private final BackendService service;
	private boolean created;

	public AndroidWallpaperEngine(BackendService service) {
		service.super();
		this.service = service;
	}

	private AppListener listener() {
		return service.app.getListener();
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		service.app.graphics.width = width;
		service.app.graphics.height = height;
		if (!created) {
			created = true;
			listener().create();
		}
		listener().onResize(width, height);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) listener().resume();
		else listener().pause();
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		service.app.input.touch(event);
	}

	@Override
	public void onDestroy() {
		listener().dispose();
		super.onDestroy();
	}
}
