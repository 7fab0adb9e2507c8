package mobi.galvorix.graphics;

/**
 * A rectangle: its corner x, y and its width and height.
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
