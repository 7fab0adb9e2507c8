/*
 * Hands out FileHandle objects for assets by group: 0 opens the name as given, 1 resolves an image
 * by short name in assets/pic, and 2 opens the name under script/. The constructor rebuilds the
 * shared image index, so it must run before image handles are read.
 */
package mobi.galvorix.files;

import android.content.res.AssetManager;

import mobi.galvorix.engine.FileHandle;
import mobi.galvorix.engine.GameActivity;

public class FileSystem {

  private static final int DEFAULT = 0;
  private static final int IMAGE = 1;
  private static final int SCRIPT = 2;

  private AssetManager assetManager;

  public FileSystem(GameActivity activity, Object... params) {
    this.assetManager = activity.getAssets();
    AssetImageFile.listAssetImageFiles(this.assetManager);
  }

  public FileHandle open(int group, String file) {
    FileHandle handle = null;
    switch (group) {
    case DEFAULT: {
      handle = new AssetFile(assetManager, file);
      break;
    }
    case IMAGE: {
      handle = new AssetImageFile(assetManager, file);
      break;
    }
    case SCRIPT:
      handle = new AssetFile(assetManager, "script/" + file);
      break;
    // Any other group leaves handle null, and null is returned.
    default:
    }
    return handle;
  }

}
