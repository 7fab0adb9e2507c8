/*
 * Turns a GL error code into the name of its GL10 constant for error messages, and falls back to
 * the code's decimal digits for any code it does not list.
 */
package mobi.galvorix.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Names GL error codes for messages.
 */
public final class GLConstantName {

  public static String whatIs(int code) {
    switch (code) {
    case GL10.GL_INVALID_ENUM:
      return "GL_INVALID_ENUM";
    case GL10.GL_INVALID_VALUE:
      return "GL_INVALID_VALUE";
    case GL10.GL_INVALID_OPERATION:
      return "GL_INVALID_OPERATION";
    case GL10.GL_STACK_OVERFLOW:
      return "GL_STACK_OVERFLOW";
    case GL10.GL_STACK_UNDERFLOW:
      return "GL_STACK_UNDERFLOW";
    case GL10.GL_OUT_OF_MEMORY:
      return "GL_OUT_OF_MEMORY";
    default:
      // Unlisted codes, GL_NO_ERROR among them, come back as their decimal number.
      return String.valueOf(code);
    }
  }

  private GLConstantName() {
  }
}
