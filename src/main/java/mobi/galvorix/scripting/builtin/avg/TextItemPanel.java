/*
 * Draws the dialogue box background for a Texture: load paints a translucent black rounded
 * rectangle with a white outline onto a fresh bitmap and uploads it with GLHelper. getWidth and
 * getHeight return the unrounded size, and TextItem uses them as the region it draws from the
 * texture.
 */
package mobi.galvorix.scripting.builtin.avg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import mobi.galvorix.graphics.GLHelper;
import mobi.galvorix.graphics.TexelData;
import mobi.galvorix.graphics.Texture;
import mobi.galvorix.utils.MathUtils;

public class TextItemPanel implements TexelData
{
    private int width, height;

    public TextItemPanel(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void load(Texture texture)
    {
        // The bitmap takes the rounded dimensions while the rectangle uses width and height, so
        // the panel sits in the top-left and the rest stays transparent from eraseColor(0).
        int potWidth = MathUtils.roundUp2PowerOfTwo(width);
        int potHeight = MathUtils.roundUp2PowerOfTwo(height);
        Bitmap panel = Bitmap.createBitmap(potWidth, potHeight, Bitmap.Config.ARGB_8888);
        panel.eraseColor(0);

        Canvas canvas = new Canvas(panel);
        Paint rectPaintBorder = new Paint();
        rectPaintBorder.setColor(Color.WHITE);
        rectPaintBorder.setStyle(Style.STROKE);
        Paint rectPaintFill = new Paint();
        rectPaintFill.setColor(Color.BLACK);
        rectPaintFill.setStyle(Style.FILL);
        // An alpha of 80 out of 255 keeps the fill mostly see-through.
        rectPaintFill.setAlpha(80);
        // The right and bottom edges are one pixel in, so the outline stroke stays inside the
        // panel.
        RectF rectF = new RectF(0, 0, width - 1, height - 1);
        canvas.drawRoundRect(rectF, 3, 3, rectPaintFill);
        canvas.drawRoundRect(rectF, 3, 3, rectPaintBorder);

        GLHelper.fillTexture(texture.getIndex(), potWidth, potHeight, panel);
        // The bitmap is recycled once its pixels are in the texture, since nothing else here holds
        // it.
        panel.recycle();
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

}
