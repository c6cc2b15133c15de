package com.badlogic.gdx.backends.android;

import android.content.Context;

import app.AppListener;
import core.Engine;

/** Stand-in for the engine backend's running app: its listener and the parts core.Engine hands out. */
public final class BackendApp {
	private final AppListener listener;
	public final BackendGraphics graphics;
	public final BackendInput input;
	public final BackendFiles files;

	BackendApp(Context context, AppListener listener) {
		this.listener = listener;
		graphics = new BackendGraphics(context, listener);
		input = new BackendInput(context);
		files = new BackendFiles(context.getAssets());
		Engine.graphics = graphics;
		Engine.input = input;
		Engine.files = files;
		Engine.gl = graphics.getGl();
	}

	/** The app's listener. */
	public AppListener getListener() {
		return listener;
	}
}
