package mobi.galvorix.graphics;

import android.util.Log;

import java.text.DecimalFormat;

/**
 * Texture Manager maintains every Texture ever created and tracks the memory usage.
 * <p>
 * When users load a texture, this class responds to that operation and maintains
 * the memory usage. If the memory usage exceeds a preset number, it unloads several
 * textures to free memory space.
 */
public final class TextureManager {
    private static final String TAG = "TextureManager";
    private static final DecimalFormat decimalFormatter = new DecimalFormat("###,###.#");
    private static TextureManager instance = new TextureManager();
    public static TextureManager getInstance() {
        return instance;
    }
    /**
     * textures and lastUsage are parallel arrays. The first tip slots are live, and a texture's
     * refId is its slot.
     */
    private int arraySize = 32;
    private Texture[] textures = new Texture[this.arraySize];
    private int[] lastUsage = new int[this.arraySize];
    private int tip = 0;
    // incremented on every bind
    private int tick = 0;
    private int memoryUsage = 0;
    // Default: 10 MB
    private int memoryUsageThreshold = 1024 * 1024 * 10;

    private TextureManager() {

    }

    /**
     * The identity check rejects refIds left stale by removal or onStop.
     */
    public int findTexture(Texture texture) {
        int refId = texture.refId;
        if (refId < 0 || refId >= tip) {
            return -1;
        }
        if (textures[refId] == texture) {
            return refId;
        } else {
            return -1;
        }
    }

    private void resizeArray(int newSize) {
        Texture[] newTextures = new Texture[newSize];
        int[] newLastUsage = new int[newSize];
        System.arraycopy(textures, 0, newTextures, 0, tip);
        System.arraycopy(lastUsage, 0, newLastUsage, 0, tip);
        arraySize = newSize;
        textures = newTextures;
        lastUsage = newLastUsage;
        System.gc();
    }

    public void addTexture(Texture texture) {
        int i = findTexture(texture);
        if (i < 0) {
            texture.refId = tip;
            textures[tip] = texture;
            lastUsage[tip] = 0;
            tip++;
        }
        // Growing as soon as the array fills keeps textures[tip] writable for the next add.
        if (tip == arraySize) {
            resizeArray(arraySize << 1);
        }
    }

    private void swap(int i, int j) {
        Texture t = textures[i];
        textures[i] = textures[j];
        textures[j] = t;
        int u = lastUsage[i];
        lastUsage[i] = lastUsage[j];
        lastUsage[j] = u;
    }

    public void removeTexture(Texture texture) {
        int i = findTexture(texture);
        if (i >= 0) {
            // This order also works when removing the last slot: its refId is first set to itself,
            // then to -1.
            textures[tip - 1].refId = textures[i].refId;
            texture.refId = -1;
            // copy the last texture and it's usage to this index,
            // and then remove elements from the end of arrays,
            // so the other elements in array need not moving,
            // but this method changes the order of array
            swap(i, tip - 1);
            tip--;
        }
    }

    /**
     * Marks every tracked texture unloaded without deleting handles, so usage restarts from zero.
     */
    public void invalidateAllTextures() {
        for (int i = 0; i < tip; i++) {
            textures[i].invalidate();
        }
        memoryUsage = 0;
    }

    // returns the loaded texture with the oldest bind tick, or -1 if none is loaded
    private int findLRUTexture() {
        // If nothing is loaded, i ends at tip and the second loop does not run. Never-bound
        // textures have usage 0, and ties go to the lowest slot.
        int minUsage = -1;
        int ltRefId = -1;
        int i;
        for (i = 0; i < tip; i++) {
            if (textures[i].isLoaded()) {
                minUsage = lastUsage[i];
                ltRefId = i;
                break;
            }
        }
        for (int j = i + 1; j < tip; j++) {
            if (textures[j].isLoaded() && lastUsage[j] < minUsage) {
                minUsage = lastUsage[j];
                ltRefId = j;
            }
        }
        return ltRefId;
    }

    /**
     * Unloads the least recently bound textures until the new one fits. If nothing more can be
     * unloaded, it is loaded anyway over the threshold. Each unload lowers memoryUsage through
     * onTextureUnload, so the loop makes progress.
     */
    public void onTextureLoad(Texture texture) {
        while (memoryUsage + texture.size() > memoryUsageThreshold) {
            int i = findLRUTexture();
            if (i < 0) {
                break;
            }
            textures[i].unload();
        }
        memoryUsage += texture.size();
        // Logged in kilobytes with one decimal; 524288 bytes prints as 512.
        Log.i(TAG, "A Texture is loaded. Memory usage increases to " + decimalFormatter.format(memoryUsage / 1024f) + "KBytes.");
    }

    public void onTextureUnload(Texture texture) {
        memoryUsage -= texture.size();
        Log.i(TAG, "A Texture is unloaded. Memory usage reduces to " + decimalFormatter.format(memoryUsage / 1024f) + "KBytes.");
    }

    public void onTextureBind(Texture texture) {
        int i = findTexture(texture);
        if (i >= 0) {
            tick += 1;
            lastUsage[i] = tick;
        }
    }

    /**
     * Forgets all textures without touching them. Their stale refIds then fail findTexture.
     */
    public void onStop() {
        tip = 0;
        tick = 0;
        memoryUsage = 0;
    }

}
