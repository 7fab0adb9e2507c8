/*
 * Wraps one MediaPlayer that plays music files from the app's assets on the music stream.
 * play(file, loop) resets the player, loads and prepares the asset synchronously, then starts it.
 * Any failure is reported by posting an error message to the UI system, whose dialog exits the
 * app. onPause and onResume use mustResume so that only music that was playing at pause time
 * restarts.
 */
package mobi.galvorix.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.GameActivity;

/**
 * The Audio Class of the game. This class plays the game music.
 */
public class GameMusic {

  private GameActivity mainGame;
  protected MediaPlayer mediaPlayer;
  protected boolean mustResume = false;

  public GameMusic(GameActivity mainGame) {
    this.mainGame = mainGame;
    prepareMediaPlayer();
  }

  private void prepareMediaPlayer() {
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
    }
  }

  public void play(String musicFile) {
    play(musicFile, false);
  }

  public void play(String musicFile, boolean isLooping) {
    try {
      AssetFileDescriptor assetFileDescriptor = mainGame.getAssets().openFd(musicFile);
      // reset returns the player to its idle state, so a new data source can be set even if one
      // was already loaded.
      mediaPlayer.reset();
      mediaPlayer.setLooping(isLooping);
      mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
          assetFileDescriptor.getLength());
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      assetFileDescriptor.close();
      mediaPlayer.prepare();
    } catch (Exception exception) {
      exception.printStackTrace();
      Engine.getUISystem().getHandler().obtainMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Play music error!")
          .sendToTarget();
      return;
    }
    mediaPlayer.start();
  }

  /**
   * Starts the currently loaded source again without reloading it, for example after pause.
   */
  public void play() {
    if (mediaPlayer != null) {
      mediaPlayer.start();
    }
  }

  public void stop() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
    }
  }

  public void pause() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
  }

  public void onPause() {
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      mustResume = true;
    }
  }

  public void onResume() {
    if (mediaPlayer != null && mustResume) {
      mediaPlayer.start();
      mustResume = false;
    }
  }

  /**
   * Return MediaPlayer instance.
   *
   * @return MediaPlayer instance.
   */
  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }
}
