/*
 * Holds shared integer codes: draw flags, the message codes dispatched by the UI system's handler,
 * menu action codes, the config key for text encoding, and GAME_LOOP.
 */
package mobi.galvorix.engine;

public final class Constants {

  public static final int FG_DEFAULT = 0x00;
  public static final int FG_IMAGE = 0x01;
  public static final int FG_SCRIPT = 0x02;

  // UISystem message definition.
  public static final int MSG_CLOSE = 1;
  public static final int MSG_SHOW_ERROR_MESSAGE = 2;
  public static final int MSG_SHOW_GAME_LOAD = 3;
  public static final int SHOW_MENU = 0x00FF0000;
  public static final int BACK_TO_HOME = 0x00FF0002;
  public static final int LOAD_GAME = 0x00FF0001;
  public static final int SKIP = 0x00FF0003;

  public static final String ENCODING = "encoding";

  public static final int GAME_LOOP = 50;
}
