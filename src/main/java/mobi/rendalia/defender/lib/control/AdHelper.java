/*
 * Keeps two counters in preferences through PrefUtils. The first is a running count of attempts to
 * show the ad page, which holds display back until it reaches the configured first-show count. The
 * second is a per-day show count stored under a key suffixed with the UTC day of year.
 */
package mobi.rendalia.defender.lib.control;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import mobi.rendalia.defender.lib.DefenderSDK;
import mobi.rendalia.defender.lib.utils.PrefUtils;

public final class AdHelper {

    private static String last_ad_page_try_show_index = "last_ad_page_try_show_index";
    private static String defender_showed_index_today = "defender_showed_index_today";

    /**
     * Each call counts as an attempt and is stored before the comparison. With
     * adFirstShowFromTimes = 3, the first two calls return false and the third and later calls
     * return true.
     */
    public static boolean canShow(Context context) {
        int adFirstShowFromTimes = DefenderSDK.getAdFirstShowFromTimes(context);
        int index = getLastAdDialogTryShowIndex(context) + 1;
        setLastAdDialogTryShowIndex(context, index);
        return (index >= adFirstShowFromTimes);
    }

    public static int getLastAdDialogTryShowIndex(Context context) {
        return PrefUtils.getInt(context, last_ad_page_try_show_index, 0);
    }

    public static void setLastAdDialogTryShowIndex(Context context, int index) {
        PrefUtils.putInt(context, last_ad_page_try_show_index, index);
    }

    public static int getShowedIndexToday(Context context) {
        int today = todayOfYear();
        return PrefUtils.getInt(context, defender_showed_index_today + today, 0);
    }

    public static void addShowedIndexToday(Context context){
        int today = todayOfYear();
        int showed = PrefUtils.getInt(context, defender_showed_index_today + today, 0);
        PrefUtils.putInt(context, defender_showed_index_today + today, showed + 1);
        // Deletes the keys for the previous two days directly from the pref_utils preferences file
        // so daily keys do not pile up; any failure here is ignored.
        try {
            context.getSharedPreferences("pref_utils", Context.MODE_PRIVATE)
                    .edit()
                    .remove(defender_showed_index_today + (today - 1))
                    .remove(defender_showed_index_today + (today - 2))
                    .apply();
        } catch (Exception e) {

        }
    }

    public static int todayOfYear() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.CHINA).get(Calendar.DAY_OF_YEAR);
    }

}
