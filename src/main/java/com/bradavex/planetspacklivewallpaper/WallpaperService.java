/*
 * A service that, once created, passes initialize a WallpaperRenderer over the private settings
 * preference file, and gives every host that asks a new LiveWallpaperEngine built over this
 * service.
 */
package com.bradavex.planetspacklivewallpaper;

import com.badlogic.gdx.backends.android.BackendService;

import app.wallpaper.render.WallpaperRenderer;

/** The live wallpaper: a WallpaperRenderer over the settings that WallpaperSettings writes. */
public final class WallpaperService extends BackendService {
	@Override
	public void onCreate() {
		super.onCreate();
		initialize(new WallpaperRenderer(getSharedPreferences("com.bradavex.planetspacklivewallpaper.settings", MODE_PRIVATE)));
	}

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine(this);
	}
}
