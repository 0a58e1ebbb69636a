/*
 * Turns the stored language name into a Locale by matching it against each available locale's own
 * name, and writes it into Resources configurations. applyLocale changes only the given context
 * and does nothing for "AUTO" or an unmatched name. updateDirection falls back to the system
 * locale in those cases and also updates the application context. refreshDirection reads whatever
 * locale the activity's resources now hold, so it must run after the locale update to reflect it.
 */
package mobi.lorbevik.battery.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import java.util.Locale;

import mobi.lorbevik.battery.config.ConfigPrefs;

/**
 * The language chosen in the settings ("AUTO" or a language's own name) and the layout direction
 * that follows from it.
 */
public class LayoutDirectionUtil {

    /** Puts the chosen language into the context's resources; "AUTO" keeps the system's. */
    public static void applyLocale(Context context) {
        Locale locale = findLocale(ConfigPrefs.getLanguage(context));
        if (locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Changes this context's resources in place; only lookups made afterwards use the new
        // locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * After a new choice: puts the chosen language, or the system's for "AUTO", into the app's and
     * this context's resources, so screens opened later (and the notifications) follow it.
     */
    public static void updateDirection(Context context) {
        Locale locale = findLocale(ConfigPrefs.getLanguage(context));
        if (locale == null) {
            // "AUTO" or no match falls back to the device's locale, which undoes an earlier
            // choice.
            locale = Resources.getSystem().getConfiguration().locale;
        }
        for (Resources resources : new Resources[]{context.getApplicationContext().getResources(), context.getResources()}) {
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /** Lays the open screen out in the direction of its current language. */
    public static void refreshDirection(Activity activity) {
        ViewCompat.setLayoutDirection(activity.getWindow().getDecorView(),
                isRtl(activity) ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    public static boolean isRtl(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The direction follows the locale held by the resources, not the stored choice.
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private static Locale findLocale(String name) {
        if ("AUTO".equals(name)) {
            return null; // no need to scan every locale on each screen's start
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            // Compares, ignoring case, with each locale's names written in its own language. For
            // example, a German locale's own language name "Deutsch" matches "deutsch".
            if (locale.getDisplayLanguage(locale).equalsIgnoreCase(name)
                    || locale.getDisplayName(locale).equalsIgnoreCase(name)) {
                // Only the language code is kept, so the first locale of a language wins and its
                // country is dropped.
                return new Locale(locale.getLanguage());
            }
        }
        return null;
    }
}
