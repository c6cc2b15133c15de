/*
 * Pairs a camera and a shader, both fixed at construction, so a billboard batch sorts by one and
 * draws through the other.
 */
package app.planet;

import graphics.SceneCamera;
import shader.GlShader;

/** What a BillboardBatch draws with: the camera it sorts by and the shader it draws through. */
public final class PlanetRenderable {
	public final SceneCamera camera;
	public final GlShader shader;

	public PlanetRenderable(SceneCamera camera, GlShader shader) {
		this.camera = camera;
		this.shader = shader;
	}
}
