/*
 * Supplies a texture's pixels from an image file. The constructor reads only the image header to
 * learn its size; load later decodes the whole image, copies it to the top-left of a transparent
 * ARGB bitmap whose sides come from MathUtils.roundUp2PowerOfTwo, and uploads that through
 * GLHelper.fillTexture into the given texture.
 */
package mobi.galvorix.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

import mobi.galvorix.engine.FileHandle;
import mobi.galvorix.utils.MathUtils;

public class BitmapFileData implements TexelData {

  private final FileHandle fileHandle;

  private int width;
  private int height;

  public BitmapFileData(FileHandle fileHandle) {
    this.fileHandle = fileHandle;
    InputStream is = fileHandle.read();
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // Header-only decode: no pixel memory is allocated and only outWidth and outHeight are filled,
    // which is why load calls read() again for a new stream.
    opt.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(is, null, opt);
    try {
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    this.width = opt.outWidth;
    this.height = opt.outHeight;
  }

  public void load(Texture texture) {
    InputStream is = fileHandle.read();
    Bitmap bitmap = BitmapFactory.decodeStream(is);
    try {
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // getWidth and getHeight keep reporting the image's own size, not the padded size used for the
    // texture here.
    int widthPOT = MathUtils.roundUp2PowerOfTwo(width);
    int heightPOT = MathUtils.roundUp2PowerOfTwo(height);
    Bitmap image = Bitmap.createBitmap(widthPOT, heightPOT, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(image);
    canvas.drawBitmap(bitmap, 0, 0, null);
    bitmap.recycle();
    GLHelper.fillTexture(texture.getIndex(), widthPOT, heightPOT, image);
    image.recycle();
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getWidth() {
    return width;
  }

}
