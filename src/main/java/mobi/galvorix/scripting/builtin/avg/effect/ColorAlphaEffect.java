/*
 * Covers the whole scene each post frame with the given colour at an alpha that moves linearly
 * from fromAlpha to toAlpha over the duration. The final frame uses toAlpha exactly.
 */
package mobi.galvorix.scripting.builtin.avg.effect;

import android.graphics.Color;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.scripting.Params;

public class ColorAlphaEffect extends Effect
{
    private int color = Color.WHITE;
    private int fromAlpha = 0;
    private int toAlpha = 255;
    private float step;

    public ColorAlphaEffect(Params params, int color, int fromAlpha, int toAlpha, long duration)
    {
        super(params, duration);
        this.color = color;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        // The step is negative when fading down: from 255 to 0 over 500 ms gives -0.51 per ms.
        step = (float) (toAlpha - fromAlpha) / duration;
    }

    @Override
    protected void onDoPostEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
        // At 250 ms that is 255 + (int)(-127.5) = 255 - 127 = 128, since the cast truncates toward
        // zero.
        int alpha = fromAlpha + (int) (elapsedTime * step);
        if (finalFrame)
        {
            alpha = toAlpha;
        }
        Rectangle rect = new Rectangle();
        rect.x = 0;
        rect.y = 0;
        rect.width = Engine.getGraphicsSystem().getSceneWidth();
        rect.height = Engine.getGraphicsSystem().getSceneHeight();
        // Keeps the colour's low 24 RGB bits and puts alpha in the top byte. Effect caps elapsed
        // at the duration, so alpha stays between fromAlpha and toAlpha.
        batch.drawRectangle(rect, (color & 0xFFFFFF) | (alpha << 24));
    }

    @Override
    protected void onDoPreEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
    }
}
