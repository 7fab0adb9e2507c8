/*
 * Collects colored rectangles, texture regions and text glyphs as four-vertex quads in a float
 * cache. Each run of quads that shares one texture, or shares none, goes to the mesh as a single
 * indexed draw. Calls must go begin, then draw methods, then end; a call out of that order throws
 * IllegalStateException. The cache is flushed when the texture changes, when it holds
 * vertexCapacity vertices, and at end. The index list is built once in the constructor because
 * every flush reuses the same quad pattern, and restore rebuilds the mesh's GL buffers after
 * context loss.
 */
package mobi.galvorix.graphics;

import android.graphics.Matrix;

import mobi.galvorix.graphics.GLHelper.Cap;

public final class SpriteBatch {
	/**
	 * Four vertices per sprite. The cache is flushed exactly when cachedVertices reaches this
	 * value, which always happens because both are multiples of four.
	 */
	private final int vertexCapacity;
	/**
	 * Holds five floats per vertex, 20 per quad, with x,y first in each vertex; this is why
	 * rotation maps the points at pos, pos+5, pos+10 and pos+15.
	 */
	private final float[] cache;
	private final Mesh2D mesh;
	/**
	 * Texture of the quads now in the cache; null means the cached quads are untextured and GL
	 * texturing is off.
	 */
	private Texture currentTexture;
	/**
	 * Reused by the rotating draw methods so no Matrix is allocated per call.
	 */
	private final Matrix helperMatrix = new Matrix();
	
	/** current cursor position in vertex data */
	private int pos;
	
	/** number of vertices we need to cache **/
	private int cachedVertices;
	
	/** is this SpriteBatch currently between a begin() and an end() statement */
	private boolean drawing = false;
	
	public SpriteBatch(int spriteCapacity) {
		// 4 vertices per sprite plus 2 degenerate indices between sprites
		int indexCapacity 	= (spriteCapacity << 1) + (spriteCapacity << 2) - 2;
		this.vertexCapacity	= (spriteCapacity << 2);
		this.mesh			= new Mesh2D(vertexCapacity, indexCapacity, VertexData.Usage.Dynamic, IndexData.Usage.Static);
		this.cache			= new float[(vertexCapacity << 2) + vertexCapacity];
		
		// generate indices
		short[] indices = new short[indexCapacity];
		// For two sprites the loop yields 0,1,2,3,3,4,4,5,6,7. Each quad's last index is repeated
		// after it and the next quad's first index before it, with no repeat at either end. A
		// single sprite yields just 0,1,2,3.
		for (int i = 0, v = 0; i < indices.length;) {
			if (i != 0) indices[i++] = (short)v;
			indices[i++] = (short)v++;
			indices[i++] = (short) v++;
			indices[i++] = (short) v++;
			indices[i++] = (short) v++;
			if (i != indices.length)
				indices[i++] = (short) (v-1);
		}
		// The indices never change after this, which is why the mesh was created with Static index
		// usage.
		mesh.setIndices(0, indices.length, indices, 0);
		
		this.currentTexture = null;
		this.pos = 0;
		this.cachedVertices = 0;
	}
	
	/**
	 * 开始提交绘画任务
	 */
	public void begin() {
		assertDrawingState(false, "begin() is executed between a begin() and the corresponding execution of end().");
		drawing = true;
		// currentTexture is not reset here; end leaves it null, so the first draw after begin sets
		// up texturing as needed.
		pos = 0;
		cachedVertices = 0;
	}
	
	/**
	 * 绘制所有缓存的绘画任务
	 */
	private void flushCache() {
		// An empty cache makes this a no-op, so switching texture before anything is cached costs
		// nothing.
		if (cachedVertices > 0) {
			mesh.setVertices(0, pos, cache, 0);
			// The draw count matches the index layout: 8 cached vertices give 8 + 4 - 2 = 10
			// indices, the two-quad sequence built in the constructor.
			mesh.renderElements(0, cachedVertices + (cachedVertices >> 1) - 2);
			pos = 0;
			cachedVertices = 0;
		}
	}
	/**
	 * 判断在begin/end之间中调用程序和用户使用的方式是否一致
	 * @param isDrawing begin/end是否已经开始
	 * @param falseMessage 异常原因
	 */
	private void assertDrawingState(boolean isDrawing, String falseMessage) {
		// Every draw method, begin and end run this check first, so a call out of order fails
		// before it touches the cache or GL state.
		if (drawing != isDrawing)
			throw new IllegalStateException(falseMessage);
	}
	
	/**
	 * 绘制一个指定颜色的矩形块
	 * @param region 矩形块
	 * @param color 矩形填充色
	 */
	public void drawRectangle(Rectangle region, int color) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		// Switching from textured to plain quads draws the textured ones first, while their
		// texture is still bound, and then turns texturing off. Consecutive rectangles stay in one
		// batch.
		if (currentTexture != null) {
			flushCache();
			GLHelper.disable(Cap.Texture2D);
			currentTexture = null;
		}
		// All texture arguments are zero, so the quad carries only position and color.
		VDUtils.setRectXY_PackedRGBA_ST(region.x, region.y, region.width, region.height, 
				color, 0, 0, 0, 0, 0, 0, false, false, cache, pos);
		cachedVertices += 4;
		pos += 20;
		// Flushing right after the quad that fills the cache keeps pos inside the cache array for
		// the next draw.
		if (cachedVertices == vertexCapacity)
			flushCache();
	}
	
	/**
	 * 绘制一个指定颜色的矩形块，<b>以坐标原点为中心</b>旋转指定的角度。
	 * @param region 矩形块
	 * @param color 矩形填充色
	 * @param angle 顺时针旋转角度
	 */
	public void drawRectangle(Rectangle region, int color, float angle) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != null) {
			flushCache();
			GLHelper.disable(Cap.Texture2D);
			currentTexture = null;
		}
		VDUtils.setRectXY_PackedRGBA_ST(region.x, region.y, region.width, region.height, 
				color, 0, 0, 0, 0, 0, 0, false, false, cache, pos);
		// mapPoints rotates only the x,y pair of each of the four vertices, in place and about (0,
		// 0), leaving the other fields of each vertex untouched.
		helperMatrix.reset();
		helperMatrix.setRotate(angle);
		helperMatrix.mapPoints(cache, pos, cache, pos, 1);
		helperMatrix.mapPoints(cache, pos+5, cache, pos+5, 1);
		helperMatrix.mapPoints(cache, pos+10, cache, pos+10, 1);
		helperMatrix.mapPoints(cache, pos+15, cache, pos+15, 1);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}
	
	/**
	 * 绘制一个指定颜色的矩形块，<b>以指定坐标为中心</b>旋转指定的角度。
	 * @param region 矩形块
	 * @param color 矩形填充色
	 * @param angle 顺时针旋转角度
	 * @param centerX 旋转中心X坐标
	 * @param centerY 旋转中心Y坐标
	 */
	public void drawRectangle(Rectangle region, int color, float angle, int centerX, int centerY) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != null) {
			flushCache();
			GLHelper.disable(Cap.Texture2D);
			currentTexture = null;
		}
		VDUtils.setRectXY_PackedRGBA_ST(region.x, region.y, region.width, region.height, 
				color, 0, 0, 0, 0, 0, 0, false, false, cache, pos);
		helperMatrix.reset();
		// The same in-place rotation, but about (centerX, centerY), so that point stays fixed.
		helperMatrix.setRotate(angle, centerX, centerY);
		helperMatrix.mapPoints(cache, pos, cache, pos, 1);
		helperMatrix.mapPoints(cache, pos+5, cache, pos+5, 1);
		helperMatrix.mapPoints(cache, pos+10, cache, pos+10, 1);
		helperMatrix.mapPoints(cache, pos+15, cache, pos+15, 1);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}

	/**
	 * 以纹理原始大小绘制一个纹理。以纹理原始大小绘制，不进行拉伸。 
	 * 该方法指令非常简单，因此运算速度非常快，可用于绘制东郭、tile等。
	 * @param texture 要绘制的纹理
	 * @param x
	 * @param y
	 * @param color 顶点色
	 */
	public void drawTexture(TextureRegion texture, int x, int y, int color) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		// Textures are compared by identity. A change flushes quads drawn with the old texture,
		// enables texturing only when coming from untextured rectangles, then binds the new
		// texture.
		if (currentTexture != texture.texture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = texture.texture;
			currentTexture.bind();
		}
		// The quad takes the region's own width and height, and its texture coordinates come from
		// the region's x, y, width and height relative to the full texture size.
		VDUtils.setRectXY_PackedRGBA_ST(x, y, texture.width, texture.height, 
				color, texture.x, texture.y, texture.width, texture.height, 
				texture.texture.getWidth(), texture.texture.getHeight(), false, false, cache, pos);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}
	
	/**
	 * 将整个纹理映射到目标矩形。目标矩形的长和宽限制了最终输出纹理的长度和宽度。
	 * @param texture 要绘制的纹理
	 * @param rect 目标矩形（坐标、大小）
	 * @param color 顶点色
	 */
	public void drawTexture(TextureRegion texture, Rectangle rect, int color) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != texture.texture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = texture.texture;
			currentTexture.bind();
		}
		// Here the quad takes the target rectangle's size, so the region is stretched or shrunk to
		// fit it.
		VDUtils.setRectXY_PackedRGBA_ST(rect.x, rect.y, rect.width, rect.height, 
				color, texture.x, texture.y, texture.width, texture.height, 
				texture.texture.getWidth(), texture.texture.getHeight(), false, false, cache, pos);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}
	
	/**
	 * 将整个纹理映射到目标矩形<b>以坐标原点为中心</b>旋转指定角度，再送到屏幕上。目标矩形的长和宽限制了最终输出纹理的长度和宽度。
	 * @param texture 要绘制的纹理
	 * @param rect 目标矩形（坐标、大小）
	 * @param color 顶点色
	 * @param angle 旋转角度（顺时针）
	 */
	public void drawTexture(TextureRegion texture, Rectangle rect, int color, float angle) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != texture.texture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = texture.texture;
			currentTexture.bind();
		}
		VDUtils.setRectXY_PackedRGBA_ST(rect.x, rect.y, rect.width, rect.height, 
				color, texture.x, texture.y, texture.width, texture.height, 
				texture.texture.getWidth(), texture.texture.getHeight(), false, false, cache, pos);
		helperMatrix.reset();
		// A rotation about the origin also moves the quad unless it lies at (0, 0); a quad at
		// (100, 0) turned 90 degrees ends up on the y axis.
		helperMatrix.setRotate(angle);
		helperMatrix.mapPoints(cache, pos, cache, pos, 1);
		helperMatrix.mapPoints(cache, pos+5, cache, pos+5, 1);
		helperMatrix.mapPoints(cache, pos+10, cache, pos+10, 1);
		helperMatrix.mapPoints(cache, pos+15, cache, pos+15, 1);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}
	
	/**
	 * 以纹理原始大小绘制纹理，<b>以坐标原点为中心</b>旋转指定角度，再送到屏幕上。
	 * @param texture 要绘制的纹理
	 * @param x 目标矩形左下角X坐标
	 * @param y 目标矩形左下角Y坐标
	 * @param color 顶点色
	 * @param angle 旋转角度（顺时针）
	 */
	public void drawTexture(TextureRegion texture, int x, int y, int color, float angle) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != texture.texture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = texture.texture;
			currentTexture.bind();
		}
		VDUtils.setRectXY_PackedRGBA_ST(x, y, texture.width, texture.height, 
				color, texture.x, texture.y, texture.width, texture.height, 
				texture.texture.getWidth(), texture.texture.getHeight(), false, false, cache, pos);
		helperMatrix.reset();
		helperMatrix.setRotate(angle);
		helperMatrix.mapPoints(cache, pos, cache, pos, 1);
		helperMatrix.mapPoints(cache, pos+5, cache, pos+5, 1);
		helperMatrix.mapPoints(cache, pos+10, cache, pos+10, 1);
		helperMatrix.mapPoints(cache, pos+15, cache, pos+15, 1);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}
	
	public void drawTexture(TextureRegion texture, int x, int y, int color, float angle, int centerX, int centerY) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != texture.texture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = texture.texture;
			currentTexture.bind();
		}
		VDUtils.setRectXY_PackedRGBA_ST(x, y, texture.width, texture.height, 
				color, texture.x, texture.y, texture.width, texture.height, 
				texture.texture.getWidth(), texture.texture.getHeight(), false, false, cache, pos);
		helperMatrix.reset();
		// Rotated about (centerX, centerY), with no scaling.
		helperMatrix.setRotate(angle, centerX, centerY);
		helperMatrix.mapPoints(cache, pos, cache, pos, 1);
		helperMatrix.mapPoints(cache, pos+5, cache, pos+5, 1);
		helperMatrix.mapPoints(cache, pos+10, cache, pos+10, 1);
		helperMatrix.mapPoints(cache, pos+15, cache, pos+15, 1);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}

	public void drawTexture(TextureRegion texture, int x, int y, int color, float angle, int centerX, int centerY, float scale) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != texture.texture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = texture.texture;
			currentTexture.bind();
		}
		VDUtils.setRectXY_PackedRGBA_ST(x, y, texture.width, texture.height, 
				color, texture.x, texture.y, texture.width, texture.height, 
				texture.texture.getWidth(), texture.texture.getHeight(), false, false, cache, pos);
		helperMatrix.reset();
		// postScale applies the uniform scale after the rotation, both about (centerX, centerY):
		// with scale 2, a corner 10 units from the center ends 20 units away along its rotated
		// direction.
		helperMatrix.setRotate(angle, centerX, centerY);
		helperMatrix.postScale(scale, scale, centerX, centerY);
		helperMatrix.mapPoints(cache, pos, cache, pos, 1);
		helperMatrix.mapPoints(cache, pos+5, cache, pos+5, 1);
		helperMatrix.mapPoints(cache, pos+10, cache, pos+10, 1);
		helperMatrix.mapPoints(cache, pos+15, cache, pos+15, 1);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}
	
	public void drawTexture(TextureRegion texture, int x, int y, int color, float angle, int centerX, int centerY, float scaleX, float scaleY) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		if (currentTexture != texture.texture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = texture.texture;
			currentTexture.bind();
		}
		VDUtils.setRectXY_PackedRGBA_ST(x, y, texture.width, texture.height, 
				color, texture.x, texture.y, texture.width, texture.height, 
				texture.texture.getWidth(), texture.texture.getHeight(), false, false, cache, pos);
		helperMatrix.reset();
		// Because scaling comes after rotation, scaleX and scaleY act along the scene axes, not
		// along the rotated quad's sides.
		helperMatrix.setRotate(angle, centerX, centerY);
		helperMatrix.postScale(scaleX, scaleY, centerX, centerY);
		helperMatrix.mapPoints(cache, pos, cache, pos, 1);
		helperMatrix.mapPoints(cache, pos+5, cache, pos+5, 1);
		helperMatrix.mapPoints(cache, pos+10, cache, pos+10, 1);
		helperMatrix.mapPoints(cache, pos+15, cache, pos+15, 1);
		cachedVertices += 4;
		pos += 20;
		if (cachedVertices == vertexCapacity)
			flushCache();
	}

	public void drawText(SpriteFont fontTexture, int x, int y, String text, int color) {
		drawText(fontTexture, x, y, text, color, true);
	}
	
	/**
	 * if char not in fontTexture and autoLoad is set, load it automatically.
	 * @param fontTexture
	 * @param x
	 * @param y
	 * @param text
	 * @param color
	 * @param autoLoad
	 */
	public void drawText(SpriteFont fontTexture, int x, int y, String text, int color, boolean autoLoad) {
		assertDrawingState(true, "draw* can only be called between the execution of begin() and the corresponding end().");
		// The font is compared with currentTexture by identity like any texture, so text drawn
		// after a sprite from another texture flushes that sprite's batch first.
		if (currentTexture != fontTexture) {
			flushCache();
			if (currentTexture == null)
				GLHelper.enable(Cap.Texture2D);
			currentTexture = fontTexture;
			currentTexture.bind();
		}
		// Glyphs are laid out left to right from x, each one moved down by its descent and
		// followed by a shift of its width. Characters for which get returns null are skipped
		// without advancing gX, and an empty string adds no quads.
		int gX = x;
		for(int i = 0; i < text.length(); i++) {
			char glyph = text.charAt(i);
			SpriteFont.Glyph g = fontTexture.get(glyph, autoLoad);
			if (g != null) {
				// Texture coordinates use the size of the glyph's own texture.
				VDUtils.setRectXY_PackedRGBA_ST(gX, y - g.descent, g.width, g.height, 
						color, g.x, g.y, g.width, g.height, 
						g.texture.getWidth(), g.texture.getHeight(), false, false, cache, pos);
				gX += g.width;
				cachedVertices += 4;
				pos += 20;
				// The full-cache check runs once per glyph, so a long string can span several
				// flushes.
				if (cachedVertices == vertexCapacity)
					flushCache();
			}
		}
	}
	
	/**
	 * 提交完所有绘画任务后操作
	 */
	public void end() {
		assertDrawingState(true, "end() is executed without being preceded by a begin().");
		// Quads still in the cache are drawn before the state is cleared.
		flushCache();
		drawing = false;
		// With currentTexture null, the next batch's first textured draw enables texturing again.
		currentTexture = null;
		
		// 解绑当前使用的纹理，确保没有任何纹理被使用
		GLHelper.bindTexture(0);
		GLHelper.disable(Cap.Texture2D);
	}
	
	/**
	 * 恢复SpriteBatch渲染系统，在OpenGL Context丢失后恢复渲染系统到之前的模式
	 */
	public void restore() {
		// Only the mesh holds GL objects, and its index copy brings back the constant quad indices
		// without rerunning the constructor's loop.
		mesh.restore();
	}
}
