/*
 * An abstract scene whose subclasses supply lifecycle, per-frame render, viewport, touch, gesture
 * and key callbacks. Because it implements SharedPreferences.OnSharedPreferenceChangeListener,
 * every subclass must also implement onSharedPreferenceChanged, which is the hook through which
 * preference changes reach the scene.
 */
package app.wallpaper.render;

import android.content.SharedPreferences;

/** A wallpaper scene, driven by WallpaperRenderer and steered by its preferences. */
public abstract class AppAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
	public abstract void create();

	public abstract void render();

	public abstract void dispose();

	public abstract void pause();

	public abstract void onResume();

	public abstract void onHide();

	public abstract void onViewportChanged(int width, int height);

	/** Re-rolls the options chosen at random, once their interval has passed. */
	public abstract void updateRandomSettings();

	public abstract void onTouchDown(int x, int y, int pointer, int button);

	public abstract void onDrag(int x, int y, int pointer);

	public abstract void onTap();

	public abstract void onLongPress();

	public abstract void onPinch();

	public abstract void onScroll();

	public abstract void onKeyDown();

	public abstract void onKeyUp();
}
