/*
 * Computes per-vertex byte offsets and the stride from an ordered list of components. Position and
 * texture coordinates take two floats each, and Color takes one. Offsets are stored in fixed slots
 * (position, color, then texture levels) rather than in list order. A format without position or
 * color is rejected.
 */
package mobi.galvorix.graphics;

public final class VertexFormat {
	public enum Type {
		Position, Color, TextureCoordinates;
	}

	private static final int COLOR = 1;
	private static final int POSITION = 0;
	private static final int TEXCOORD0 = 2;

	/**
	 * Offsets are 0, 8 and 12 bytes with a stride of 20, matching the five floats per vertex
	 * written by VDUtils.
	 */
	public static final VertexFormat XY_RGBA_ST = new VertexFormat(
			Type.Position, Type.Color, Type.TextureCoordinates);

	private int[] offsets;

	private int size, texCoordsComponentCount;

	private static final int getTypeSize(Type type) {
		int tSize = 0;
		switch (type) {
		case Position:
			tSize = 2;
			break;
		case Color:
			tSize = 1;
			break;
		case TextureCoordinates:
			tSize = 2;
			break;
		default:
			throw new RuntimeException("Unrecognized type");
		}
		return tSize;
	}

	public VertexFormat(Type... components) {
		calculateOffsetAndSize(components);
	}

	private void calculateOffsetAndSize(Type[] components) {
		boolean hasPosition = false, hasColor = false;

		texCoordsComponentCount = 0;
		size = 0;

		int offset = 0;
		// Sized by the component count, which covers slots 0 and 1 plus one slot per texture
		// level.
		offsets = new int[components.length];

		for (Type type : components) {
			switch (type) {
			case Position:
				offsets[POSITION] = offset;
				hasPosition = true;
				break;
			case Color:
				offsets[COLOR] = offset;
				hasColor = true;
				break;
			case TextureCoordinates:
				offsets[TEXCOORD0 + (texCoordsComponentCount++)] = offset;
				break;
			}
			// Type sizes are in floats, and shifting by 2 turns them into bytes.
			offset += getTypeSize(type) << 2;
		}

		if (!hasPosition)
			throw new RuntimeException(
					"VertexFormat does not contain a Position component.");
		if (!hasColor)
			throw new RuntimeException(
					"VertexFormat does not contain a Color component.");

		size = offset;
	}

	public int getVertexSize() {
		return size;
	}

	public boolean hasTexCoords() {
		return texCoordsComponentCount > 0;
	}

	public int getTexCoords() {
		return texCoordsComponentCount;
	}

	public int getOffset(Type type) {
		int tOffset = 0;
		switch (type) {
		case Position:
			tOffset = offsets[POSITION];
			break;
		case Color:
			tOffset = offsets[COLOR];
			break;
		case TextureCoordinates:
			// Returns only the first texture level's offset; getTexCoordOffset reaches the others.
			tOffset = offsets[TEXCOORD0];
			break;
		default:
			throw new RuntimeException("Unrecognized type");
		}
		return tOffset;
	}

	public int getTexCoordOffset(int level) {
		return offsets[TEXCOORD0 + level];
	}
}
