package mobi.galvorix.engine;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Layout utilities for adjust the coordinates for different size of the screen.
 */
public final class Layout {

  /**
   * Shared by all callers; width and height read 0 until checkScreenResolution fills it, which
   * Engine.start does first.
   */
  private static DisplayMetrics metrics = new DisplayMetrics();

  public static final void checkScreenResolution(Activity activity) {
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
  }

  final public static int getScreenWidth() {
    return metrics.widthPixels;
  }

  final public static int getScreenHeight() {
    return metrics.heightPixels;
  }

}
