package com.badlogic.gdx.backends.android;

import android.service.wallpaper.WallpaperService;

import app.AppListener;

/**
 * Stand-in for the engine backend's live-wallpaper service (the engine library's Android backend
 * can't be had here). It holds the running app in {@link #app}.
 */
public abstract class BackendService extends WallpaperService {
	/** The running app, once initialize has run. */
	public BackendApp app;

	/** Starts the app that hands the wallpaper's events to listener. */
	public void initialize(AppListener listener) {
		app = new BackendApp(this, listener);
	}
}
