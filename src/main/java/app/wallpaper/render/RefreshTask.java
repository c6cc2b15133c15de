/*
 * Timer task that calls Engine.graphics.requestRendering each time it runs.
 */
package app.wallpaper.render;

import core.Engine;

import java.util.TimerTask;

final class RefreshTask extends TimerTask{ @Override public void run() {Engine.graphics.requestRendering();}}
