/*
 * Reads a named file from the APK assets through the AssetManager, turning the checked IOException
 * from open into an unchecked RuntimeException whose message names the file.
 */
package mobi.galvorix.files;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import mobi.galvorix.engine.FileHandle;

public class AssetFile implements FileHandle {

  private AssetManager assetManager;
  private String fileName;

  AssetFile(AssetManager assetManager, String fileName) {
    this.assetManager = assetManager;
    this.fileName = fileName;
  }

  public InputStream read() {
    try {
      return assetManager.open(fileName);
    } catch (IOException e) {
      throw new RuntimeException(String.format("Cannot find file: %s in assets", fileName));
    }
  }

}
