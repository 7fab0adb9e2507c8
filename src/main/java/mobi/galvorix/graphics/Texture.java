/*
 * Wraps one GL texture handle whose storage is created lazily. load() gets a handle, reports the
 * texture's byte size to TextureManager, which may unload other textures first, and then runs a
 * LoadRoutine to fill it. bind() loads on demand and records the use for the manager's
 * least-recently-used choice. unload() and dispose() release the handle and the accounted memory,
 * while invalidate() only forgets the handle. Every instance registers itself with the manager on
 * construction.
 */
package mobi.galvorix.graphics;

import android.graphics.Bitmap;

import mobi.galvorix.utils.MathUtils;

public class Texture {
    private static final LoadNothing loadNothing;
    private static final LoadFromTexelData loadFromTexelData;

    static {
        loadNothing = new LoadNothing();
        loadFromTexelData = new LoadFromTexelData();
    }

    /**
     * Slot in TextureManager's arrays, kept up to date by the manager; -1 after removal.
     */
    int refId;
    private final int width;
    private final int height;
    /**
     * Bytes accounted with the manager: 4 per texel of the allocated size, so 256×256 gives
     * 262,144.
     */
    private final int size;
    private TexelData data;
    /**
     * Size of the source data, which may be smaller than width and height for texel data.
     */
    private final int boundWidth;
    private final int boundHeight;
    private LoadRoutine loadRoutine;
    private boolean loaded;
    private boolean disposed;
    /**
     * GL handle, or -1 when none is held.
     */
    private int index;

    public Texture(int width, int height) {
        data = null;
        boundWidth = width;
        boundHeight = height;
        this.width = width;
        this.height = height;
        this.size = width * height * 4;
        loaded = false;
        disposed = false;
        index = -1;
        loadRoutine = loadNothing;
        TextureManager.getInstance().addTexture(this);

    }

    public Texture(TexelData data) {
        this.data = data;
        boundWidth = data.getWidth();
        boundHeight = data.getHeight();
        // The allocated size is the data size passed through MathUtils.roundUp2PowerOfTwo;
        // boundWidth and boundHeight keep the original.
        this.width = MathUtils.roundUp2PowerOfTwo(this.boundWidth);
        this.height = MathUtils.roundUp2PowerOfTwo(this.boundHeight);
        this.size = this.width * this.height * 4;
        loaded = false;
        disposed = false;
        index = -1;
        loadRoutine = loadFromTexelData;
        TextureManager.getInstance().addTexture(this);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public void fill(Bitmap data, int x, int y) {
        assertNotDisposed();
        // Throws AssertionError if the texture is disposed or not yet loaded.
        assertLoaded();
        GLHelper.loadImageIntoTexture(index, x, y, data);
    }

    private void assertLoaded() {
        if (!loaded) {
            throw new AssertionError("Texture is not loaded.");
        }
    }

    private void deleteTextureHandle() {
        if (index > -1) {
            GLHelper.deleteTexture(index);
            index = -1;
        }
    }

    public void load() {
        assertNotDisposed();
        // A texture that is already loaded, or that has no routine, is left alone.
        if (!loaded && loadRoutine != null) {
            index = GLHelper.createTextureHandle();
            // Reported before onLoad so eviction happens first; loaded is still false here, so the
            // manager's least-recently-used search never picks this texture.
            TextureManager.getInstance().onTextureLoad(this);
            loaded = loadRoutine.onLoad(this);
            // A failed routine undoes the memory accounting and frees the handle, leaving the
            // texture unloaded.
            if (!loaded) {
                TextureManager.getInstance().onTextureUnload(this);
                deleteTextureHandle();
            }
        }
    }

    public void unload() {
        assertNotDisposed();
        if (loaded && loadRoutine != null) {
            // The routine runs while the handle still exists.
            loadRoutine.onUnload(this);
            TextureManager.getInstance().onTextureUnload(this);
            deleteTextureHandle();
            loaded = false;
        }
    }

    public int getBoundHeight() {
        return boundHeight;
    }

    public int getBoundWidth() {
        return boundWidth;
    }

    public void dispose() {
        // Repeat calls do nothing. Memory is given back only if the texture is loaded, and the
        // manager stops tracking it.
        if (!disposed) {
            if (loaded) {
                TextureManager.getInstance().onTextureUnload(this);
            }
            TextureManager.getInstance().removeTexture(this);
            deleteTextureHandle();
            loaded = false;
            disposed = true;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setLoadRoutine(LoadRoutine loadRoutine) {
        this.loadRoutine = loadRoutine;
    }

    public LoadRoutine getLoadRoutine() {
        return loadRoutine;
    }

    public int size() {
        return size;
    }

    void invalidate() {
        assertNotDisposed();
        // Forgets the handle without deleting it and marks the texture unloaded, so the next bind
        // loads it anew; TextureManager.invalidateAllTextures resets the memory total itself.
        index = -1;
        loaded = false;
    }

    protected void assertNotDisposed() {
        if (disposed) {
            throw new AssertionError("Texture is already disposed.");
        }
    }

    public void bind() {
        // When the texture is not loaded, load() runs in place of the bindTexture call below;
        // either way the use is recorded for eviction order.
        if (!loaded) {
            load();
        } else {
            GLHelper.bindTexture(index);
        }
        TextureManager.getInstance().onTextureBind(this);
    }

    public void unbind() {
        GLHelper.bindTexture(0);
    }

    public static final class LoadFromTexelData implements LoadRoutine {
        @Override
        public boolean onLoad(Texture texture) {
            // Always reports success; the data object uploads its texels itself.
            texture.data.load(texture);
            return true;
        }

        @Override
        public void onUnload(Texture texture) {
        }
    }

    public static final class LoadNothing implements LoadRoutine {
        @Override
        public boolean onLoad(Texture texture) {
            // Allocates storage of the full size with no initial texels.
            GLHelper.fillTexture(texture.index, texture.width, texture.height, null);
            return true;
        }

        @Override
        public void onUnload(Texture texture) {
        }
    }

    public interface LoadRoutine {
        /**
         * Returns whether loading succeeded; false makes load() release the handle and the memory
         * again.
         */
        public boolean onLoad(Texture texture);

        public void onUnload(Texture texture);
    }
}
