package mobi.galvorix.graphics;

/**
 * A part of a texture, in texels.
 */
public class TextureRegion {
	public Texture texture;
	public int x, y, width, height;

	public TextureRegion(Texture texture, int x, int y, int width, int height) {
		this.texture = texture;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
