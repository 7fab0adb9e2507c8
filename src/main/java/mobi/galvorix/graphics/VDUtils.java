/*
 * Writes one colored, textured rectangle into a float array as four vertices of five floats each
 * (x, y, packed color, s, t), the layout of VertexFormat.XY_RGBA_ST. Texture coordinates are the
 * pixel sub-rectangle divided by the texture size. Optional copies of the first and last vertex
 * pad the run, so 20, 25 or 30 floats are written from idx.
 */
package mobi.galvorix.graphics;

public class VDUtils {
	public static void setRectXY_PackedRGBA_ST(int x, int y, int w, int h,
			int packedColor, int texX, int texY, int texW, int texH, int tw, int th,
			boolean repeatFirstVertex, boolean repeatLastVertex, float[] data, int idx) {
		float sOffset = 0.0f, tOffset = 0.0f, sEnd = 0.0f, tEnd = 0.0f;

		// With a zero texture width or height, every s and t stays 0. Example: texX 32, texW 64,
		// tw 128 gives s from 0.25 to 0.75.
		if (tw != 0 && th != 0) {
			sOffset = (float) texX / tw;
			tOffset = (float) texY / th;
			sEnd = (float) (texX + texW) / tw;
			tEnd = (float) (texY + texH) / th;
		}

		// swap the first and third bytes of the packed color
		int tmp = ((packedColor >> 16) ^ packedColor) & 0x000000FF;
		// Example: 0x11223344 gives tmp 0x66, then 0x00660066, and the XOR yields 0x11443322.
		tmp = (tmp << 16) | tmp;
		// The color's bits are reinterpreted, not converted, so the color fills a single float
		// slot, matching the one-float Color entry of VertexFormat.
		float floatColor = Float.intBitsToFloat(packedColor ^ tmp);

		int index = -1;

		if (repeatFirstVertex) {
			data[idx + (++index)] = x;
			data[idx + (++index)] = y + h;
			data[idx + (++index)] = floatColor;
			data[idx + (++index)] = sOffset;
			data[idx + (++index)] = tOffset;
		}

		data[idx + (++index)] = x;
		data[idx + (++index)] = y + h;
		data[idx + (++index)] = floatColor;
		data[idx + (++index)] = sOffset;
		data[idx + (++index)] = tOffset;

		data[idx + (++index)] = x;
		data[idx + (++index)] = y;
		data[idx + (++index)] = floatColor;
		data[idx + (++index)] = sOffset;
		data[idx + (++index)] = tEnd;

		data[idx + (++index)] = x + w;
		data[idx + (++index)] = h + y;
		data[idx + (++index)] = floatColor;
		data[idx + (++index)] = sEnd;
		data[idx + (++index)] = tOffset;

		data[idx + (++index)] = x + w;
		data[idx + (++index)] = y;
		data[idx + (++index)] = floatColor;
		data[idx + (++index)] = sEnd;
		data[idx + (++index)] = tEnd;

		if (repeatLastVertex) {
			data[idx + (++index)] = x + w;
			data[idx + (++index)] = y;
			data[idx + (++index)] = floatColor;
			data[idx + (++index)] = sEnd;
			data[idx + (++index)] = tEnd;
		}
	}
}
