/*
 * Opens images stored under assets/pic by a short name without extension. listAssetImageFiles
 * fills a static map from short name to full file name, and read looks the requested name up there
 * before opening pic/ plus the full name, so the map must be built before any read.
 */
package mobi.galvorix.files;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import mobi.galvorix.engine.FileHandle;

class AssetImageFile implements FileHandle {

  private static Map<String, String> bitmapMap;

  static final void listAssetImageFiles(AssetManager assetManager) {
    bitmapMap = new HashMap<String, String>();
    String[] pics = null;
    try {
      pics = assetManager.list("pic");
    } catch (IOException e) {
      e.printStackTrace();
    }
    for(String pic : pics) {
      // The key is the text before the first dot, so "hero.png" is stored as hero mapped to
      // hero.png; a later file with the same key replaces the earlier one.
      bitmapMap.put(pic.substring(0, pic.indexOf('.')), pic);
    }
  }

  private AssetManager assetManager;
  private String file;

  AssetImageFile(AssetManager assetManager, String file) {
    this.assetManager = assetManager;
    this.file = file;
  }

  public InputStream read() {
    String fullName = bitmapMap.get(file);
    try {
      if(fullName == null) {
        throw new RuntimeException(String.format("Cannot find file: %s in assets/pic", file));
      }
      return assetManager.open("pic/" + fullName);
    } catch (IOException e) {
      throw new RuntimeException(String.format("Cannot find file: %s in assets/pic", file));
    }
  }

}
