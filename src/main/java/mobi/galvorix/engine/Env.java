package mobi.galvorix.engine;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The global environment configuration for a NGEN game. This class is a facade to decouple
 * environment-dependent things. Configuration of a specific game will override these properties.
 */
public final class Env {

  private static final String TAG = "Env";
  /**
   * Created eagerly when the class loads; getEnv always returns this one instance.
   */
  private static final Env instance = new Env();
  private Map<String, Class<?>> parsers;
  private Map<String, Object> values;

  private Env() {
    // Both maps must exist before the registrations below fill them.
    parsers = new HashMap<String, Class<?>>();
    values = new HashMap<String, Object>();

    // Register some "general configuration" options.
    // You can also register these options yourself.
    registerConfigOption("clear-color", ValueParser.Integer.class, 0xFF000000);
    registerConfigOption("use-vbo", ValueParser.Boolean.class, false);
    // Use DrawTexture extension or not.
    registerConfigOption("use-draw-texture", ValueParser.Boolean.class, false);
    registerConfigOption("debug", ValueParser.Boolean.class, false);
    // No parser, so the raw string from the file is stored unchanged.
    registerConfigOption("encoding", null, "GBK");
    registerConfigOption("width", ValueParser.Integer.class, 480);
    registerConfigOption("height", ValueParser.Integer.class, 320);
    registerConfigOption("saves", ValueParser.Integer.class, 3);
    registerConfigOption("fullscreen", ValueParser.Boolean.class, false);
    registerConfigOption("lockratio", ValueParser.Boolean.class, true);
  }

  /**
   * Load the configuration file through a stream. The stream must conform the Properties file format.
   * 
   * @param stream
   *          The stream
   */
  public void loadConfig(InputStream stream) {
    // A read failure is only logged; the loop still applies whatever properties were read, and the
    // rest keep their defaults.
    Properties props = new Properties();
    try {
      props.load(stream);
    } catch (IOException e) {
      Log.e(TAG, "Cannot decode the stream.");
    }

    Enumeration<?> allProps = props.propertyNames();
    while (allProps.hasMoreElements()) {
      String optionName = (String) allProps.nextElement();
      String optionValue = (String) props.get(optionName);

      // Unregistered names, and options registered with a null parser, are stored as raw strings.
      // A parser that rejects a value or fails leaves the previous value, usually the default.
      Class<?> parser = parsers.get(optionName);
      if (parser == null) {
        put(optionName, optionValue);
        Log.v(TAG, optionName + " = " + optionValue);
      } else {
        try {
          // The parser is called reflectively as a static method, hence the null receiver; its
          // parameter types must match exactly.
          Method parseMethod = parser.getMethod("parseAndSet", new Class[] {
              Env.class, String.class, String.class
          });
          boolean result = (Boolean) parseMethod.invoke(null, this, optionName, optionValue);
          if (result == false) {
            Log.w(TAG, String.format("Option \"%s\" cannot accept \"%s\" as its value.", optionName, optionValue));
          } else {
            Log.v(TAG, optionName + " = " + get(optionName));
          }
        } catch (NoSuchMethodException e) {
          Log.e(TAG, "For parser classes, they should contain a static method called 'parseAndSet'.");
        } catch (IllegalAccessException e) {
          Log.e(TAG, "The 'parseAndSet' must be declared public.");
        } catch (InvocationTargetException e) {
          Log.e(TAG, "Unexpected InvocationTargetException is caught. There must be a bug. Please report to the author.");
        }
      }
    }
  }

  /**
   * Register a new configure option.
   * 
   * @param key
   *          Name of the configure option, using '-' to delimit words.
   * @param parserClass
   *          The parser class. It must contain a static method called "parseAndSet" which has parameter
   *          <code>(Env env, String key, String rawString)</code>, returns a boolean value. If the
   *          option needs no pre-process, pass null to this method. 
   * @param defaultValue
   *          The default value of this option.
   */
  public void registerConfigOption(String key, Class<?> parserClass, Object defaultValue) {
    parsers.put(key, parserClass);
    this.values.put(key, defaultValue);
  }

  public void put(String key, Object value) {
    values.put(key, value);
  }

  public Object get(String key) {
    return values.get(key);
  }

  /**
   * getAsInt and getAsBool cast the stored object, so they suit only options whose parser stored
   * an Integer or Boolean; options without a parser hold Strings.
   */
  public int getAsInt(String key) {
    return (Integer) values.get(key);
  }

  public boolean getAsBool(String key) {
    return (Boolean) values.get(key);
  }
  public String getAsString(String key) {
    return (String) values.get(key);
  }

  public static final Env getEnv() {
    return instance;
  }

}
