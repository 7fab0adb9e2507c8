package device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the GL ES 1.1 driver, which this machine lacks; not part of the game. Its gl
 * implements GL10, GL11 and GL11Ext: it gives version and extension strings (VBOs supported),
 * GL_MAX_TEXTURE_SIZE, new buffer and texture handles and no errors, and counts the draw calls.
 * Every other call does nothing.
 */
public final class StubGL implements InvocationHandler {
  public static final int MAX_TEXTURE_SIZE = 2048;

  public final GL10 gl = (GL10) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
      new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, this);
  /** Draw calls since the count was last set to 0. */
  public int drawCalls;
  private int lastHandle;

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    String name = method.getName();
    if (name.startsWith("glDraw")) {
      drawCalls++;
    }
    switch (name) {
      case "glGetString":
        int what = (Integer) args[0];
        return what == GL10.GL_VERSION ? "OpenGL ES-CM 1.1"
            : what == GL10.GL_EXTENSIONS ? "GL_OES_vertex_buffer_object GL_OES_draw_texture" : "stand-in";
      case "glGetIntegerv":
        if ((Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
          put(args, 0, MAX_TEXTURE_SIZE);
        }
        break;
      case "glGenBuffers":
      case "glGenTextures":
        for (int i = 0; i < (Integer) args[0]; i++) {
          put(args, i, ++lastHandle);
        }
        break;
      case "hashCode":
        return System.identityHashCode(proxy);
      case "equals":
        return proxy == args[0];
      case "toString":
        return "StubGL";
    }
    Class<?> type = method.getReturnType();
    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
  }

  /** Writes value at place i of the call's IntBuffer (from its position) or int array (from its offset). */
  private static void put(Object[] args, int i, int value) {
    if (args[1] instanceof IntBuffer) {
      IntBuffer buffer = (IntBuffer) args[1];
      buffer.put(buffer.position() + i, value);
    } else {
      ((int[]) args[1])[(Integer) args[2] + i] = value;
    }
  }
}
