/*
 * Blinks the scene black. The duration is split into 2 × times - 1 equal intervals, and the state
 * flips between ON and OFF whenever an interval has passed. A full-screen black rectangle is drawn
 * while the state is OFF.
 */
package mobi.galvorix.scripting.builtin.avg.effect;

import android.graphics.Color;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.scripting.Params;

public class Flash extends Effect
{
    private static final int ON = 1;
    private static final int OFF = 0;
    private long interval;
    private long last;
    private int lastState;

    public Flash(Params params, long duration)
    {
        this(params, duration, 1);
    }

    public Flash(Params params, long duration, int times)
    {
        super(params, duration);
        init(duration, times);
    }

    private void init(long duration, int times)
    {
        // For times = 3 over 1000 ms, each of the 5 intervals is 200 ms.
        interval = duration / (times * 2 - 1);
        last = 0;
    }

    @Override
    protected void onDoPostEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
        // The final frame never flips the state, so whichever state holds is drawn once more.
        if (!finalFrame)
        {
            if (elapsedTime - last >= interval)
            {
                switch (lastState)
                {
                    case ON:
                        lastState = OFF;
                        break;

                    case OFF:
                        lastState = ON;
                        break;
                }
                last = elapsedTime;
            }
        }

        // lastState starts at 0, which is OFF, so the scene is black from the first frame until
        // one interval has passed. With times = 2 it goes black, then clear, then black.
        if (lastState == OFF)
        {
            Rectangle rect = new Rectangle();
            rect.x = 0;
            rect.y = 0;
            rect.width = Engine.getGraphicsSystem().getSceneWidth();
            rect.height = Engine.getGraphicsSystem().getSceneHeight();
            batch.drawRectangle(rect, Color.BLACK);
        }
    }

    @Override
    protected void onDoPreEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
    }

}
