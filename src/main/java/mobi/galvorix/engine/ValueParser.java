/*
 * Holds the parsers that Env finds by reflection. Each has a public static parseAndSet that stores
 * the parsed value in the Env and returns whether the raw text was accepted.
 */
package mobi.galvorix.engine;

import android.util.Log;

/**
 * A facade class that holds the value parsers for configuration options.
 */
public final class ValueParser {

  static final class Integer {

    private static String TAG = "IntegerValueParser";

    public static boolean parseAndSet(Env env, String key, String rawValue) {
      String val = rawValue.toLowerCase();
      int radix;
      // The lowercased prefix picks the radix: "0x1F" gives 31, "017" gives 15 and "17" gives 17.
      // A sign or any other text is rejected.
      if (val.matches("0x[0-9a-f]+")) {
        val = val.substring(2);
        radix = 16;
      } else if (val.matches("0[0-7]+")) {
        val = val.substring(1);
        radix = 8;
      } else if (val.matches("[0-9]+")) {
        radix = 10;
      } else {
        return false;
      }

      try {
        // Parsing as long and then casting keeps hex values above 0x7FFFFFFF, so 0xFF000000
        // becomes a negative int.
        int value = (int) Long.parseLong(val, radix);
        env.put(key, value);
      } catch (Exception ex) {
        Log.e(TAG, rawValue + " cannot be parse as an Integer.");
        return false;
      }
      return true;
    }
  }

  static final class Boolean {
    private static String TAG = "BooleanValueParser";

    public static boolean parseAndSet(Env env, String key, String rawValue) {
      String val = rawValue.toUpperCase();
      if (val.equals("YES") || val.equals("TRUE") || val.equals("1")) {
        env.put(key, true);
      } else if (val.equals("NO") || val.equals("FALSE") || val.equals("0")) {
        env.put(key, false);
      } else {
        Log.w(TAG, String.format("Cannot parse value: %s as a boolean.", rawValue));
        return false;
      }
      return true;
    }
  }
}
