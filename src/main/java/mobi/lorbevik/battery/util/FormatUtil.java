/*
 * Size formatting and small app-level helpers. The size methods all start from SizeFormatter's
 * text and split it with regular expressions, so they rely on that text being a number followed by
 * an upper-case unit. The other methods open pages or read the agreement time from preferences.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dotc.suposecurity.util.SizeFormatter;
import mobi.lorbevik.battery.config.AppConfig;

public class FormatUtil {

    /** A byte count as number and unit, such as "1.50KB". */
    public static String formatSize(long size) {
        return SizeFormatter.formatSize(size);
    }

    public static String getSizeText(long size) {
        return formatSize(size);
    }

    /** The number part of the size, such as "1.50". */
    public static String getSizeNumber(long size) {
        // Strips trailing capital letters: "1.50KB" gives "1.50".
        return formatSize(size).replaceAll("[A-Z]+$", "");
    }

    /** The unit part of the size, such as "KB". */
    public static String getSizeUnit(long size) {
        // Strips everything before the first capital letter: "1.50KB" gives "KB".
        return formatSize(size).replaceAll("^[^A-Z]+", "");
    }

    /** The number part without decimals, such as "1". */
    public static String getShortSizeNumber(long size) {
        // Splits at a dot or a comma, so a comma decimal mark also works: "1,50" gives "1".
        return getSizeNumber(size).split("[.,]")[0];
    }

    /** Opens the community page, under the web pages' address of the config. */
    public static void openJoinUsPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConfig.getConfig(context).getDomain().getMisc() + "/joinus"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Notes the moment the user accepted the terms on the first-run guide. */
    public static void markAgreed(Context context) {
        // Any non-zero time counts as agreed, which is what shouldShowGuide checks.
        PrefsUtil.putLong(context, "agreed_time", System.currentTimeMillis());
    }

    /** The home guide is for users who came through the first-run guide and accepted the terms. */
    public static boolean shouldShowGuide(Context context) {
        return PrefsUtil.getLong(context, "agreed_time", 0L) != 0L;
    }

    /** The home page's junk-notification card is offered while the cleaner lacks notification access. */
    public static boolean shouldShowJunkCard(Context context) {
        return SystemGuardUtil.shouldOpenNotiAggregate();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** Opens the app's page in the store app, or in the browser where no store app is installed. */
    public static void rateApp(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no app handles market: links. The same intent is then
        // pointed at the store's web page.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        context.startActivity(intent);
    }
}
