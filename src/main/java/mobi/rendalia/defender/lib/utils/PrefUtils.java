/*
 * Static getters and setters over one private SharedPreferences file, fetched again on every call.
 * Getters return the given default when a key is missing, or "" and 0 in the short forms.
 */
package mobi.rendalia.defender.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's settings, in the shared preferences file "pref_utils".
 */
public class PrefUtils {
    private static final String FILE = "pref_utils";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background and returns at once; a read right afterwards
        // still sees the new value from memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        // The only setter that uses commit: it blocks until the write finishes and returns whether
        // it succeeded.
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key stored as another type throws ClassCastException rather than returning the
        // default.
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
}
