/*
 * Timing base for scene effects. start stamps the clock once. Each frame, doPreEffect measures the
 * elapsed time, caps it at the duration and marks the final frame, and doPostEffect reuses that
 * stored value and returns true while more frames remain. doPreEffect must come first in a frame,
 * or doPostEffect sees a stale elapsed time and final-frame flag.
 */
package mobi.galvorix.scripting.builtin.avg.effect;

import android.os.SystemClock;

import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.scripting.Params;

public abstract class Effect
{
    private Params params;
    private long startTime;
    private long duration;
    private long elapsed;
    private boolean isStarted;
    private boolean finalFrame;

    public Effect(Params params, long duration)
    {
        this.params = params;
        this.duration = duration;
        isStarted = false;
        finalFrame = true;
    }

    public Params getParams()
    {
        return params;
    }

    public void start()
    {
        // Calling start again while running does not reset the clock.
        if (!isStarted)
        {
            startTime = SystemClock.uptimeMillis();
            isStarted = true;
            finalFrame = false;
        }
    }

    public boolean isRunning()
    {
        return isStarted;
    }

    protected long elapsedTime()
    {
        return SystemClock.uptimeMillis() - startTime;
    }

    public void doPreEffect(SpriteBatch batch)
    {
        if (isStarted)
        {
            elapsed = elapsedTime();
            // Once the duration is reached, both hooks get elapsed equal to the duration with
            // finalFrame set.
            if (elapsed >= duration)
            {
                elapsed = duration;
                finalFrame = true;
            }

            batch.begin();
            onDoPreEffect(batch, elapsed, finalFrame);
            batch.end();
        }
    }

    public boolean doPostEffect(SpriteBatch batch)
    {
        if (isStarted)
        {
            if (finalFrame)
            {
                // Cleared before drawing, so the final frame is drawn exactly once and later calls
                // do nothing.
                isStarted = false;
            }

            batch.begin();
            onDoPostEffect(batch, elapsed, finalFrame);
            batch.end();
            // False both when the effect is idle and on its final frame, so callers stop after the
            // last draw.
            if (!finalFrame)
            {
                return true;
            }
        }

        return false;
    }

    public void setLength(long length)
    {
        // Changing the length also stops the effect, so start must be called again. The
        // subclasses' per-millisecond steps were set at construction and stay as they were.
        isStarted = false;
        this.duration = length;
    }

    public long getLength()
    {
        return this.duration;
    }

    protected abstract void onDoPreEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame);

    protected abstract void onDoPostEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame);
}
