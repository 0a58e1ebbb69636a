/*
 * Stores one long under the given key in the private "pref_utils" preferences file, writing
 * synchronously with commit and returning whether the write succeeded.
 */
package dotc.function.cpucool.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static boolean saveLongPreference(Context context, String preference, long value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_utils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(preference, value);
        return editor.commit();
    }
}
