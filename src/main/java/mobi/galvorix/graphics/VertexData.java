/*
 * Contract for vertex storage that is filled by float ranges, bound for drawing, restored and
 * released.
 */
package mobi.galvorix.graphics;

public interface VertexData {
	public enum Usage {
		Static, Dynamic
	}

	Usage usage();

	void set(int absOffset, int numFloats, float[] values, int idx);

	int capacity();

	void bind();

	void unbind();

	void restore();

	void dispose();
}
