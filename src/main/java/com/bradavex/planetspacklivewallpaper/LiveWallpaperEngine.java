/*
 * Wallpaper engine that reports colours to the system. onComputeColors takes them from the app's
 * listener, read as a ColorSource, or from R.drawable.black when there is no listener. On API 27
 * and above, onCreate calls notifyColorsChanged so the system asks for them again.
 */
package com.bradavex.planetspacklivewallpaper;

import android.annotation.SuppressLint;
import android.app.WallpaperColors;
import android.os.Build;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidWallpaperEngine;

import app.AppListener;
import app.wallpaper.render.ColorSource;

public final class LiveWallpaperEngine extends AndroidWallpaperEngine {
	final WallpaperService service;
	
	public LiveWallpaperEngine(WallpaperService service) {
		super(service);
		this.service = service;
	}
	
	@SuppressLint("NewApi")
	@Override
	public WallpaperColors onComputeColors () {
		WallpaperColors fallback = WallpaperColors.fromDrawable(service.getDrawable(R.drawable.black));
		AppListener listener = service.app != null ? service.app.getListener() : null;
		// The listener must implement ColorSource, as WallpaperRenderer does, or the cast throws;
		// its getColors returns null below API 27.
		if (listener != null) return ((ColorSource)listener).getColors();
		else return fallback;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		if (Build.VERSION.SDK_INT >= 27)  notifyColorsChanged();
	}
}
