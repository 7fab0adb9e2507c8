/*
 * Turns a touch-down into a scene-coordinate message. Only ACTION_DOWN passes; its screen point is
 * mapped by the graphics system and enqueued on that system's message queue.
 */
package mobi.galvorix.androidui;

import android.view.MotionEvent;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.utils.Message;

public class EventHandler {

  @SuppressWarnings("static-access")
  public static void handle(MotionEvent event) {
    int actionType = event.getAction();
    if (actionType == MotionEvent.ACTION_DOWN) {
      Message msg = Message.obtain(event.getAction());
      float[] in = new float[] {
          event.getX(), event.getY()
      };
      float[] out = new float[2];
      Engine.getGraphicsSystem().mapScreenToScene(in, out);
      msg.arg1 = (int) out[0];
      msg.arg2 = (int) out[1];
      Engine.getGraphicsSystem().getMessageQueue().enqueueMessage(msg);
    }
  }
}
