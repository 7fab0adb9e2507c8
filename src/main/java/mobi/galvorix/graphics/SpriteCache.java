/*
 * Records sprites once into one shared vertex/index mesh, grouped into units, and later redraws
 * any unit by number with a single element draw. A unit is built between begin(tex) and end():
 * each add call turns a rectangle into four vertices, optionally rotated or scaled on the CPU, and
 * putRect appends them to the mesh. end() then writes the unit's index sequence and returns the
 * unit's number. draw looks up that number's texture and index range and renders it under a pushed
 * model-view transform. The defining flag enforces the begin/end order, and clearCaches resets
 * every counter so units are rebuilt from the start of the mesh.
 */
package mobi.galvorix.graphics;

import android.graphics.Matrix;

import java.nio.BufferOverflowException;
import java.util.ArrayList;

public class SpriteCache {
    /**
     * True between begin and end; assertState checks it, so begin, end and clearCaches throw
     * IllegalStateException when called out of order.
     */
    private boolean defining = false;

    // Index of unit, not Index of Vertex
    private int unit = 0;
    /**
     * Scratch space for one sprite: four vertices of five floats each, with x and y first in each
     * vertex, which is why the matrix maps points at offsets 0, 5, 10 and 15.
     */
    private float[] vCache = new float[20];
    /**
     * Scratch index buffer reused by end(); it grows when a unit needs more indices than it holds
     * and never shrinks.
     */
    private short[] iCache = new short[4];
    /**
     * First mesh index of the unit being defined; advances by each finished unit's index count.
     */
    private int startIndex = 0;
    /**
     * Float offset of the next sprite in the mesh's vertex data, 20 floats per sprite.
     */
    private int pos = 0;
    private Texture currentTexture = null;
    /**
     * Number of the first vertex of the current unit, added to every index that end() generates.
     */
    private int startVertex = 0;
    /**
     * Vertices added since begin, four per sprite.
     */
    private int unitNumVertices = 0;
    /**
     * Per-unit lists indexed by unit number: the texture (possibly null) and the index range that
     * draw renders.
     */
    private ArrayList<Texture> textures = new ArrayList<Texture>();
    private ArrayList<Integer> unitStartIndex = new ArrayList<Integer>();
    private ArrayList<Integer> unitLength = new ArrayList<Integer>();
    private final Matrix helperMatrix;
    /**
     * Sprites stored across all units since construction or clearCaches; putRect refuses to go
     * past capacity.
     */
    private int cachedSprites;
    private Mesh2D mesh;

    private final int capacity;

    public SpriteCache(int capacity) {
        this.helperMatrix = new Matrix();
        this.cachedSprites = 0;

        this.capacity = capacity;

        // Four vertices per sprite and 6*capacity-2 indices; a unit of n sprites needs 6n-2, so
        // any split of the capacity into units fits. Example: capacity 10 gives 40 vertices and 58
        // indices.
        mesh = new Mesh2D(capacity << 2,
                (capacity << 2) + (capacity << 1) - 2,
                VertexData.Usage.Static, IndexData.Usage.Static);
    }

    public void clearCaches() {
        // Only allowed outside begin/end. The mesh data is left in place and overwritten by later
        // units, since pos, startIndex and startVertex return to zero.
        assertState(false);
        unit = 0;
        startIndex = 0;
        pos = 0;
        currentTexture = null;
        startVertex = 0;
        unitNumVertices = 0;
        textures.clear();
        unitStartIndex.clear();
        unitLength.clear();
        cachedSprites = 0;
    }

    private void assertState(boolean defining) {
        if (this.defining != defining) {
            throw new IllegalStateException();
        }

    }

    /**
     * The texture is recorded now, so units and textures stay paired by position; a null texture
     * makes the add calls build untextured vertices.
     */
    public void begin(Texture tex) {
        assertState(false);

        textures.add(tex);
        currentTexture = tex;

        defining = true;
    }

    public int end() {
        assertState(true);

        unitStartIndex.add(startIndex);
        // A unit of n vertices (n/4 quads) needs n + n/2 - 2 indices: four per quad plus two
        // repeated ones between each pair of quads. Example: n=8 gives 10, and an empty unit gives
        // 0.
        int unitIndexCount = unitNumVertices == 0 ? 0 : unitNumVertices + (unitNumVertices >> 1) - 2;
        if (iCache.length < unitIndexCount) {
            iCache = new short[unitIndexCount];
        }
        for (int i = 0; i < unitIndexCount; ++i) {
            // With startVertex 0 and 10 indices this yields 0,1,2,3,3,4,4,5,6,7: i/3 pulls the
            // sequence back once every three steps, and the +1 at i=3, 9, 15 lifts it again, so
            // each quad's vertices appear in order with the last vertex of one quad and the first
            // of the next repeated between them.
            iCache[i] = (short) (startVertex + i - i / 3 + ((i + 3) % 6 == 0 ? 1 : 0));
        }
        // Written at startIndex, so each unit occupies its own consecutive slice of the index
        // data.
        mesh.setIndices(startIndex, unitIndexCount, iCache, 0);
        unitLength.add(unitIndexCount);
        startIndex += unitIndexCount;
        startVertex += unitNumVertices;
        unitNumVertices = 0;

        defining = false;
        currentTexture = null;
        // Leaves texture 0 bound and texturing disabled after every unit.
        GLHelper.bindTexture(0);
        GLHelper.disable(GLHelper.Cap.Texture2D);
        // Returns the unit's number before incrementing, so the first unit is 0; that number is
        // what draw expects.
        return unit++;
    }

    /**
     * With no current texture, src gives the position and size, dst is ignored and the texture
     * coordinates are zero; otherwise dst places the sprite and src selects the texel area, passed
     * along with the texture's full size.
     */
    public void add(Rectangle src, Rectangle dst, int color) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(dst.x, dst.y, dst.width, dst.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }
        putRect(vCache);
    }

    public void add(Rectangle src, Rectangle dst, int color, float rotate) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(dst.x, dst.y, dst.width, dst.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }
        helperMatrix.reset();
        helperMatrix.setRotate(rotate);
        // Rotates each corner position about the origin of the vertex coordinates, not about the
        // sprite's own corner; only the x,y pair at the start of each vertex is mapped.
        helperMatrix.mapPoints(vCache, 0, vCache, 0, 1);
        helperMatrix.mapPoints(vCache, 5, vCache, 5, 1);
        helperMatrix.mapPoints(vCache, 10, vCache, 10, 1);
        helperMatrix.mapPoints(vCache, 15, vCache, 15, 1);
        putRect(vCache);
    }

    public void add(Rectangle src, Rectangle dst, int color, float rotate, int rotX, int rotY) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(dst.x, dst.y, dst.width, dst.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }
        helperMatrix.reset();
        // The pivot rotX,rotY is given in the same coordinates as the vertices.
        helperMatrix.setRotate(rotate, rotX, rotY);
        helperMatrix.mapPoints(vCache, 0, vCache, 0, 1);
        helperMatrix.mapPoints(vCache, 5, vCache, 5, 1);
        helperMatrix.mapPoints(vCache, 10, vCache, 10, 1);
        helperMatrix.mapPoints(vCache, 15, vCache, 15, 1);
        putRect(vCache);

    }

    /**
     * Works like the dst overloads, but the drawn size equals src's size and the sprite is placed
     * at x,y.
     */
    public void add(Rectangle src, int x, int y, int color) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(x, y, src.width, src.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }
        putRect(vCache);
    }

    public void add(Rectangle src, int x, int y, int color, float rotate) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(x, y, src.width, src.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }

        helperMatrix.reset();
        helperMatrix.setRotate(rotate);
        helperMatrix.mapPoints(vCache, 0, vCache, 0, 1);
        helperMatrix.mapPoints(vCache, 5, vCache, 5, 1);
        helperMatrix.mapPoints(vCache, 10, vCache, 10, 1);
        helperMatrix.mapPoints(vCache, 15, vCache, 15, 1);
        putRect(vCache);
    }

    public void add(Rectangle src, int x, int y, int color, float rotate, int rotX, int rotY) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(x, y, src.width, src.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }

        helperMatrix.reset();
        helperMatrix.setRotate(rotate, rotX, rotY);
        helperMatrix.mapPoints(vCache, 0, vCache, 0, 1);
        helperMatrix.mapPoints(vCache, 5, vCache, 5, 1);
        helperMatrix.mapPoints(vCache, 10, vCache, 10, 1);
        helperMatrix.mapPoints(vCache, 15, vCache, 15, 1);
        putRect(vCache);

    }

    public void add(Rectangle src, int x, int y, int color, float rotate, int rotX, int rotY, float scale) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(x, y, src.width, src.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }

        helperMatrix.reset();
        helperMatrix.setRotate(rotate, rotX, rotY);
        // postScale applies after the rotation with the same pivot, so the pivot point stays fixed
        // while the rotated corners move toward or away from it by scale.
        helperMatrix.postScale(scale, scale, rotX, rotY);
        helperMatrix.mapPoints(vCache, 0, vCache, 0, 1);
        helperMatrix.mapPoints(vCache, 5, vCache, 5, 1);
        helperMatrix.mapPoints(vCache, 10, vCache, 10, 1);
        helperMatrix.mapPoints(vCache, 15, vCache, 15, 1);
        putRect(vCache);

    }

    public void add(Rectangle src, int x, int y, int color, float rotate, int rotX, int rotY, float scaleX, float scaleY) {
        if (currentTexture == null) {
            VDUtils.setRectXY_PackedRGBA_ST(src.x, src.y, src.width, src.height, color, 0, 0, 0, 0, 0, 0, false, false, vCache, 0);
        } else {
            VDUtils.setRectXY_PackedRGBA_ST(x, y, src.width, src.height, color, src.x, src.y, src.width, src.height, currentTexture.getWidth(), currentTexture.getHeight(), false, false, vCache, 0);
        }

        helperMatrix.reset();
        helperMatrix.setRotate(rotate, rotX, rotY);
        helperMatrix.postScale(scaleX, scaleY, rotX, rotY);
        helperMatrix.mapPoints(vCache, 0, vCache, 0, 1);
        helperMatrix.mapPoints(vCache, 5, vCache, 5, 1);
        helperMatrix.mapPoints(vCache, 10, vCache, 10, 1);
        helperMatrix.mapPoints(vCache, 15, vCache, 15, 1);
        putRect(vCache);

    }

    private void putRect(float[] rect) {
        // A full cache throws BufferOverflowException before writing, so nothing of the rejected
        // sprite is stored.
        if (cachedSprites == capacity) {
            throw new BufferOverflowException();
        }
        mesh.setVertices(pos, 20, rect, 0);
        pos += 20;
        cachedSprites++;
        unitNumVertices += 4;
    }

    public void draw(int unitIndex) {
        draw(unitIndex, 0, 0, 0f, 0, 0);
    }

    public void draw(int unitIndex, int x, int y) {
        draw(unitIndex, x, y, 0f, 0, 0);
    }

    public void draw(int unitIndex, int x, int y, float rotate) {
        draw(unitIndex, x, y, rotate, 0, 0);
    }

    public void draw(int unitIndex, int x, int y, float rotate, int rotX, int rotY) {
        // An unknown unit number throws from the list lookup; a null texture draws with texturing
        // disabled.
        Texture texture = textures.get(unitIndex);
        if (texture != null) {
            GLHelper.enable(GLHelper.Cap.Texture2D);
            texture.bind();
        } else {
            GLHelper.disable(GLHelper.Cap.Texture2D);
        }

        // The matrix is pushed and popped, so the caller's model-view matrix is unchanged.
        // The unit is drawn at x,y and rotated about its point rotX,rotY.
        GLHelper.selectMatrix(GLHelper.MatrixMode.ModelView);
        GLHelper.matrixPush();
        // The matrix calls compose so that the last translate reaches the vertices first: the
        // pivot is moved to the origin, rotated, then moved to x+rotX, y+rotY. With rotate 0 the
        // net effect is a shift by x,y.
        GLHelper.matrixTranslate(x + rotX, y + rotY);
        GLHelper.matrixRotate(rotate);
        GLHelper.matrixTranslate(-rotX, -rotY);
        mesh.renderElements(unitStartIndex.get(unitIndex), unitLength.get(unitIndex));
        GLHelper.matrixPop();
        if (texture != null) {
            texture.unbind();
        }
        // Texturing is disabled after every draw, whatever its state was before the call.
        GLHelper.disable(GLHelper.Cap.Texture2D);
    }

    public void restore() {
        // Delegates to the mesh; unit numbers, textures and index ranges are left as they are.
        mesh.restore();
    }
}
