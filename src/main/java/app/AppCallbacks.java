/*
 * Eight argument-free lifecycle callbacks, covering showing, hiding, surface loss, backgrounding,
 * disposal and recreation.
 */
package app;

/** Further lifecycle callbacks without arguments. */
public interface AppCallbacks {
	void onShowEmpty();

	void onHideEmpty();

	void onPauseEmpty();

	void onSurfaceLost();

	void onBackground();

	void onDispose();

	void onDestroyEmpty();

	void onRecreate();
}
