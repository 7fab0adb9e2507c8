/*
 * Measures frames per second: count is called once per frame and, once at least a second has
 * passed, turns the frames seen into a rate and starts a new window; getFPS returns NaN until the
 * first window completes.
 */
package mobi.galvorix.graphics;

public final class FPSCounter {
  
  private static final long INTERVAL = 1000L;

  private float fps;
  private int frameCounter;
  private long startTick;

  public FPSCounter() {
    reset();
  }

  public void reset() {
    startTick = System.currentTimeMillis();
    frameCounter = 0;
    fps = Float.NaN;
  }

  public void count() {
    long currentTick = System.currentTimeMillis();
    long interval = currentTick - startTick;
    frameCounter++;
    if (interval >= INTERVAL) {
      // Frames scaled to one second, e.g. 45 frames over 1500 ms gives 45 * 1000 / 1500 = 30.0.
      fps = (float) (frameCounter * INTERVAL) / interval;
      frameCounter = 0;
      startTick = currentTick;
    }
  }

  public float getFPS() {
    return fps;
  }

}
