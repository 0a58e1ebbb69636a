/*
 * Wraps one private SharedPreferences file in typed getters and setters, plus a generic get/put
 * pair that picks the type from the value passed. Every write goes through apply(), so it is
 * committed in the background, while reads in the same process see it at once.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in the file "pref_utils" (the bundled modules write some of their
 * keys there too).
 */
public class PrefsUtil {
    public static final String PREFS_NAME = "pref_utils";

    /**
     * Looked up on every call; getSharedPreferences returns the same cached instance for the same
     * name within a process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** A flag that is off until it is put. */
    public static boolean getFlag(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A key that was never stored reads as 0.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Reads a value of the default's type (Boolean, String, Integer, Long or Float). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        SharedPreferences sp = prefs(context);
        // A missing key returns the default exactly as given, null included, without calling any
        // typed getter.
        if (!sp.contains(key)) {
            return defValue;
        }
        // The stored type must match the default's type. For example, a key stored as an int and
        // read with a Long default makes getLong throw ClassCastException.
        if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
        } else if (defValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
        } else if (defValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defValue));
        } else if (defValue instanceof Float) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defValue));
        }
        // Any other default, null included, is read as a String, with the default's toString() as
        // the fallback; a key holding a non-string value makes getString throw ClassCastException.
        return (T) sp.getString(key, defValue == null ? null : defValue.toString());
    }

    /** Stores a Boolean, String, Integer, Long or Float under its own type. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Values that are not one of the four boxed types are stored as their toString(). A
            // null value stores null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
