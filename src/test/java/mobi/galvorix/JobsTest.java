/*
 * End-to-end checks of the game run through Device. Each test launches MemoriesPlus either with
 * the real assets (Device.start) or with its own script text served as main.txt (Scripts.play). It
 * then drives the game with taps, menu-key presses and dialog picks, and reads the outcome from
 * the looper's Params, the topmost dialog, the draw calls of the last frame and the music player.
 * Every Device call ends by running frames until the game is idle, so an assertion can follow it
 * directly. Each test assigns the device field, which the @After method quits.
 */
package mobi.galvorix;

import static mobi.galvorix.Scripts.play;
import static mobi.galvorix.Scripts.tapChoice;
import static mobi.galvorix.Scripts.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import java.security.Permission;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import device.Device;
import mobi.galvorix.androidui.GameView;
import mobi.galvorix.audio.GameMusic;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.Env;
import mobi.galvorix.mp.data.DataSaver;
import mobi.galvorix.scripting.Params;

/** One short test a job of ../shared/JOBS.md, each run through MemoriesPlus on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
  private Device device;

  @After
  public void quit() {
    // Takes the activity through pause, stop and destroy, so the next test launches a fresh one.
    device.quit();
  }

  private static String[] items(AlertDialog dialog) {
    // The shadow gives the list items as CharSequences; turning them into Strings lets tests
    // compare them with Arrays.asList of literals.
    CharSequence[] items = shadowOf(dialog).getItems();
    return Arrays.stream(items).map(CharSequence::toString).toArray(String[]::new);
  }

  private MediaPlayer music() {
    // The player is reached through the looper's private gameMusic field; its state shows what the
    // music and stopm commands did.
    GameMusic music = ReflectionHelpers.getField(device.looper(), "gameMusic");
    return music.getMediaPlayer();
  }

  @Test
  public void startReadsTheSettingsAndRunsMainWithItsTitleMenu() throws Exception {
    device = new Device().start();
    Env env = Env.getEnv();
    // Settings read at start-up are visible through Env, and slot 0 holds no save yet.
    assertEquals(480, env.getAsInt("width"));
    assertTrue(env.getAsBool("use-vbo"));
    assertEquals("UTF-8", env.getAsString("encoding"));
    assertNull(DataSaver.load(0));
    assertTrue(((ViewGroup) device.activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
    assertEquals(Arrays.asList("Start", "Load", "Quit"), device.params().getMenus());
    // Device.frame resets drawCalls before each frame, so this counts only the last frame's calls.
    assertTrue(device.gl.drawCalls > 0);
  }

  @Test
  public void dialogueShowsEachTextUntilTheBoxIsTapped() {
    // A command stands on its own line and a text block runs until a line holding a single dot;
    // the block's lines keep their newline between them.
    device = play("text\nGood morning.\nIt is early.\n.\ntext\nNext line.\nend\n");
    assertEquals("Good morning.\nIt is early.", device.params().getWorkText());
    tapText(device);
    assertEquals("Next line.", device.params().getWorkText());
    // the script's end is no error
    tapText(device);
    assertNull(device.dialog());
  }

  @Test
  public void aChoiceSetsItsVariableAndIfBranchesOnIt() {
    // menu stores the 1-based number of the picked choice in the named variable; if then jumps to
    // the *right label, past the left branch.
    device = play("menu way\nLeft\nRight\n.\nif way == 2 goto right\ntext\nWent left.\n.\n"
        + "*right\ntext\nWent right.\n.\n");
    assertEquals(Arrays.asList("Left", "Right"), device.params().getMenus());
    // Picking choice 2 of 2 sets way to 2 and leads straight to the right branch's text.
    tapChoice(device, 2, 2, false);
    assertEquals(2, device.params().getVariables().get("way"));
    assertEquals("Went right.", device.params().getWorkText());
  }

  @Test
  public void theTitleChoiceLandsInTitle() {
    device = play("title\nNew game\nContinue\n.\ntext\nChosen.\n.\n");
    // With title set, tapChoice places the choices from y 55 instead of centring them; the pick
    // goes into a variable named title and the menu is cleared.
    tapChoice(device, 2, 2, true);
    assertEquals(2, device.params().getVariables().get("title"));
    assertTrue(device.params().getMenus().isEmpty());
  }

  @Test
  public void picturesAreDrawnThenOverlaysAndTextCleared() {
    // All seventeen overlays loaded at once are kept; after the background load and two more
    // overlays only those two remain, so the earlier seventeen are gone by the next text.
    device = play("load ov room 0 0\n".repeat(17) + "update\ntext\nSeventeen.\n.\n"
        + "load bg room\nload ov room 10 20\nload ov room 30 40\nupdate\ntext\nTwo.\n.\n"
        + "clear ov 1\nupdate\ntext\nOne.\n.\nclear ov all\nclear bg text\nupdate\nclick\n");
    Params p = device.params();
    assertEquals(17, p.getOverlaps().size());
    tapText(device);
    assertEquals("room", p.getLastBg());
    assertEquals(2, p.getOverlaps().size());
    int withTwo = device.gl.drawCalls;
    tapText(device);
    assertEquals(1, p.getOverlaps().size());
    // clear ov 1 counts from 0: the overlay loaded at 10 20 remains and the one at 30 40 is gone.
    assertEquals(20, p.getOverlaps().get(0).y);
    // Removing that overlay lowers the frame's draw calls by exactly one.
    assertEquals(withTwo - 1, device.gl.drawCalls);
    tapText(device);
    assertTrue(p.getOverlaps().isEmpty());
    assertNull(p.getWorkText());
    // With overlays, background and text cleared, a frame makes a single draw call.
    assertEquals(1, device.gl.drawCalls);
  }

  @Test
  public void musicLoopsAndTheScriptGoesOnWhenTheSoundCompletes() {
    // sound holds the script until the sound completes; Device gives every media asset MEDIA_MS,
    // so idling reaches the next text while the looping theme keeps playing.
    device = play("music theme\nsound chime\ntext\nAfter the chime.\n.\nstopm\ntext\nQuiet.\n.\n");
    assertEquals("After the chime.", device.params().getWorkText());
    assertEquals("theme", device.params().getLastBgm());
    assertTrue(music().isPlaying());
    assertTrue(music().isLooping());
    tapText(device);
    // stopm both clears the remembered music name and stops the player.
    assertNull(device.params().getLastBgm());
    assertFalse(music().isPlaying());
  }

  @Test
  public void eachEffectRunsItsFramesThenTheScriptGoesOn() {
    // Each effect must finish its frames before the script moves on, and idle keeps running frames
    // until the text shows.
    device = play("load bg room\nupdate\nfadein\nwipein\nwhitein\ncutin\nflash\nshake\n"
        + "text\nIn.\n.\nfadeout\nwipeout\nwhiteout\ncutout\ntext\nOut.\n.\n");
    assertEquals("In.", device.params().getWorkText());
    assertEquals("room", device.params().getLastBg());
    tapText(device);
    assertEquals("Out.", device.params().getWorkText());
    // After the out effects the background name is cleared.
    assertNull(device.params().getLastBg());
  }

  @Test
  public void flowCommandsSetWaitRunAnotherScriptAndOpenTheLoadDialog() {
    // The extra pair serves second.txt; gold, set in main, is still seen by second after exec, so
    // variables survive the switch.
    device = play("set gold 5\nbattle\nmode scenario\nwait 1\nexec second\n",
        "second", "if gold == 5 goto rich\ntext\nPoor.\n.\n*rich\ntext\nRich.\n.\nsystem clear\nsystem load\nclick\n");
    Map<String, Object> variables = device.params().getVariables();
    assertEquals("Rich.", device.params().getWorkText());
    // battle sets a variable of its own name to 1.
    assertEquals(1, variables.get("battle"));
    tapText(device);
    // system clear empties every variable, and system load then opens the load dialog, whose three
    // slots are all blank since nothing was saved.
    assertTrue(variables.isEmpty());
    assertEquals(Arrays.asList("Blank", "Blank", "Blank"), Arrays.asList(items(device.dialog())));
  }

  @Test
  public void theMenuKeyOpensTheSystemMenu() {
    device = play("text\nHello.\n.\n").menu();
    // The menu key opens the system menu; later tests pick its five entries by index.
    assertEquals(Arrays.asList("Show CG", "Go ahead", "Save", "Load", "Back home"),
        Arrays.asList(items(device.dialog())));
  }

  @Test
  public void goAheadTurnsTheTextOnByItself() {
    // Go ahead is entry 1; no tap follows, yet the script passes all three texts and reaches end,
    // where the quit question shows.
    device = play("text\nOne.\n.\ntext\nTwo.\n.\ntext\nThree.\n.\nend\n").menu().pick(1);
    assertEquals("Do you want to quit?", shadowOf(device.dialog()).getMessage());
  }

  @Test
  public void showCgHidesTheTextBoxThenBringsItBack() {
    device = play("load bg room\nupdate\ntext\nLook.\n.\ntext\nNext.\n.\n");
    // Draw calls with the text shown, kept to compare once Show CG is turned off again.
    int withText = device.gl.drawCalls;
    device.menu().pick(0);
    // Show CG leaves a single draw call per frame.
    assertEquals(1, device.gl.drawCalls);
    tapText(device);
    // A tap while the text is hidden does not move the script on.
    assertEquals("Look.", device.params().getWorkText());
    device.menu().pick(0);
    // Picking Show CG again gives back the draw calls of the frame before it was hidden.
    assertEquals(withText, device.gl.drawCalls);
  }

  @Test
  public void saveStoresTheStateInTheChosenSlot() throws Exception {
    device = play("load bg room\nupdate\ntext\nSaved here.\n.\n").menu().pick(2);
    // Save opens the slot list; item 1 is the second slot, which DataSaver numbers 1.
    device.pick(1);
    assertEquals("Saved.", shadowOf(device.dialog()).getMessage());
    assertEquals("Saved here.", DataSaver.load(1).getWorkText());
    // yes dismisses the Saved message; opening Save again lists the slots, the used one by its
    // save time and the others as Blank.
    String[] slots = items(device.yes().menu().pick(2).dialog());
    assertEquals("Blank", slots[0]);
    assertTrue(slots[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertEquals("Blank", slots[2]);
  }

  @Test
  public void loadBringsTheSavedStateBack() {
    device = play("music theme\nload bg room\nupdate\ntext\nFirst.\n.\nstopm\nclear bg text\nupdate\ntext\nSecond.\n.\n");
    // The state is saved to slot 0 while First. shows; the tap then runs stopm and the clears, so
    // Load must bring back text, background and music together.
    device.menu().pick(2).pick(0).yes();
    tapText(device);
    assertNull(device.params().getLastBgm());
    device.menu().pick(3).pick(0);
    Params p = device.params();
    assertEquals("First.", p.getWorkText());
    assertEquals("room", p.getLastBg());
    assertEquals("theme", p.getLastBgm());
    assertTrue(music().isPlaying());
  }

  @Test
  public void backHomeStopsTheMusicAndRunsMainFromItsStart() {
    device = play("text\nFirst.\n.\nmusic theme\nload bg room\nupdate\ntext\nSecond.\n.\n");
    tapText(device);
    assertTrue(music().isPlaying());
    // Back home is entry 4; it restarts main, so First. shows again with no background and the
    // music stopped.
    device.menu().pick(4);
    assertEquals("First.", device.params().getWorkText());
    assertNull(device.params().getLastBg());
    assertFalse(music().isPlaying());
  }

  @Test
  public void exitAsksFirstAndYesEndsTheGame() {
    device = play("system exit\ntext\nStill here.\n.\nend\n");
    assertEquals("Do you want to quit?", shadowOf(device.dialog()).getMessage());
    // no closes the question and the script carries on.
    device.no();
    assertNull(device.dialog());
    tapText(device);
    SecurityManager manager = System.getSecurityManager();
    // System.exit would end the test JVM, so a manager that allows everything except exit turns
    // the exit into a SecurityException; the finally block puts the previous manager back.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      device.yes();
      fail("the game did not exit");
    } catch (SecurityException e) {
      // The exception shows the game called System.exit, and the activity is finishing as well.
      assertTrue(device.activity.isFinishing());
    } finally {
      System.setSecurityManager(manager);
    }
  }

  @Test
  public void aBadLineShowsAnErrorNamingItsLine() {
    device = play("text\nFine.\n.\njump nowhere\n");
    tapText(device);
    assertEquals("System error, script line: 4", shadowOf(device.dialog()).getMessage());
  }

  @Test
  public void stoppingPausesTheScriptAndMusicUntilResumed() {
    device = play("music theme\ntext\nBefore.\n.\ntext\nAfter.\n.\n");
    // While the activity is stopped, frames still run but the music is no longer playing.
    device.stop().frames(40);
    assertFalse(music().isPlaying());
    tapText(device).frames(20);
    // The tap made while stopped does not advance the text at once; after resume the script goes
    // on to After. with no further tap, and the music plays again.
    assertEquals("Before.", device.params().getWorkText());
    device.resume();
    assertEquals("After.", device.params().getWorkText());
    assertTrue(music().isPlaying());
  }

  @Test
  public void settingsPlaceTheSceneAndMapTouchesBack() {
    device = new Device().start();
    assertTrue(Env.getEnv().getAsBool("fullscreen"));
    float[] scene = new float[2];
    // Settings give an 800x480 screen with a locked ratio, so the scale is min(800/480, 480/320) =
    // 1.5 and the 720-wide scene sits at x 40, y 0: (640-40)/1.5 = 400 and (480-360)/1.5 = 80.
    Engine.getGraphicsSystem().mapScreenToScene(new float[] {640, 360}, scene);
    assertEquals(400, scene[0], 1e-3);
    assertEquals(80, scene[1], 1e-3);
  }
}
