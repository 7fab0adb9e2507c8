/*
 * Holds the engine's subsystems as static singletons and controls their lifetime. setupEnv loads
 * config.properties from the assets into the shared Env and initializes data saving; if the file
 * is missing or unreadable, this is only logged and the registered defaults stay. start builds the
 * UI, file, graphics and scripting systems in that order and sets the started flag; the
 * three-argument form also starts the scripting thread with the given looper. stop halts graphics
 * and scripting, drops every subsystem reference so the getters return null, and clears the flag.
 */
package mobi.galvorix.engine;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import mobi.galvorix.androidui.UISystem;
import mobi.galvorix.files.FileSystem;
import mobi.galvorix.graphics.GraphicsSystem;
import mobi.galvorix.graphics.GraphicsSystemListener;
import mobi.galvorix.mp.data.DataSaver;
import mobi.galvorix.scripting.ScriptingLooper;
import mobi.galvorix.scripting.ScriptingSystem;

/**
 * The Engine class provides the general methods to use the components.
 */
public final class Engine {

  private static final String TAG = "Engine";
  private static final String CONFIG_FILE_NAME = "config.properties";
  private static FileSystem fileSystem;
  private static Env env;
  private static UISystem uiSystem;
  private static GraphicsSystem graphicsSystem;
  private static ScriptingSystem scriptingSystem;
  private static boolean engineStarted = false;

  public static boolean isEngineStarted() {
    return engineStarted;
  }

  /**
   * Entry function that load configurations.
   */
  public static void setupEnv(GameActivity gameActivity) {
    env = Env.getEnv();
    try {
      InputStream in = gameActivity.getAssets().open(CONFIG_FILE_NAME);
      env.loadConfig(in);
      in.close();
    } catch (IOException e) {
      Log.e(TAG, "Cannot decode stream.");
    }

    // Init data saver.
    DataSaver.initDataSaver(gameActivity);
  }

  /**
   * Entry point of the engine.
   * 
   * @param gameActivity
   *          The activity which starts the engine.
   */
  public static void start(GameActivity gameActivity, GraphicsSystemListener graphicsSystemListener) {
    // Screen metrics are read before any subsystem is constructed, so Layout's size is already
    // valid while those constructors run.
    Layout.checkScreenResolution(gameActivity);
    uiSystem = new UISystem(gameActivity);
    fileSystem = new FileSystem(gameActivity);
    graphicsSystem = new GraphicsSystem(gameActivity, graphicsSystemListener);
    scriptingSystem = new ScriptingSystem(gameActivity);
    engineStarted = true;
  }

  public static void start(GameActivity gameActivity, GraphicsSystemListener graphicsSystemListener,
      ScriptingLooper scriptingLooper) {
    Layout.checkScreenResolution(gameActivity);
    uiSystem = new UISystem(gameActivity);
    fileSystem = new FileSystem(gameActivity);
    graphicsSystem = new GraphicsSystem(gameActivity, graphicsSystemListener);
    scriptingSystem = new ScriptingSystem(gameActivity);
    scriptingSystem.startScriptingThread(scriptingLooper);
    engineStarted = true;
  }

  public static void stop() {
    // stop must follow a start; otherwise these fields are null and the calls throw.
    graphicsSystem.onStop();
    scriptingSystem.onStop();

    graphicsSystem = null;
    scriptingSystem = null;
    uiSystem = null;
    fileSystem = null;
    // env is cleared here, but setupEnv fetches the singleton again, so a later setupEnv restores
    // it.
    env = null;

    System.gc();
    engineStarted = false;
  }

  public static FileSystem getFileSystem() {
    return fileSystem;
  }

  public static UISystem getUISystem() {
    return uiSystem;
  }

  public static GraphicsSystem getGraphicsSystem() {
    return graphicsSystem;
  }

  public static ScriptingSystem getScriptingSystem() {
    return scriptingSystem;
  }
}
