package device;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.Layout;
import mobi.galvorix.graphics.GraphicsSystem;
import mobi.galvorix.mp.MemoriesPlus;
import mobi.galvorix.scripting.OverlapEntry;
import mobi.galvorix.scripting.Params;
import mobi.galvorix.scripting.builtin.BuiltinLooper;
import mobi.galvorix.scripting.builtin.ScriptAction;

/**
 * Stand-in for the device that this machine lacks (a screen with its GL driver, and a touch
 * screen); not part of the game. It launches MemoriesPlus under Robolectric and calls its GameView's
 * renderer as GLSurfaceView's thread would, with StubGL: surface created and changed at the
 * screen's size, then one frame at a time, moving the clock on by a frame's time and idling the
 * main looper with each. Taps go to the GameView, the menu key to MemoriesPlus.onKeyDown.
 * Run as a program, it reads one command a line from standard input (tap X Y, menu, pick N, yes,
 * no, frames N, stop, resume, quit) and prints what the screen holds after each.
 */
public class Device {
  public static final long FRAME_MS = 16;
  /** Every media asset lasts this long, so that music plays and a sound completes. */
  public static final int MEDIA_MS = 500;
  private static final int MAX_FRAMES = 3000;
  /** Real time in which the game must stay waiting to count as idle: a few passes of the script thread. */
  private static final long CALM_MS = 150;

  public final StubGL gl = new StubGL();
  public ActivityController<MemoriesPlus> controller;
  public MemoriesPlus activity;
  private GLSurfaceView view;
  private GLSurfaceView.Renderer renderer;

  /** Launches MemoriesPlus as Android launches the launcher activity. */
  public Device launch() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
    controller = Robolectric.buildActivity(MemoriesPlus.class).setup();
    activity = controller.get();
    view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    renderer = ReflectionHelpers.getField(view, "mRenderer");
    return this;
  }

  /** The GL surface is created and sized to the screen, then frames run until the game is idle. */
  public Device surface() {
    renderer.onSurfaceCreated(gl.gl, null);
    renderer.onSurfaceChanged(gl.gl, Layout.getScreenWidth(), Layout.getScreenHeight());
    return idle();
  }

  public Device start() {
    return launch().surface();
  }

  public void frame() {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    gl.drawCalls = 0;
    renderer.onDrawFrame(gl.gl);
  }

  public Device frames(int count) {
    for (int i = 0; i < count; i++) {
      frame();
      pause();
    }
    return this;
  }

  /**
   * Runs frames until a dialog is open, the script thread is paused, or the script waits for the user
   * (a tap, a choice, the end) or has stopped with nothing left in its queue, and stays so long enough for both threads to take
   * their messages.
   */
  public Device idle() {
    long calmSince = 0;
    for (int i = 0; i < MAX_FRAMES && (calmSince == 0 || System.currentTimeMillis() - calmSince < CALM_MS); i++) {
      frame();
      pause();
      calmSince = !waiting() ? 0 : calmSince == 0 ? System.currentTimeMillis() : calmSince;
    }
    return this;
  }

  private boolean waiting() {
    if (dialog() != null) {
      return true;
    }
    BuiltinLooper looper = looper();
    if (ReflectionHelpers.<Boolean>getField(looper, "paused")) {
      return true;
    }
    if (ReflectionHelpers.getField(Engine.getScriptingSystem().getMessageQueue(), "head") != null) {
      return false;
    }
    ScriptAction action = ReflectionHelpers.getField(looper, "action");
    ScriptAction.Status status = action == null ? null : action.getStatus();
    return status == ScriptAction.Status.WAIT_KEY_PRESSED || status == ScriptAction.Status.WAIT_MENU_DONE
        || status == ScriptAction.Status.WAIT_SYSTEM_REFRESH || status == ScriptAction.Status.BREAK_GAME;
  }

  /** Real time for the script thread, which sleeps 50 ms between its passes. */
  private static void pause() {
    try {
      Thread.sleep(5);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public BuiltinLooper looper() {
    return (BuiltinLooper) Engine.getScriptingSystem().getLooper();
  }

  public Params params() {
    return looper().getParams();
  }

  /** A touch, down then up, at screen pixel x, y. */
  public Device tap(float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    return idle();
  }

  /** A tap at a point of the scene, placed on the screen as GraphicsSystem places it. */
  public Device tapScene(int x, int y) {
    GraphicsSystem g = Engine.getGraphicsSystem();
    return tap(g.getSceneX() + x * g.getScaleWidth(),
        Layout.getScreenHeight() - g.getSceneY() - y * g.getScaleHeight());
  }

  public Device menu() {
    activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    return idle();
  }

  /** The dialog open on top, or null. */
  public AlertDialog dialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
        return (AlertDialog) shown.get(i);
      }
    }
    return null;
  }

  public Device pick(int item) {
    shadowOf(dialog()).clickOnItem(item);
    return idle();
  }

  public Device yes() {
    return press(DialogInterface.BUTTON_POSITIVE);
  }

  public Device no() {
    return press(DialogInterface.BUTTON_NEGATIVE);
  }

  private Device press(int which) {
    dialog().getButton(which).performClick();
    shadowOf(getMainLooper()).idle();
    return idle();
  }

  public Device stop() {
    controller.pause().stop();
    return this;
  }

  public Device resume() {
    controller.restart().resume();
    return idle();
  }

  public void quit() {
    controller.pause().stop().destroy();
  }

  /** The scene's place on the screen, from GraphicsSystem. */
  public String scene() {
    GraphicsSystem g = Engine.getGraphicsSystem();
    return String.format("screen %dx%d, scene %dx%d at x %d, y %d (from the bottom), scale %.2f",
        Layout.getScreenWidth(), Layout.getScreenHeight(), g.getSceneWidth(), g.getSceneHeight(),
        g.getSceneX(), g.getSceneY(), g.getScaleWidth());
  }

  /** What the screen holds: the open dialog, the game's state and the last frame's draw calls. */
  public String screen() {
    StringBuilder s = new StringBuilder();
    AlertDialog d = dialog();
    if (d != null) {
      ShadowAlertDialog shadow = shadowOf(d);
      List<CharSequence> buttons = new ArrayList<>();
      for (int which = DialogInterface.BUTTON_NEGATIVE; which <= DialogInterface.BUTTON_POSITIVE; which++) {
        Button button = d.getButton(which);
        if (button != null && button.getVisibility() == View.VISIBLE) {
          buttons.add(0, button.getText());
        }
      }
      s.append("dialog: title=").append(shadow.getTitle()).append(", message=").append(shadow.getMessage())
          .append(", items=").append(d.getListView() == null ? "[]" : Arrays.toString(shadow.getItems()))
          .append(", buttons=").append(buttons).append('\n');
    }
    Params p = params();
    List<String> overlays = new ArrayList<>();
    for (OverlapEntry e : p.getOverlaps()) {
      overlays.add(e.picName + " at " + e.x + "," + e.y);
    }
    s.append("text: ").append(p.getWorkText()).append('\n')
        .append("menu: ").append(p.getMenus()).append('\n')
        .append("background: ").append(p.isShowBg() ? p.getLastBg() : null).append('\n')
        .append("overlays: ").append(overlays).append('\n')
        .append("music: ").append(p.getLastBgm()).append('\n')
        .append("draw calls: ").append(gl.drawCalls);
    return s.toString();
  }

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(Play.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** The run of the program, inside Robolectric. */
  @RunWith(RobolectricTestRunner.class)
  public static class Play {
    @Test
    public void play() throws Exception {
      Device device = new Device().start();
      System.out.println(device.scene());
      System.out.println(device.screen());
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      String line;
      while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
        String[] w = line.trim().split("\\s+");
        System.out.println("> " + line.trim());
        switch (w[0]) {
          case "tap": device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
          case "menu": device.menu(); break;
          case "pick": device.pick(Integer.parseInt(w[1])); break;
          case "yes": device.yes(); break;
          case "no": device.no(); break;
          case "frames": device.frames(Integer.parseInt(w[1])); break;
          case "stop": device.stop(); break;
          case "resume": device.resume(); break;
          default: System.out.println("unknown command"); continue;
        }
        System.out.println(device.screen());
      }
      device.quit();
    }
  }
}
