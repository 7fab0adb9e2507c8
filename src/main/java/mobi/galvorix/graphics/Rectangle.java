package mobi.galvorix.graphics;

/**
 * An area in scene coordinates: x, y is its lower left corner.
 */
public class Rectangle {
	public int x, y, width, height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
