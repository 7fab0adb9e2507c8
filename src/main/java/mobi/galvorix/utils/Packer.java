/*
 * Places rectangles of a given size, returning a position or null; reset restarts placement.
 */
package mobi.galvorix.utils;

import android.graphics.Point;

public interface Packer {

    public Point pack(int rectWidth, int rectHeight);
    public void reset();
}
