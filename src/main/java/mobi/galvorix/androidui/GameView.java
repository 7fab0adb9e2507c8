package mobi.galvorix.androidui;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.GameActivity;

/**
 * The GL surface of the game. Its renderer hands the surface's life and each frame to the graphics
 * system, and its touches go to the EventHandler.
 */
public class GameView extends GLSurfaceView {

  public GameView(GameActivity activity) {
    super(activity);
    setRenderer(new Renderer() {

      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Engine.getGraphicsSystem().onSurfaceCreated(gl, config);
      }

      @Override
      public void onSurfaceChanged(GL10 gl, int width, int height) {
        Engine.getGraphicsSystem().onSurfaceChanged(gl, width, height);
      }

      @Override
      public void onDrawFrame(GL10 gl) {
        Engine.getGraphicsSystem().onDrawFrame(gl);
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    EventHandler.handle(event);
    return true;
  }
}
