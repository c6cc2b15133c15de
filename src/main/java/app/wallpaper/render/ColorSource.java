/*
 * Declares a single method, getColors, that supplies the wallpaper's WallpaperColors.
 */
package app.wallpaper.render;

import android.app.WallpaperColors;

public abstract interface ColorSource
{
  public abstract WallpaperColors getColors();
}
