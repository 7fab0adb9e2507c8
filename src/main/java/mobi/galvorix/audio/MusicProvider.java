/*
 * On the first create call, builds two static tables from the asset folders sound and music, keyed
 * by each file name up to its first dot. For example, "bgm.ogg" is found by getMusic("bgm"). Later
 * create calls do nothing, and the getters need create to have run first.
 */
package mobi.galvorix.audio;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mobi.galvorix.engine.GameActivity;

public class MusicProvider {

  private static Map<String, String> soundMap;
  private static Map<String, String> musicMap;
  private static MusicProvider instance;

  public static void create(GameActivity mainGame) {
    if (instance == null) {
      instance = new MusicProvider(mainGame);
    }
  }

  private MusicProvider(GameActivity mainGame) {
    soundMap = new HashMap<String, String>();
    String[] soundFiles = null;
    try {
      soundFiles = mainGame.getAssets().list("sound");
    } catch (IOException e) {
      e.printStackTrace();
    }
    for (String soundFile : soundFiles) {
      // A name without a dot makes indexOf return -1 and substring throw; two files sharing a
      // prefix keep the last one listed.
      soundMap.put(soundFile.substring(0, soundFile.indexOf('.')), soundFile);
    }
    musicMap = new HashMap<String, String>();
    String[] musicFiles = null;
    try {
      musicFiles = mainGame.getAssets().list("music");
    } catch (IOException e) {
      e.printStackTrace();
    }
    for (String musicFile : musicFiles) {
      musicMap.put(musicFile.substring(0, musicFile.indexOf('.')), musicFile);
    }
  }

  public static String getSound(String key) {
    return soundMap.get(key);
  }

  public static String getMusic(String key) {
    return musicMap.get(key);
  }
}
