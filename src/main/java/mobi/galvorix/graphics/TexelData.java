/*
 * Supplies a texture's source size and uploads its texels during loading.
 */
package mobi.galvorix.graphics;

public interface TexelData {
    int getWidth();

    int getHeight();

    void load(Texture texture);
}
