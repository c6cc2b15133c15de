/*
 * Static slots that every drawing class reads instead of receiving references. Each slot is null
 * until it is assigned, so calling through one earlier throws NullPointerException.
 */
package core;

import com.badlogic.gdx.backends.android.BackendFiles;
import com.badlogic.gdx.backends.android.BackendGraphics;
import com.badlogic.gdx.backends.android.BackendInput;

import graphics.GlApi;

/** The running engine's parts, set by the backend when the wallpaper's app starts. */
public final class Engine {
	public static BackendGraphics graphics;
	public static BackendInput input;
	public static BackendFiles files;
	/** The same GL as graphics.getGl(). */
	public static GlApi gl;
}
