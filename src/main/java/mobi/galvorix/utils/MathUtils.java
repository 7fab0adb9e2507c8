package mobi.galvorix.utils;

public final class MathUtils {

    // Smears the highest set bit of (x - 1) into all lower bits, then adds one.
    public static final int roundUp2PowerOfTwo(int unsignedInteger) {
        int x = unsignedInteger;
        // Decrementing first keeps exact powers unchanged: 8 stays 8, 9 becomes 16. Input 0
        // returns 0.
        x--;
        x |= x >> 1;
        x |= x >> 2;
        x |= x >> 4;
        x |= x >> 8;
        x |= x >> 16;
        x++;
        return x;
    }

    public static final boolean isPointInRect(int ptX, int ptY, int rectX, int rectY, int rectWidth, int rectHeight) {
        return ptX >= rectX
                && ptX < (rectX + rectWidth)
                && ptY >= rectY
                && ptY < (rectY + rectHeight);
    }
}
