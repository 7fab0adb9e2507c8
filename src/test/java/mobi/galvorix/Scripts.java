package mobi.galvorix;

import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import device.Device;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.FileHandle;
import mobi.galvorix.files.FileSystem;

/** Starts MemoriesPlus on the device stand-in with a test's own scripts in place of assets/script. */
public final class Scripts {

  /** main is the script the game starts; more holds pairs of another script's name and text. */
  public static Device play(String main, String... more) {
    Device device = new Device().launch();
    Map<String, String> scripts = new HashMap<>();
    scripts.put("main.txt", main);
    for (int i = 0; i < more.length; i += 2) {
      scripts.put(more[i] + ".txt", more[i + 1]);
    }
    ReflectionHelpers.setStaticField(Engine.class, "fileSystem", new FileSystem(device.activity) {
      @Override
      public FileHandle open(int group, String file) {
        String script = group == 2 ? scripts.get(file) : null;
        return script == null ? super.open(group, file)
            : () -> new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8));
      }
    });
    return device.surface();
  }

  /** Taps choice k (from 1) of a menu of count choices, where MenuItem lays it out on the scene. */
  public static Device tapChoice(Device device, int count, int k, boolean title) {
    Paint paint = new Paint();
    paint.setTextSize(20);
    paint.setAntiAlias(true);
    int h = (int) Math.ceil(paint.getFontSpacing());
    int fromY = title ? 55 : (320 - h * (2 * count + 1) + 2 * h) >> 1;
    return device.tapScene(240, fromY + 2 * h * (count - k) + h / 2);
  }

  /** A tap on the text box. */
  public static Device tapText(Device device) {
    return device.tapScene(240, 60);
  }

  private Scripts() {
  }
}
