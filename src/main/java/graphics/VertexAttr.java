package graphics;

/** One vertex attribute: a usage code, its number of floats and the shader attribute it feeds. */
public final class VertexAttr {
	public final int usage;
	public final int count;
	public final String alias;

	public VertexAttr(int usage, int count, String alias) {
		this.usage = usage;
		this.count = count;
		this.alias = alias;
	}
}
