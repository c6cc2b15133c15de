/*
 * Records how many floats one attribute takes in an interleaved vertex and the shader attribute
 * name that VertexMesh looks it up by.
 */
package graphics;

/** One vertex attribute: its number of floats and the shader attribute it feeds. */
public final class VertexAttr {
	public final int count;
	public final String alias;

	/** usage tells what the floats are (1 position, 8 normal, 16 texture coordinates, 32 weight); the alias binds them. */
	public VertexAttr(int usage, int count, String alias) {
		this.count = count;
		this.alias = alias;
	}
}
