/*
 * Keeps indices in a ShortBuffer copy and mirrors them into an OpenGL element array buffer. set
 * writes to the copy and uploads right away while bound. When unbound it marks the buffer dirty
 * and records the furthest changed index, which the next bind uploads. restore rebuilds the GL
 * buffer from the copy after context loss. Sizes passed to GL are in bytes: index counts shifted
 * left by one, since each short is two bytes.
 */
package mobi.galvorix.graphics;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public class IndexBufferObject implements IndexData {
    private final ShortBuffer data;
    private final int capacity;
    private final int usage;
    
    private int index;
    private boolean isBound;
    private boolean isDirty;
    private int furthestChanged;

    public IndexBufferObject(int capacity, Usage usage) {
    	this(capacity, usage, null);
    }
    
    public IndexBufferObject (int capacity, Usage usage, short[] initData) {
		this.capacity 	= capacity;
		// Static maps to GL_STATIC_DRAW and anything else to GL_DYNAMIC_DRAW. usage() reverses this
		// mapping.
		this.usage		= usage == Usage.Static ? GL11.GL_STATIC_DRAW : GL11.GL_DYNAMIC_DRAW;
		this.index		= GLHelper.createBufferHandle();
        this.data       = ShortBuffer.allocate(capacity);
		this.isBound	= false;
		this.isDirty	= false;
		
		// The buffer is bound only long enough to allocate capacity * 2 bytes, filled from
		// initData or left unfilled, and then binding 0 is restored. An initData longer than
		// capacity makes put throw BufferOverflowException.
		GLHelper.bindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, index);
		if (initData != null) {
			data.position(0);
			data.put(initData);
			data.position(0);
			GLHelper.fillBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, capacity << 1, data, this.usage);
		} else {
			GLHelper.fillBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, capacity << 1, null, this.usage);
		}
		GLHelper.bindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
    
	public Usage usage() {
		return usage == GL11.GL_STATIC_DRAW ? Usage.Static : Usage.Dynamic;
	}

	public int capacity() {
		return capacity;
	}

	public void set(int pos, int length, short[] elements, int offset) {
		data.position(pos);
		data.put(elements, offset, length);
		// put advanced the position, so it is reset to pos before the upload; set(10, 6, ...)
		// while bound uploads bytes 20 to 31.
		if (isBound) {
			data.position(pos);
			GLHelper.fillBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, pos << 1, length << 1, data);
		} else {
			// Unbound changes accumulate, and bind later uploads from index 0 up to the furthest
			// end, so set(10, 6) followed by set(2, 3) uploads 16 indices (32 bytes).
			furthestChanged = Math.max(furthestChanged, pos + length);
			isDirty = true;
		}
	}

	public void bind() {
		GLHelper.bindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, index);
		isBound = true;
		if (isDirty) {
			data.position(0);
			GLHelper.fillBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0, furthestChanged << 1, data);
			furthestChanged = 0;
			isDirty = false;
		}
	}

	public void unbind() {
		GLHelper.bindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		isBound = false;
	}

	public void dispose() {
		GLHelper.deleteBuffer(index);
	}
	
	/**
	 * Used after the GL context is lost: a new handle receives the whole capacity from the copy,
	 * which already holds every pending change, so the dirty state is cleared.
	 */
	public void restore() {
		this.index = GLHelper.createBufferHandle();
		this.isBound = false;
		this.isDirty = false;
		GLHelper.bindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, index);
		data.position(0);
		GLHelper.fillBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, capacity << 1 , data, usage);
		GLHelper.bindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
}
