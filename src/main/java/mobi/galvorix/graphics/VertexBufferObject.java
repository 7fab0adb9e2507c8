/*
 * Keeps a local FloatBuffer copy of an XY_RGBA_ST vertex buffer and mirrors it into a GL array
 * buffer. While the buffer is bound, writes through set go straight to GL. Otherwise they only
 * mark the copy dirty, and the next bind uploads it. bind also enables and points the position,
 * color and texture arrays, and unbind disables them. restore rebuilds the GL buffer from the
 * local copy under a new handle.
 */
package mobi.galvorix.graphics;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.galvorix.utils.FloatBufferUtils;

public class VertexBufferObject implements VertexData {

	private final int capacity, usage;
	private int index;
	private final FloatBuffer data;
	private boolean isBound, isDirty;

	/**
	 * Float count, from the start of the copy, that covers every write made while unbound.
	 */
	private int furthestChanged;

	public VertexBufferObject(int numVertices, VertexData.Usage usage) {
		this(numVertices, usage, null);
	}

	public VertexBufferObject(int numVertices, VertexData.Usage usage,
			float[] initData) {

		this.capacity = numVertices;
		this.usage = (usage == VertexData.Usage.Static ? GLES20.GL_STATIC_DRAW
				: GLES20.GL_DYNAMIC_DRAW);

		index = GLHelper.createBufferHandle();

		// capacity counts vertices, so 4 * capacity + capacity floats gives five floats per
		// vertex.
		data = FloatBuffer.allocate((capacity << 2) + capacity);
		isBound = false;
		isDirty = false;

		GLHelper.bindBuffer(GLES20.GL_ARRAY_BUFFER, index);
		// Both branches size the GL store in bytes, 16c + 4c = 20 per vertex (100 vertices reserve
		// 2000 bytes). Only the initData branch fills it.
		if (initData != null) {
			FloatBufferUtils.copy(initData, 0, initData.length, data);
			// Rewind so the upload reads from the first copied float.
			data.position(0);
			GLHelper.fillBuffer(GLES20.GL_ARRAY_BUFFER,
					(capacity << 4) + (capacity << 2), data, this.usage);
		} else {
			GLHelper.fillBuffer(GLES20.GL_ARRAY_BUFFER,
					(capacity << 4) + (capacity << 2), null, this.usage);
		}
		furthestChanged = 0;
		GLHelper.bindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public Usage usage() {
		return (usage == GLES20.GL_STATIC_DRAW ? Usage.Static : Usage.Dynamic);
	}

	@Override
	public void dispose() {
		GLHelper.deleteBuffer(index);
	}

	@Override
	public void bind() {
		// isBound skips repeated binding and uploads. Only unbind and restore clear it.
		if (!isBound) {
			GLHelper.bindBuffer(GLES20.GL_ARRAY_BUFFER, index);

			final VertexFormat vertexFormat = VertexFormat.XY_RGBA_ST;

			final int stride = vertexFormat.getVertexSize();

			GLHelper.enableClientState(GLHelper.ClientState.VertexArray);
			GLHelper.setVertexPointer(2, GLES20.GL_FLOAT, stride,
					vertexFormat.getOffset(VertexFormat.Type.Position));
			GLHelper.enableClientState(GLHelper.ClientState.ColorArray);
			GLHelper.setColorPointer(4, GLES20.GL_UNSIGNED_BYTE, stride,
					vertexFormat.getOffset(VertexFormat.Type.Color));
			GLHelper.enableClientState(GLHelper.ClientState.TextureCoordArray);
			GLHelper.setTexCoordPointer(2, GLES20.GL_FLOAT, stride,
					vertexFormat.getTexCoordOffset(0));

			isBound = true;

			// Uploads from float 0 up to furthestChanged, even if the earliest write began later.
			// The shift turns floats into bytes.
			if (isDirty) {
				data.position(0);
				GLHelper.fillBuffer(GLES20.GL_ARRAY_BUFFER, 0,
						furthestChanged << 2, data);
				furthestChanged = 0;
				isDirty = false;
			}
		}
	}

	@Override
	public void set(int offset, int length, float[] values, int idx) {
		data.position(offset);
		FloatBufferUtils.copy(values, idx, length, data);
		// offset and length are in floats. For example, offset 10 and length 5 upload 20 bytes at
		// byte 40.
		if (isBound) {
			data.position(offset);
			GLHelper.fillBuffer(GLES20.GL_ARRAY_BUFFER, offset << 2,
					length << 2, data);
		} else {
			furthestChanged = Math.max(furthestChanged, offset + length);
			isDirty = true;
		}
	}

	@Override
	public void unbind() {
		GLHelper.bindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLHelper.disableClientState(GLHelper.ClientState.VertexArray);
		GLHelper.disableClientState(GLHelper.ClientState.ColorArray);
		GLHelper.disableClientState(GLHelper.ClientState.TextureCoordArray);

		isBound = false;
	}

	@Override
	public int capacity() {
		return capacity;
	}

	@Override
	public void restore() {
		// Takes a fresh handle and re-uploads the whole local copy, so any pending dirty state is
		// dropped.
		index = GLHelper.createBufferHandle();
		isBound = false;
		isDirty = false;
		GLHelper.bindBuffer(GLES20.GL_ARRAY_BUFFER, index);
		data.position(0);
		GLHelper.fillBuffer(GLES20.GL_ARRAY_BUFFER,
				(capacity << 4) + (capacity << 2), data, usage);
		furthestChanged = 0;
		GLHelper.bindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
}
