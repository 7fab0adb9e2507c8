/*
 * Blinds transition: the scene height is split into slatCount bands, and each post frame draws a
 * black bar of height h ending at each band's endY. For IN, h shrinks from slatHeight to 0; for
 * OUT it grows from 0 to slatHeight. All sizes come from the scene size at construction.
 */
package mobi.galvorix.scripting.builtin.avg.effect;

import android.graphics.Color;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.scripting.Params;

public class BlindsEffect extends Effect
{
    /**黑色百叶逐渐收起、显示画面的效果。*/
    public static final int IN = 0;

    /**黑色百叶逐渐合上、遮住画面的效果。*/
    public static final int OUT = 1;

    private static final int DEFAULT_SLATS = 5;
    private int slatHeight;
    private int width;
    private int[] endY;
    private int style;
    private float step;
    private Rectangle slat;
    private int slatCount;
    private long duration;

    public BlindsEffect(Params params, int style, long duration)
    {
        super(params, duration);
        this.style = style;
        this.slatCount = DEFAULT_SLATS;
        this.duration = duration;
        init();
    }

    public BlindsEffect(Params params, int style, int slats, long duration)
    {
        super(params, duration);
        this.style = style;
        this.slatCount = slats;
        this.duration = duration;
        init();
    }

    private void init()
    {
        width = Engine.getGraphicsSystem().getSceneWidth();
        int height = Engine.getGraphicsSystem().getSceneHeight();
        endY = new int[slatCount];
        // Rounded up so the bands cover the full height: 500 split into 7 gives 72, and 7 × 72 =
        // 504.
        slatHeight = (int) Math.ceil((float) height / slatCount);
        // Pixels per millisecond, for example 96 pixels over 1000 ms gives 0.096.
        step = (float) slatHeight / duration;
        slat = new Rectangle();
        for (int i = 0; i < slatCount; i++)
        {
            // The far edge of band i, so a 480-high scene with 5 slats gives 96, 192, 288, 384 and
            // 480.
            endY[i] = slatHeight * (i + 1);
        }
    }

    @Override
    protected void onDoPostEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
        int h;
        if (finalFrame)
        {
            // The last frame sets the exact end state whatever the rounding: OUT fully covered, IN
            // fully open.
            h = (style == OUT) ? slatHeight : 0;
        }
        else
        {
            // At 500 ms with a step of 0.096, h = 48, so IN draws 96 - 48 = 48 and OUT draws 48.
            // The clamps below keep h within 0 to slatHeight.
            h = (int) Math.ceil(step * elapsedTime);
            if (style == IN)
            {
                h = slatHeight - h;
                if (h < 0)
                {
                    h = 0;
                }
            }
            else
            {
                if (h > slatHeight)
                {
                    h = slatHeight;
                }
            }
        }

        // One Rectangle is reused for every slat, and only y changes per band.
        slat.width = width;
        slat.height = h;
        for (int i = 0; i < slatCount; i++)
        {
            slat.x = 0;
            slat.y = endY[i] - h;
            batch.drawRectangle(slat, Color.BLACK);
        }
    }

    @Override
    protected void onDoPreEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
    }

}
