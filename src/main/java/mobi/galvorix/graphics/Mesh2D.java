package mobi.galvorix.graphics;

/**
 * <p>
 * A Mesh2D is a collection of vertices and optional indices describing two-dimensional geometry
 * to be drawn with OpenGL.
 * </p>
 */
public final class Mesh2D {
	private VertexData vertices;
	private IndexData indices;
	
	/**
	 * @param maxVertices 最多存储的顶点数量
	 * @param vertexDataUsage 顶点存储器的使用方式 {@link VertexData.Usage}
	 * @param indexDataUsage 索引存储器的使用方式 {@link IndexData.Usage}
	 */
	public Mesh2D(int maxVertices, VertexData.Usage vertexDataUsage, IndexData.Usage indexDataUsage) {
		// No index buffer is created here. indices stays null, so only renderArrays may be used on
		// such a mesh.
		this(maxVertices, 0, vertexDataUsage, indexDataUsage);
	}
	
	/**
	 * @param maxVertices 最多存储的顶点数量
	 * @param maxIndices 最多存储的索引数量
	 * @param vertexDataUsage 顶点存储器的使用方式 {@link VertexData.Usage}
	 * @param indexDataUsage 索引存储器的使用方式 {@link IndexData.Usage}
	 */
	public Mesh2D(int maxVertices, int maxIndices, VertexData.Usage vertexDataUsage, IndexData.Usage indexDataUsage) {
		// Zero or negative maxVertices throws IllegalArgumentException. Zero or negative
		// maxIndices only skips the index buffer.
		if (maxVertices <= 0)
			throw new IllegalArgumentException();
		vertices = new VertexBufferObject(maxVertices, vertexDataUsage);
		if (maxIndices > 0)
			indices = new IndexBufferObject(maxIndices, indexDataUsage);
	}
	
	/**
	 * 增加新的顶点数据
	 * @param offset 数据插入位置
	 * @param length 数据长度
	 * @param vertices 源数组
	 * @param sourceOffset 源数组起始位置
	 */
	public void setVertices(int offset, int length, float[] vertices, int sourceOffset) {
		this.vertices.set(offset, length, vertices, sourceOffset);
	}
	
	/**
	 * 增加新的索引数据
	 * @param offset 数据插入位置
	 * @param length 数据长度
	 * @param indices 源数组
	 * @param sourceOffset 源数组起始位置
	 */
	public void setIndices(int offset, int length, short[] indices, int sourceOffset) {
		this.indices.set(offset, length, indices, sourceOffset);
	}
	
	public void renderArrays(int offset, int numVertices) {
		vertices.bind();
		GLHelper.drawArrays(offset, numVertices);
		vertices.unbind();
	}

	/**
	 * Needs an index buffer. The draw call is issued only when GLHelper reports VBOs enabled; the
	 * binds happen either way.
	 */
	public void renderElements(int offset, int numVertices) {
		indices.bind();
		vertices.bind();
		if (GLHelper.isVBOEnabled())
			GLHelper.drawElements(numVertices, offset);
		vertices.unbind();
		indices.unbind();
	}
	
	public void dispose() {
		vertices.dispose();
		if (indices != null)
			indices.dispose();
	}
	
	/**
	 * Rebuilds the GL buffers after context loss from the data the buffers keep.
	 */
	public void restore() {
		if (vertices != null)
			vertices.restore();
		if (indices != null)
			indices.restore();
	}
}
