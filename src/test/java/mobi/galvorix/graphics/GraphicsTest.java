/*
 * Tests TextureManager's memory limit and the index order of the SpriteBatch and SpriteCache
 * meshes against StubGL, which counts draw calls. Each test installs the stub as the GL through
 * GLHelper and calls onStop on the shared manager first. Index arrays are read from the meshes'
 * private fields.
 */
package mobi.galvorix.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ShortBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import device.StubGL;
import mobi.galvorix.engine.Env;

/** The texture manager, and the index layout of the sprite batch and sprite cache. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
  private final StubGL gl = new StubGL();

  @Before
  public void setGL() {
    // as assets/config.properties sets it: Mesh2D draws only with VBOs on
    Env.getEnv().put("use-vbo", true);
    GLHelper.setGL(gl.gl);
    // The manager is one shared instance; calling onStop before each test makes each test begin
    // from the manager's stopped state.
    TextureManager.getInstance().onStop();
  }

  /**
   * Follows the private mesh and indices fields to the backing array and copies only its first
   * count entries for comparison.
   */
  private static short[] indices(Object owner, int count) {
    Mesh2D mesh = ReflectionHelpers.getField(owner, "mesh");
    ShortBuffer data = ReflectionHelpers.getField(ReflectionHelpers.getField(mesh, "indices"), "data");
    return Arrays.copyOf(data.array(), count);
  }

  @Test
  public void pastItsThresholdTheManagerUnloadsTheLeastRecentlyBoundTexture() {
    // 4 MB each, against a threshold of 10 MB
    Texture first = new Texture(1024, 1024);
    Texture second = new Texture(1024, 1024);
    Texture third = new Texture(1024, 1024);
    // After the binds first, second, first, third, the total of 12 MB passes 10 MB; second is the
    // least recently bound, so only it is unloaded.
    first.bind();
    second.bind();
    first.bind();
    third.bind();
    assertTrue(first.isLoaded());
    assertFalse(second.isLoaded());
    assertTrue(third.isLoaded());

    // Invalidation unloads every texture; binding second, first and third again leaves second
    // least recently bound when third passes the limit.
    TextureManager.getInstance().invalidateAllTextures();
    assertFalse(first.isLoaded() || third.isLoaded());
    second.bind();
    first.bind();
    third.bind();
    assertTrue(first.isLoaded() && !second.isLoaded() && third.isLoaded());
    // Disposing all three brings the usage to zero, so the check below sees the failed load alone.
    for (Texture t : new Texture[] {first, second, third}) {
      t.dispose();
    }

    // a load that fails counts no memory
    Texture failed = new Texture(1024, 1024);
    // onLoad returning false makes the load fail.
    failed.setLoadRoutine(new Texture.LoadRoutine() {
      public boolean onLoad(Texture texture) {
        return false;
      }

      public void onUnload(Texture texture) {
      }
    });
    failed.load();
    assertEquals(0, (int) ReflectionHelpers.getField(TextureManager.getInstance(), "memoryUsage"));
  }

  @Test
  public void theBatchJoinsItsQuadsIntoOneStripDrawnOnce() {
    SpriteBatch batch = new SpriteBatch(3);
    // Each quad gives four indices in strip order, and between quads the last index of one and the
    // first of the next are repeated, so 3 quads make 4+2+4+2+4 = 16 indices of one strip.
    assertArrayEquals(new short[] {0, 1, 2, 3, 3, 4, 4, 5, 6, 7, 7, 8, 8, 9, 10, 11}, indices(batch, 16));
    gl.drawCalls = 0;
    batch.begin();
    batch.drawRectangle(new Rectangle(0, 0, 10, 10), 0xFF00FF00);
    batch.drawRectangle(new Rectangle(20, 0, 10, 10), 0xFF00FF00);
    batch.end();
    // Both rectangles go out in a single draw call.
    assertEquals(1, gl.drawCalls);
  }

  @Test
  public void theCacheGivesEachUnitItsOwnStripAfterTheLast() {
    // Each begin/end pair makes a unit and end returns its number: 0, 1, 2, the empty unit 1
    // included.
    SpriteCache cache = new SpriteCache(4);
    Rectangle quad = new Rectangle(0, 0, 8, 8);
    cache.begin(null);
    cache.add(quad, quad, -1);
    cache.add(quad, quad, -1);
    assertEquals(0, cache.end());
    cache.begin(null);
    assertEquals(1, cache.end());
    cache.begin(null);
    cache.add(quad, quad, -1);
    assertEquals(2, cache.end());
    // Unit 0's two quads are joined as in the batch; the empty unit adds nothing, and unit 2's
    // quad, vertices 8 to 11, starts a new strip with no joining indices.
    assertArrayEquals(new short[] {0, 1, 2, 3, 3, 4, 4, 5, 6, 7, 8, 9, 10, 11}, indices(cache, 14));
  }
}
