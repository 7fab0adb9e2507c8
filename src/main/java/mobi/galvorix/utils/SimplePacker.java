/*
 * Places rectangles left to right in rows inside a fixed width-by-height area, each row as tall as
 * its tallest rectangle. pack works on copies of the cursor state and commits them only on
 * success, so a failed call changes nothing.
 */
package mobi.galvorix.utils;

import android.graphics.Point;

public final class SimplePacker implements Packer {

    private int width;
    private int lastX;
    private int lastY;

    private int height;
    private int maxHeightOfCurrentRow;

    public SimplePacker(int width, int height) {
        this.width = width;
        this.height = height;
        reset();
    }
    
    @Override
    public void reset() {
        maxHeightOfCurrentRow = 0;
        lastX = 0;
        lastY = 0;
    }

    @Override
    public Point pack(final int rectWidth, final int rectHeight) {
        if (rectWidth > width || rectHeight > height) {
            return null;
        }

        Point ret;
        int tryX = lastX;
        int tryY = lastY;
        int tryMaxHeightOfCurrentRow = maxHeightOfCurrentRow;

        // Wraps to a new row under the tallest rectangle so far: width 100, lastX 80, a 30-wide
        // rectangle and row height 20 give (0, lastY + 20).
        if (tryX + rectWidth > width) {
            tryX = 0;
            tryY += tryMaxHeightOfCurrentRow;
            tryMaxHeightOfCurrentRow = 0;
        }

        if (tryY + rectHeight > height) {
            ret = null;
        }
        else {
            ret = new Point(tryX, tryY);
            lastX = tryX + rectWidth;
            lastY = tryY;
            maxHeightOfCurrentRow = (tryMaxHeightOfCurrentRow < rectHeight ? rectHeight : tryMaxHeightOfCurrentRow);
        }

        return ret;
    }
}
