package mobi.galvorix.graphics;

/**
 * Index storage for Mesh2D. Positions, lengths and capacity count indices, not bytes.
 */
public interface IndexData {
	
	public enum Usage {
		Static, Dynamic
	}
	
	/**
	 * How this IndexData will be used.
	 * @return value of {@link Usage}
	 */
	public Usage usage();

	/**
	 * The capacity of the indices.
	 * @return amount of indices
	 */
	public int capacity();

	/**
	 * Sets the indices of this IndexData instance.
	 * @param pos index of first index
	 * @param length amount of indices
	 * @param elements array of element to be copied
	 * @param offset array start offset
	 */
	public void set(int pos, int length, short[] elements, int offset);

	/**
	 * Binds this {@link IndexData} instance so its indices can be accessed
	 * by OpenGL ES.
	 */
	public void bind();

	/**
	 * Unbinds this {@link IndexData} instance.
	 */
	public void unbind();

	/**
	 * Disposes this {@link IndexData} instance.
	 */
	public void dispose();

	/**
	 * Restores the {@link IndexData} instance index data upon losing OpenGL context.
	 */
	public void restore();
}
