/*
 * Static front end to one OpenGL ES 1.x context used for 2D drawing. setGL must be called first
 * with each new context: it resets the cached state, probes the device and applies default
 * blending, clear color and culling. Methods that change bindings, matrix mode, texture env mode,
 * capabilities or client states compare with the cached value and call GL only on a change, so
 * state altered by direct GL calls elsewhere leaves the cache stale. After GL calls the wrappers
 * use checkGLError, which, depending on two flags, logs or throws GLCallFailed.
 */
package mobi.galvorix.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import mobi.galvorix.engine.Env;

public final class GLHelper {

  /**
   * Capabilities for enable and disable; each constant's ordinal indexes the caps cache and
   * value() is the GL enum passed to glEnable or glDisable.
   */
  public static enum Cap {

    AlphaTest(GL10.GL_ALPHA_TEST),
    Blend(GL10.GL_BLEND),
    ColorLogicOp(GL11.GL_COLOR_LOGIC_OP),
    ClipPlane0(GL11.GL_CLIP_PLANE0),
    ClipPlane1(GL11.GL_CLIP_PLANE1),
    ClipPlane2(GL11.GL_CLIP_PLANE2),
    ClipPlane3(GL11.GL_CLIP_PLANE3),
    ClipPlane4(GL11.GL_CLIP_PLANE4),
    ClipPlane5(GL11.GL_CLIP_PLANE5),
    ColorMaterial(GL10.GL_COLOR_MATERIAL),
    CullFace(GL10.GL_CULL_FACE),
    DepthTest(GL10.GL_DEPTH_TEST),
    Dither(GL10.GL_DITHER),
    Fog(GL10.GL_FOG),
    Light0(GL10.GL_LIGHT0),
    Light1(GL10.GL_LIGHT1),
    Light2(GL10.GL_LIGHT2),
    Light3(GL10.GL_LIGHT3),
    Light4(GL10.GL_LIGHT4),
    Light5(GL10.GL_LIGHT5),
    Light6(GL10.GL_LIGHT6),
    Light7(GL10.GL_LIGHT7),
    Lighting(GL10.GL_LIGHTING),
    LineSmooth(GL10.GL_LINE_SMOOTH),
    Multisample(GL11.GL_MULTISAMPLE),
    Normalize(GL10.GL_NORMALIZE),
    PointSmooth(GL10.GL_POINT_SMOOTH),
    PointSpriteOES(GL11.GL_POINT_SPRITE_OES),
    PolygonOffsetFill(GL11.GL_POLYGON_OFFSET_FILL),
    RescaleNormal(GL11.GL_RESCALE_NORMAL),
    SampleAlphaToCoverage(GL11.GL_SAMPLE_ALPHA_TO_COVERAGE),
    SampleAlphaToOne(GL11.GL_SAMPLE_ALPHA_TO_ONE),
    SampleCoverage(GL11.GL_SAMPLE_COVERAGE),
    ScissorTest(GL10.GL_SCISSOR_TEST),
    StencilTest(GL10.GL_STENCIL_TEST),
    Texture2D(GL10.GL_TEXTURE_2D);

    private final int value;

    private Cap(int value) {
      this.value = value;
    }

    public final int value() {
      return value;
    }

  }

  /**
   * Vertex array kinds for enableClientState and disableClientState, with ordinals indexing the
   * clientStates cache.
   */
  public static enum ClientState {

    ColorArray(GL10.GL_COLOR_ARRAY),
    NormalArray(GL10.GL_NORMAL_ARRAY),
    PointSizeArrayOES(GL11.GL_POINT_SIZE_ARRAY_OES),
    TextureCoordArray(GL10.GL_TEXTURE_COORD_ARRAY),
    VertexArray(GL10.GL_VERTEX_ARRAY);

    private final int value;

    private ClientState(int value) {
      this.value = value;
    }

    public final int value() {
      return value;
    }

  }

  /**
   * Unchecked exception thrown by checkGLError when a GL error is found and setThrowOnErrors(true)
   * has been called.
   */
  public static final class GLCallFailed extends RuntimeException {

    private static final long serialVersionUID = -7990886144116126207L;

    public GLCallFailed() {
    }

    public GLCallFailed(String detailMessage) {
      super(detailMessage);
    }

    public GLCallFailed(String detailMessage, Throwable throwable) {
      super(detailMessage, throwable);
    }

    public GLCallFailed(Throwable throwable) {
      super(throwable);
    }

  }

  /**
   * Matrix stacks selectable through selectMatrix, which caches the current one.
   */
  public static enum MatrixMode {
    ModelView(GL10.GL_MODELVIEW),
    Projection(GL10.GL_PROJECTION),
    Texture(GL10.GL_TEXTURE);

    private final int value;

    private MatrixMode(int value) {
      this.value = value;
    }

    public final int value() {
      return value;
    }
  }

  private static final String TAG = "GLHelper";

  /**
   * Radians per degree, pi/180; dividing a radian angle by it gives degrees.
   */
  private static final float deg2rad = (float) (Math.PI / 180.0f);

  /**
   * Null until setGL; every wrapper dereferences it, so calling any of them earlier throws
   * NullPointerException.
   */
  private static GL10 gl = null;

  /**
   * Starts as ModelView, the matrix mode a new GL context has, and setGL resets it to that.
   */
  private static MatrixMode matrixMode = MatrixMode.ModelView;

  /**
   * Cached bindings; 0 means nothing bound, which is also what a fresh context has.
   */
  private static int texture = 0;
  private static int arrayBuffer = 0;
  private static int elementArrayBuffer = 0;
  /**
   * When false, detected GL errors are logged as warnings instead of thrown.
   */
  private static boolean throwOnErrors = false;
  /**
   * When false, checkGLError skips glGetError entirely and always reports no error.
   */
  private static boolean checkGLCalls = true;
  /**
   * GL_MODULATE is the default texture environment mode, so it starts cached as that.
   */
  private static int textureFunction = GL10.GL_MODULATE;

  /**
   * Set by checkDeviceCapabilities; drawTextureEnabled is set to false there whatever the
   * extension support.
   */
  static boolean vboEnabled = false;
  static boolean drawTextureEnabled = false;

  /**
   * Replaced by the GL_MAX_TEXTURE_SIZE value when setGL probes the device.
   */
  static int maximumSupportedTextureSize = 64;

  /**
   * Binds a buffer object only when it differs from the cached binding for its target; targets
   * other than the array and element array buffers are ignored without any GL call.
   */
  public static final void bindBuffer(int target, int buffer) {
    switch (target) {
    case GL11.GL_ARRAY_BUFFER:
      if (arrayBuffer != buffer) {
        ((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, buffer);
        checkGLError();
        arrayBuffer = buffer;
      }
      break;

    case GL11.GL_ELEMENT_ARRAY_BUFFER:
      if (elementArrayBuffer != buffer) {
        ((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buffer);
        checkGLError();
        elementArrayBuffer = buffer;
      }
      break;

    default:
      break;
    }
  }

  /**
   * Switches the current matrix stack only when it differs from the cached mode; the matrix
   * methods below act on whichever stack is selected.
   */
  public static final void selectMatrix(MatrixMode mode) {
    if (mode != matrixMode) {
      gl.glMatrixMode(mode.value());
      checkGLError();
      matrixMode = mode;
    }
  }

  public static final void matrixPush() {
    gl.glPushMatrix();
    checkGLError();
  }

  public static final void matrixPop() {
    gl.glPopMatrix();
    checkGLError();
  }

  public static final void matrixLoadIdentity() {
    gl.glLoadIdentity();
    checkGLError();
  }

  public static final void matrixTranslate(float x, float y) {
    gl.glTranslatef(x, y, 0.0f);
    checkGLError();
  }

  /**
   * Rotates about the z axis, so drawing stays in the xy plane; angle is in degrees as glRotatef
   * expects.
   */
  public static final void matrixRotate(float angle) {
    gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
    checkGLError();
  }

  /**
   * Converts radian angles before rotating, e.g. pi/2 divided by pi/180 gives 90 degrees.
   */
  public static final void matrixRotate(float angle, boolean isDegree) {
    if (isDegree) {
      gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
      checkGLError();
    } else {
      gl.glRotatef(angle / deg2rad, 0.0f, 0.0f, 1.0f);
      checkGLError();
    }
  }

  public static final void matrixScale(float x, float y) {
    gl.glScalef(x, y, 1.0f);
    checkGLError();
  }

  /**
   * Replaces the whole storage of the buffer currently bound to target, so bindBuffer must be
   * called first; size is in bytes.
   */
  public static final void fillBuffer(int target, int size, Buffer data, int usage) {
    ((GL11) gl).glBufferData(target, size, data, usage);
    checkGLError();
  }

  /**
   * Overwrites size bytes starting at byte offset in the bound buffer's existing storage without
   * reallocating it.
   */
  public static final void fillBuffer(int target, int offset, int size, Buffer data) {
    ((GL11) gl).glBufferSubData(target, offset, size, data);
    checkGLError();
  }

  /**
   * Binds to GL_TEXTURE_2D only when index differs from the cached texture; fillTexture,
   * drawTexture and loadImageIntoTexture go through here and leave the texture bound.
   */
  public static final void bindTexture(int index) {
    if (texture != index) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, index);
      checkGLError();
      texture = index;
    }
  }

  /**
   * Reads vendor, renderer, version and extension strings and the maximum texture size, then
   * decides which optional paths the renderer may use; gl must already be set.
   */
  private static final void checkDeviceCapabilities() {
    String vendor = gl.glGetString(GL10.GL_VENDOR);
    String renderer = gl.glGetString(GL10.GL_RENDERER);
    String version = gl.glGetString(GL10.GL_VERSION);
    String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
    Log.i(TAG, "VENDOR: " + vendor);
    Log.i(TAG, "RENDERER: " + renderer);
    Log.i(TAG, "VERSION: " + version);
    // A version string ending in 1.0 means VBOs need the vertex_buffer_object extension, and any
    // other version is taken to have them; either way the use-vbo environment setting must also be
    // true.
    final boolean isGLES10 = version.endsWith("1.0");
    final boolean vboSupport = extensions.contains("vertex_buffer_object");
    final boolean drawTextureSupport = extensions.contains("draw_texture");
    vboEnabled = (!isGLES10 || vboSupport) && (Boolean) Env.getEnv().get("use-vbo");
    drawTextureEnabled = false;
    int[] buf = new int[1];
    gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, buf, 0);
    maximumSupportedTextureSize = buf[0];

    String vboEnabledString = "VBO Support: " + (vboSupport ? "YES" : "NO");
    // Supported but not enabled, either through the use-vbo setting or, for draw texture,
    // unconditionally.
    if (vboSupport && !vboEnabled) {
      vboEnabledString += ", but manually DISABLED.";
    }

    String drawTextureEnabledString = "DrawTexture Support: " + (drawTextureSupport ? "YES" : "NO");
    if (drawTextureSupport && !drawTextureEnabled) {
      drawTextureEnabledString += ", but manually DISABLED.";
    }

    Log.i(TAG, vboEnabledString);
    Log.i(TAG, drawTextureEnabledString);
    Log.i(TAG, "Maximum Texture Size: " + maximumSupportedTextureSize);
  }

  /**
   * Returns true when an error was found and logged, and false when checks are off or no error is
   * pending. The GL state dump is logged before the exception is thrown, so it appears in both
   * modes.
   */
  private static final boolean checkGLError() {
    if (checkGLCalls) {
      int error = gl.glGetError();
      if (error != GL10.GL_NO_ERROR) {
        String errorMsg = "The last GL call failed. Error code: " + GLConstantName.whatIs(error) + ".";
        dumpGLStates();
        if (throwOnErrors) {
          throw new GLCallFailed(errorMsg);
        }
        Log.w(TAG, errorMsg);
        return true;
      }
    }
    return false;
  }

  /**
   * Logs the bindings GL itself reports, which may differ from the cached fields, and whether each
   * bound name is still a live buffer or texture.
   */
  public static final void dumpGLStates() {
    Log.i(TAG, "Some states for debugging: ");
    int[] helper = new int[16];
    gl.glGetIntegerv(GL11.GL_ARRAY_BUFFER_BINDING, helper, 0);
    gl.glGetIntegerv(GL11.GL_ELEMENT_ARRAY_BUFFER_BINDING, helper, 1);
    gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, helper, 2);
    Log.i(TAG, "GL_ARRAY_BUFFER_BINDING: " + helper[0] + ", IsBuffer test: " + ((GL11) gl).glIsBuffer(helper[0]));
    Log.i(TAG,
        "GL_ELEMENT_ARRAY_BUFFER_BINDING: " + helper[1] + ", IsBuffer test: " + ((GL11) gl).glIsBuffer(helper[1]));
    Log.i(TAG, "GL_TEXTURE_BINDING_2D: " + helper[2] + ", IsTexture test: " + ((GL11) gl).glIsTexture(helper[2]));
  }

  public static final void clearScreen() {
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    checkGLError();
  }

  /**
   * Generates one buffer name into the shared one-int scratch buffer and returns it; the name is
   * not bound here.
   */
  public static int createBufferHandle() {
    intBufHelper.position(0);
    ((GL11) gl).glGenBuffers(1, intBufHelper);
    checkGLError();
    return intBufHelper.get(0);
  }

  public static final void deleteBuffer(int index) {
    GL11 gl = (GL11) GLHelper.gl;
    // The scratch buffer is rewound after put so glDeleteBuffers reads the name from index 0
    // rather than past it.
    intBufHelper.position(0);
    intBufHelper.put(index);
    intBufHelper.position(0);
    gl.glDeleteBuffers(1, intBufHelper);
    checkGLError();
    // GL unbinds a deleted buffer, so the cache forgets it too.
    if (arrayBuffer == index)
      arrayBuffer = 0;
    if (elementArrayBuffer == index)
      elementArrayBuffer = 0;
  }

  /**
   * Generates one texture name the same way; the texture has no storage until fillTexture.
   */
  public static final int createTextureHandle() {
    intBufHelper.position(0);
    gl.glGenTextures(1, intBufHelper);
    checkGLError();
    return intBufHelper.get(0);
  }

  /**
   * Binds the texture, sets nearest filtering and edge clamping, then allocates its level-0 RGBA
   * storage.
   */
  public static final void fillTexture(int index, int width, int height, Bitmap bitmap) {
    bindTexture(index);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    // With no bitmap, width by height storage is allocated with undefined contents; with a bitmap,
    // GLUtils takes the size from the bitmap itself and width and height are not used.
    if (bitmap == null) {
      gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
    } else {
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap, GL10.GL_UNSIGNED_BYTE, 0);
    }
    checkGLError();
  }

  public static final void deleteTexture(int texture) {
    intBufHelper.position(0);
    intBufHelper.put(texture);
    intBufHelper.position(0);
    gl.glDeleteTextures(1, intBufHelper);
    checkGLError();
    // GL unbinds a deleted texture, so the cache forgets it too.
    if (GLHelper.texture == texture)
      GLHelper.texture = 0;
  }

  /**
   * Draws a textured rectangle straight to the screen with the OES draw-texture extension: src is
   * the crop rectangle in texels, set as a parameter of the bound texture, and dest is passed to
   * glDrawTexivOES. Both buffers are rewound because GL reads from their current position.
   */
  public static final void drawTexture(int texture, IntBuffer src, IntBuffer dest) {
    bindTexture(texture);
    GL11 gl = (GL11) GLHelper.gl;
    src.position(0);
    gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, src);
    checkGLError();
    GL11Ext glext = (GL11Ext) GLHelper.gl;
    dest.position(0);
    glext.glDrawTexivOES(dest);
    checkGLError();
  }

  public static final int getMaximumSupportedTextureSize() {
    return maximumSupportedTextureSize;
  }

  public static final boolean isDrawTextureEnabled() {
    return drawTextureEnabled;
  }

  public static final boolean isVBOEnabled() {
    return vboEnabled;
  }

  /**
   * Copies bitmap into an existing texture at texel (x, y) without reallocating, so the texture
   * must already have storage large enough, e.g. from fillTexture. The success log also appears
   * when checks are off, since checkGLError then reports false.
   */
  public static final void loadImageIntoTexture(int index, int x, int y, Bitmap bitmap) {
    bindTexture(index);
    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, bitmap);
    if (!checkGLError()) {
      Log.v(TAG, String.format("Image is loaded into texture %d @ (%d, %d).", index, x, y));
    }
  }

  private GLHelper() {
  }

  /**
   * Client-memory variants: GL reads vertex data from the given Buffer when drawing, so it must
   * stay alive and unchanged until the draw call.
   */
  public static final void setVertexPointer(int size, int type, int stride, Buffer pointer) {
    gl.glVertexPointer(size, type, stride, pointer);
    checkGLError();
  }

  public static final void setColorPointer(int size, int type, int stride, Buffer pointer) {
    gl.glColorPointer(size, type, stride, pointer);
    checkGLError();
  }

  public static final void setTexCoordPointer(int size, int type, int stride, Buffer pointer) {
    gl.glTexCoordPointer(size, type, stride, pointer);
    checkGLError();
  }

  /**
   * VBO variants: offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER when the
   * pointer is set.
   */
  public static final void setVertexPointer(int size, int type, int stride, int offset) {
    ((GL11) gl).glVertexPointer(size, type, stride, offset);
    checkGLError();
  }

  public static final void setColorPointer(int size, int type, int stride, int offset) {
    ((GL11) gl).glColorPointer(size, type, stride, offset);
    checkGLError();
  }

  public static final void setTexCoordPointer(int size, int type, int stride, int offset) {
    ((GL11) gl).glTexCoordPointer(size, type, stride, offset);
    checkGLError();
  }

  public static final void setCheckGLCalls(boolean checkGLCalls) {
    GLHelper.checkGLCalls = checkGLCalls;
  }

  /**
   * Loads an orthographic projection with depth range 0 to 100 and leaves the projection stack
   * selected, so callers need selectMatrix(ModelView) before model transforms.
   */
  public static final void setFrustumOrtho(int left, int right, int bottom, int top) {
    selectMatrix(MatrixMode.Projection);
    gl.glLoadIdentity();
    gl.glOrthof(left, right, bottom, top, 0.0f, 100.0f);
    checkGLError();
  }

  /**
   * Sets GL_TEXTURE_ENV_MODE, such as GL_MODULATE or GL_REPLACE, only when it changes.
   */
  public static final void setTextureFunction(int textureFunction) {
    if (GLHelper.textureFunction != textureFunction) {
      gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, textureFunction);
      checkGLError();
      GLHelper.textureFunction = textureFunction;
    }
  }

  /**
   * Call with every new context before any other method. The cache is reset to a fresh context's
   * defaults before gl is swapped, then the device is probed and defaults are applied through the
   * caching wrappers.
   */
  public static final void setGL(GL gl) {
    matrixMode = MatrixMode.ModelView;
    texture = 0;
    arrayBuffer = 0;
    elementArrayBuffer = 0;
    textureFunction = GL10.GL_MODULATE;
    int i = 0;
    for (i = 0; i < caps.length; i++) {
      caps[i] = false;
    }
    // Dither and multisample are enabled by default in a fresh GL context
    caps[Cap.Dither.ordinal()] = caps[Cap.Multisample.ordinal()] = true;
    for (i = 0; i < clientStates.length; i++) {
      clientStates[i] = false;
    }
    GLHelper.gl = (GL10) gl;
    checkDeviceCapabilities();
    // Reaches GL because caps now marks dither as on.
    disable(Cap.Dither);
    Log.v(TAG, "State GL_DITHER is disabled.");
    GLHelper.gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    Log.v(TAG, "Hint for GL_PERSPECTIVE_CORRECTION_HINT is set to GL_FASTEST.");
    // The setting is an ARGB int split into 0 to 1 channels, e.g. 0xFF336699 gives red 51/255 =
    // 0.2, green 0.4, blue 0.6, alpha 1.0.
    int clearColor = (Integer) Env.getEnv().get("clear-color");
    float red = Color.red(clearColor) / 255.0f;
    float green = Color.green(clearColor) / 255.0f;
    float blue = Color.blue(clearColor) / 255.0f;
    float alpha = Color.alpha(clearColor) / 255.0f;
    GLHelper.gl.glClearColor(red, green, blue, alpha);
    Log.v(TAG, String.format("Clear color is set to (%.1f, %.1f, %.1f, %.1f).", red, green, blue, alpha));
    enable(Cap.Blend);
    Log.v(TAG, "State GL_BLEND is enabled.");
    // Standard alpha blending: result = src * srcAlpha + dst * (1 - srcAlpha).
    GLHelper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    Log.v(TAG, "Blend func changed to (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA).");
    GLHelper.gl.glCullFace(GL10.GL_BACK);
    Log.v(TAG, "Cull face is set to GL_BACK.");
    GLHelper.gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    disableClientState(ClientState.VertexArray);
    disableClientState(ClientState.ColorArray);
    disableClientState(ClientState.TextureCoordArray);
    disable(Cap.Texture2D);
    checkGLError();
  }

  public static final void setThrowOnErrors(boolean throwOnErrors) {
    GLHelper.throwOnErrors = throwOnErrors;
  }

  public static final void setViewport(int x, int y, int width, int height) {
    gl.glViewport(x, y, width, height);
    checkGLError();
  }

  /**
   * Enabled flags indexed by enum ordinal, sized to the enum so every constant has a slot.
   */
  private static boolean[] caps = new boolean[Cap.values().length];
  private static boolean[] clientStates = new boolean[ClientState.values().length];

  /**
   * Calls glEnable only when the cached flag says off, then records it as on.
   */
  public static final void enable(Cap cap) {
    if (!caps[cap.ordinal()]) {
      gl.glEnable(cap.value());
      checkGLError();
      caps[cap.ordinal()] = true;
    }
  }

  public static void enableClientState(ClientState array) {
    if (!clientStates[array.ordinal()]) {
      gl.glEnableClientState(array.value());
      checkGLError();
      clientStates[array.ordinal()] = true;
    }
  }

  /**
   * Mirror of enable: glDisable is issued only when the cache says on.
   */
  public static final void disable(Cap cap) {
    if (caps[cap.ordinal()]) {
      gl.glDisable(cap.value());
      checkGLError();
      caps[cap.ordinal()] = false;
    }
  }

  public static void disableClientState(ClientState array) {
    if (clientStates[array.ordinal()]) {
      gl.glDisableClientState(array.value());
      checkGLError();
      clientStates[array.ordinal()] = false;
    }
  }

  /**
   * Draws count vertices from the enabled arrays as one triangle strip starting at vertex first,
   * e.g. 4 vertices form one quad.
   */
  public static final void drawArrays(int first, int count) {
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, count);
    checkGLError();
  }

  /**
   * Indices are 16-bit unsigned values read from client memory.
   */
  public static void drawElements(int count, Buffer indices) {
    gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, count, GL11.GL_UNSIGNED_SHORT, indices);
    checkGLError();
  }

  /**
   * Reads indices from the bound element array buffer; offset counts indices and is doubled to a
   * byte offset because each index is 2 bytes, e.g. offset 6 starts at byte 12.
   */
  public static void drawElements(int count, int offset) {
    ((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, count, GL11.GL_UNSIGNED_SHORT, offset + offset);
    checkGLError();
  }

  /**
   * One-int scratch buffer shared by the create and delete methods, each of which rewinds it
   * before use.
   */
  private static IntBuffer intBufHelper = IntBuffer.allocate(1);

  /**
   * Restricts drawing to a window-space rectangle; a zero width or height turns scissoring off
   * rather than clipping everything, e.g. setClip(0, 0, 0, 480) disables it.
   */
  public static final void setClip(int x, int y, int width, int height) {
    if (width != 0 && height != 0) {
      enable(Cap.ScissorTest);
      gl.glScissor(x, y, width, height);
    } else {
      disable(Cap.ScissorTest);
    }
  }

}
