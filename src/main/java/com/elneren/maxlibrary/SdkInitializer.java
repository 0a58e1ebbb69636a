/*
 * Sets up the SDK: the init entry points build a config request URL from a host, publisher id,
 * module id and bid plus app and device parameters, store it with the listener, and start a
 * background service. The order matters: appContext must be assigned before the URL is built,
 * because appendCommonParams reads it to fetch the version code and device ids. The other methods
 * are independent helpers: opening the usage-access settings screen, checking whether usage stats
 * can be read, and writing the locally stored feature flag.
 */
package com.elneren.maxlibrary;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elneren.maxlibrary.background.AppStartService;
import com.elneren.maxlibrary.util.ConfigStore;
import com.elneren.maxlibrary.util.SdkCore;
import com.elneren.maxlibrary.util.SdkLogger;
import com.stat.analytics.StatAnalytics;

import java.util.List;

public class SdkInitializer {
    /**
     * Shared by the static helpers below; it stays null until initSdk or registerAndStart runs, so
     * appendCommonParams must not be reached before one of them.
     */
    private static Context appContext;

    /**
     * Saves the URL, forces the develop flag on, and starts AppStartService only when isRunning()
     * reports false, so calling this again just updates the stored URL and listener.
     */
    public static void registerAndStart(Context context, String url, SdkCore.ConfigListener listener){
        appContext = context.getApplicationContext();
        SdkCore.getInstance().setListener(listener);
        ConfigStore sp = new ConfigStore(context);
        sp.setConfigUrl(url);
        sp.setDevelopEnabled(true);

        if (!AppStartService.isRunning()) {
            AppStartService.start(context);
        }
    }

    public static void initSdk(Context context,  String pubId, String host, String moduleId, String bid, SdkCore.ConfigListener listener) {
        appContext = context.getApplicationContext();
        // appContext is assigned on the line above because buildConfigUrl calls
        // appendCommonParams, which reads it.
        String url = buildConfigUrl(host,pubId, moduleId, bid);
        registerAndStart(context, url, listener);
    }

    public static void initWithPubId(Context context, String pubId, String host, SdkCore.ConfigListener listener) {
        // The bid is turned into a String by concatenating it with an empty string before being
        // passed on.
        initSdk(context, pubId, host, SdkCore.MODULE_ID, "" + StatAnalytics.getBid(context), listener);
    }

    /**
     * The checks test the original host, not the builder. For example, host "a.com/", pubid "7",
     * moduleId "m", bid "5" gives "a.com/p/config?pubid=7&moduleid=m&bid=5", followed by the
     * common parameters.
     */
    private static String buildConfigUrl(String host, String pubid, String moduleId, String bid) {
        StringBuilder builder = new StringBuilder(host);
        //如果不是/结尾的，将其补充为/结尾
        if (!host.endsWith("/")) {
            builder.append("/");
        }

        // Only appends the path when the host does not already end with it; the trailing "/" check
        // above has already run by then.
        if (!host.endsWith("p/config")) {
            builder.append("p/config");
        }

        //如果没有带？，那么拼装成一个完整的Url
        if (!host.contains("?")) {
            builder.append("?");
        }


        if (!TextUtils.isEmpty(pubid)) {
            builder.append("pubid=" + pubid);
        }

        if (!TextUtils.isEmpty(moduleId)) {
            builder.append("&");
            builder.append("moduleid=" + moduleId);
        }

        if (!TextUtils.isEmpty(bid)) {
            builder.append("&");
            builder.append("bid=" + bid);
        }

        // Every common parameter starts with "&", so at least one of the preceding ones is
        // expected to have been appended after the "?".
        appendCommonParams(builder);

        SdkLogger.log("Url:" + builder.toString());
        return builder.toString();
    }


    /**
     * Values are appended as they are, without URL encoding; deviceid is always sent with an empty
     * value, and the SDK version code and name are fixed.
     */
    private static void appendCommonParams(StringBuilder sb) {
        sb.append("&");
        sb.append("pkg_ver=" + getVersionCode(appContext));
        sb.append("&");
        sb.append("deviceid=");
        sb.append("&");
        sb.append("os=android");
        sb.append("&");
        sb.append("imei=" + getImei(appContext));
        sb.append("&");
        sb.append("androidId=" + getAndroidId(appContext));
        sb.append("&");
        sb.append("sdk_vercode=8");
        sb.append("&");
        sb.append("sdk_vername=2.0.8");
    }

    /**
     * 获取versionCode
     */
    public static String getVersionCode(Context ctx) {
        // Returns "" when the package lookup throws, so pkg_ver is then sent empty.
        String result = "";
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            result = "" + info.versionCode;
        } catch (Throwable er) {
            er.printStackTrace();
        }

        return result;
    }

    /**
     * getDeviceId needs the phone-state permission; any Throwable leaves "". A null result from
     * getDeviceId becomes the text "null" once concatenated into the URL.
     */
    private static String getImei(Context ctx) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Throwable er) {
            er.printStackTrace();
        }
        return imei;
    }


    /**
     * Like getImei, any failure yields "", and a null result is written as "null" in the URL.
     */
    private static String getAndroidId(Context ctx) {
        String androidId = "";
        try {
            androidId = android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Throwable er) {
            er.printStackTrace();
        }
        return androidId;
    }

    /**
     * No new-task flag is set, so the context passed in should be an Activity.
     */
    public static void openUsageAccessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    public static boolean hasUsageStatsAccess(Context context) {
        // UsageStatsManager exists only from API 21, so older devices report no access.
        if (android.os.Build.VERSION.SDK_INT < 21) return false;

        long endTime = System.currentTimeMillis();
        // A begin time of 0 queries from the epoch; a non-empty result is taken as proof that
        // access was granted, and a null or empty list returns false.
        long beginTime = 0;

        try {
            UsageStatsManager usms = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> usageStats = usms.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
            if (usageStats == null || usageStats.isEmpty()) return false;

        } catch (Throwable er) {
            er.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes the same stored flag that ConfigRequestHelper.applyConfig may turn on or off later
     * from the remote config.
     */
    public static void setFunctionEnabled(Context context, boolean b) {
        ConfigStore helper = new ConfigStore(context);
        helper.setConfigEnabled(b);
    }

    /**
     * True only when the first resolved activity for the usage-access action is both enabled and
     * exported.
     */
    public static boolean canOpenUsageAccessSettings(Context context) {
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfoList != null && resolveInfoList.size() > 0 &&
                resolveInfoList.get(0).activityInfo.enabled &&
                resolveInfoList.get(0).activityInfo.exported) {
            return true;
        } else {
            return false;
        }
    }

    public enum AppType {
        APP_TYPE_MAX_100, APP_TYPE_MAX_120_180, APP_TYPE_MAX_30_70
    }
}
