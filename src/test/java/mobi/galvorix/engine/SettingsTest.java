/*
 * Checks how Env parses the text of registered options, how Configuration reads its keys, and how
 * GraphicsSystem places and scales the 480x320 scene. Env is one shared instance, so the placement
 * test changes fullscreen and lockratio only inside try and puts both back to true in finally. The
 * placement values fit an 800x480 screen, which the worked numbers below use.
 */
package mobi.galvorix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.galvorix.graphics.GraphicsSystem;
import mobi.galvorix.mp.config.Configuration;

/** Env's value parsers, Configuration, and the scene's placement for each screen setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Test
  public void valuesAreParsedAsHexOctalDecimalAndYesNoAndABadValueKeepsTheDefault() {
    Env env = Env.getEnv();
    String[] ints = {"t-hex", "t-oct", "t-dec", "t-sign", "t-word"};
    for (String key : ints) {
      // Each integer key gets the default 7, which stays whenever its text can't be parsed.
      env.registerConfigOption(key, ValueParser.Integer.class, 7);
    }
    String[] bools = {"t-yes", "t-true", "t-one", "t-no", "t-maybe"};
    for (String key : bools) {
      // Boolean keys get a null default.
      env.registerConfigOption(key, ValueParser.Boolean.class, null);
    }
    // t-raw is never registered, so its text is stored as it is.
    env.loadConfig(new ByteArrayInputStream(("t-hex=0xFF000010\nt-oct=0640\nt-dec=0\nt-sign=-5\nt-word=ten\n"
        + "t-yes=Yes\nt-true=TRUE\nt-one=1\nt-no=no\nt-maybe=maybe\nt-raw=left as it is\n")
        .getBytes(StandardCharsets.UTF_8)));
    // The hex value has its top bit set, so the parser wraps it into a negative int, as the Java
    // literal does, instead of rejecting it as too large.
    assertEquals(0xFF000010, env.getAsInt("t-hex"));
    // The leading 0 makes the text octal: 6*64 + 4*8 = 416.
    assertEquals(416, env.getAsInt("t-oct"));
    assertEquals(0, env.getAsInt("t-dec"));
    // A leading minus sign is not accepted, so the default 7 stays, as it does for the word ten.
    assertEquals(7, env.getAsInt("t-sign"));
    assertEquals(7, env.getAsInt("t-word"));
    // Yes, TRUE and 1 all read as true, so letter case does not matter for these words.
    assertTrue(env.getAsBool("t-yes") && env.getAsBool("t-true") && env.getAsBool("t-one"));
    assertFalse(env.getAsBool("t-no"));
    // maybe is neither true nor false, so the null default stays.
    assertEquals(null, env.get("t-maybe"));
    assertEquals("left as it is", env.getAsString("t-raw"));
  }

  @Test
  public void configurationReadsConfigProperties() {
    Configuration.loadProperties(Robolectric.buildActivity(Activity.class).get());
    // Configuration is loaded through the activity and then answers by key; its three save slots
    // match the three slots of the load dialog.
    assertEquals(3, Configuration.getIntConfig(Configuration.SAVE_NUMBER));
    assertEquals("UTF-8", Configuration.getStringConfig(Configuration.SCRIPT_ENC));
  }

  @Test
  public void theSceneIsCentredAtOneToOneOrStretchedWhenItsRatioIsNotLocked() {
    GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().get();
    Env env = Env.getEnv();
    float[] scene = new float[2];
    try {
      env.put("fullscreen", false);
      // GraphicsSystem reads fullscreen and lockratio when it is built, so a new one is built
      // after each change.
      GraphicsSystem centred = new GraphicsSystem(activity, null);
      // When not fullscreen, the scene keeps scale 1 and is centred: (800-480)/2 = 160 across and
      // (480-320)/2 = 80 up from the bottom.
      assertEquals(160, centred.getSceneX());
      assertEquals(80, centred.getSceneY());
      // Screen y runs down from the top: 480-400 = 80 equals sceneY, so this point is the scene's
      // bottom-left corner, (0, 0).
      centred.mapScreenToScene(new float[] {160, 400}, scene);
      assertEquals(0, scene[0], 1e-3);
      assertEquals(0, scene[1], 1e-3);
      env.put("fullscreen", true);
      env.put("lockratio", false);
      GraphicsSystem stretched = new GraphicsSystem(activity, null);
      assertEquals(0, stretched.getSceneX());
      // Without a locked ratio each axis scales on its own, 800/480 across and 480/320 = 1.5 up,
      // filling the screen from x 0.
      assertEquals(800f / 480, stretched.getScaleWidth(), 1e-5);
      assertEquals(1.5f, stretched.getScaleHeight(), 1e-5);
      // The screen centre maps to the scene centre: 400/(800/480) = 240 and (480-240)/1.5 = 160.
      stretched.mapScreenToScene(new float[] {400, 240}, scene);
      assertEquals(240, scene[0], 1e-3);
      assertEquals(160, scene[1], 1e-3);
    } finally {
      env.put("fullscreen", true);
      env.put("lockratio", true);
    }
  }
}
