/*
 * Shows the game's dialogs on the thread that owns the Handler. Other threads post messages to the
 * Handler from getHandler, and handleMessage sends each known code to a dialog; codes not in the
 * switch are ignored. The close prompt and the error dialog both end the process through exit. The
 * settings dialog object is created on first use and then shared by the menu and load paths.
 */
package mobi.galvorix.androidui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.GameActivity;
import mobi.galvorix.mp.R;
import mobi.galvorix.mp.SystemSettings;

/**
 * Android UI system.
 */
public class UISystem {

  private final GameActivity activity;
  private final Handler uiThreadHandler;
  private SystemSettings systemSettings;

  @SuppressWarnings("static-access")
  public UISystem(GameActivity gameActivity) {
    activity = gameActivity;
    // The no-argument Handler binds to the Looper of the thread running this constructor, so the
    // constructor must run on a thread with a Looper, normally the UI thread, where the dialogs
    // then appear.
    uiThreadHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case Constants.MSG_CLOSE:
            onClose();
            break;
          case Constants.MSG_SHOW_ERROR_MESSAGE:
            showErrorMessageDialog((String) msg.obj);
            break;
          case Constants.MSG_SHOW_GAME_LOAD:
            showSystemLoad();
            break;
          case Constants.SHOW_MENU:
            showMenu();
            break;
        }
      }
    };
  }

  private void showMenu() {
    if (systemSettings == null) {
      systemSettings = new SystemSettings();
    }
    systemSettings.showDialog();
  }

  private void showSystemLoad() {
    if (systemSettings == null) {
      systemSettings = new SystemSettings();
    }

    // Goto load menu.
    systemSettings.showSaveLoadDialog(SystemSettings.LOAD);
  }

  public void onClose() {
    AlertDialog alert = new AlertDialog.Builder(activity).create();
    alert.setMessage(activity.getText(R.string.close_warning));
    alert.setButton(activity.getText(R.string.close_yes), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        exit();
      }
    });
    // The negative button only dismisses the dialog, and the game keeps running.
    alert.setButton2(activity.getText(R.string.close_no), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
      }
    });
    alert.show();
  }

  @SuppressWarnings("static-access")
  private void showErrorMessageDialog(String errormessage) {
    AlertDialog alert = new AlertDialog.Builder(activity).create();
    alert.setMessage(errormessage);
    alert.setButton(activity.getText(R.string.close_yes), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        exit();
      }
    });
    alert.show();
  }

  private void exit() {
    // finish() only schedules the activity's teardown; System.exit(0) then ends the whole process,
    // so nothing after it in any caller runs.
    activity.finish();
    System.exit(0);
  }

  /**
   * Get UI thread handler.
   * 
   * @return UI thread handler.
   */
  @SuppressWarnings("static-access")
  public Handler getHandler() {
    return uiThreadHandler;
  }

  /**
   * Get context instance.
   * 
   * @return context of current activity.
   */
  @SuppressWarnings("static-access")
  public Context getContext() {
    return activity;
  }
}
