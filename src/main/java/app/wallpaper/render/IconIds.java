/*
 * Holds two public one-element int arrays as shared constants.
 */
package app.wallpaper.render;

public final class IconIds
{
  public static final int[] iconSetA = { 2130837517 };
  public static final int[] iconSetB = { 2130837506 };
}
