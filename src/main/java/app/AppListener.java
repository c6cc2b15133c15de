/*
 * The callbacks by which a backend drives an app through creation, resizing, per-frame drawing,
 * pausing and disposal.
 */
package app;

/** What the engine's backend calls as the wallpaper lives: see the backend's engine for when. */
public interface AppListener {
	void create();

	void onResize(int width, int height);

	void onDrawFrame();

	void pause();

	void resume();

	void dispose();
}
