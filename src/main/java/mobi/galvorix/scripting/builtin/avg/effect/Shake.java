/*
 * Shakes the scene: the pre hook pushes a ModelView translation by a random offset, and the post
 * hook pops it, so the two must run as a pair every frame. A new offset is picked at most once per
 * interval of 1000/frequency ms, and between picks the last one is reused. Because Effect sets
 * finalFrame in the pre hook, both hooks skip the final frame together and the matrix stack stays
 * balanced.
 */
package mobi.galvorix.scripting.builtin.avg.effect;

import java.util.Random;

import mobi.galvorix.graphics.GLHelper;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.scripting.Params;

public class Shake extends Effect
{
    private static final int DEFAULT_STRENGTH = 5;
    private static final float DEFAULT_FREQUENCY = 20f;
    /**
     * True at first, so the first frame picks an offset before any interval has passed.
     */
    private boolean doOneShake = true;
    private Random rnd;
    private int interval;
    private long lastShakeTime = 0;
    private int strength;
    private int xOffset, yOffset;

    public Shake(Params params, int strength, float frequency, long duration)
    {
        super(params, duration);
        init(strength, frequency);
    }

    public Shake(Params params, long duration)
    {
        super(params, duration);
        init(DEFAULT_STRENGTH, DEFAULT_FREQUENCY);
    }

    /**
     * Public, so it can be called again to change strength and frequency; it also replaces the
     * Random.
     */
    public void init(int strength, float frequency)
    {
        this.strength = strength;
        // 20 Hz gives 50 ms. A frequency above 1000 gives 0, so a new offset is picked every
        // frame.
        interval = (int) (1000f / frequency);
        rnd = new Random();
    }

    @Override
    protected void onDoPostEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
        if (!finalFrame)
        {
            // 弹出当前存在的平移矩阵。
            GLHelper.selectMatrix(GLHelper.MatrixMode.ModelView);
            GLHelper.matrixPop();
        }
    }

    @Override
    protected void onDoPreEffect(SpriteBatch batch, long elapsedTime, boolean finalFrame)
    {
        int xSign, ySign;
        if (!finalFrame)
        {
            if (elapsedTime - lastShakeTime >= interval)
            {
                doOneShake = true;
                lastShakeTime = elapsedTime;
            }

            if (doOneShake)
            {
                xSign = rnd.nextBoolean() ? 1 : -1;
                ySign = rnd.nextBoolean() ? 1 : -1;
                // nextInt(strength) gives 0 to strength - 1, so the default 5 allows offsets from
                // -4 to 4 on each axis. A strength of 0 or less makes nextInt throw.
                xOffset = rnd.nextInt(strength) * xSign;
                yOffset = rnd.nextInt(strength) * ySign;
                doOneShake = false;
            }

            // 压入一个新的平移矩阵。
            GLHelper.selectMatrix(GLHelper.MatrixMode.ModelView);
            GLHelper.matrixPush();
            GLHelper.matrixTranslate(xOffset, yOffset);
        }
    }
}
