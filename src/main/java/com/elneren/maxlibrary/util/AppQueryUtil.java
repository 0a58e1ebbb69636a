/*
 * Finds which installed apps can handle common system intents (home screen, calling, SMS, camera)
 * by building one intent per kind and resolving it through the package manager into a list of
 * package names. isSupportedDevice separately decides support from the API level and usage-stats
 * access.
 */
package com.elneren.maxlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elneren.maxlibrary.SdkInitializer;

import java.util.ArrayList;
import java.util.List;

public class AppQueryUtil {

    /**
     * 查询当前应用程序包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 查询桌面应用包名
     */
    public static List<String> getHomeApps(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        return queryActivityPackages(context, homeIntent);
    }

    /**
     * 查询拨号应用的包名
     */
    public static List<String> getCallApps(Context context) {
        // The tel: scheme is what lets dialer activities match ACTION_CALL; the intent is only
        // resolved, never started, so nothing is dialed.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "111111111"));
        return queryActivityPackages(context, callIntent);
    }

    /**
     * 查询短信应用的包名
     */
    public static List<String> getSmsApps(Context context) {
        // The smsto: scheme lets messaging activities match ACTION_SENDTO; as with calls, the
        // intent is only resolved and no message is sent.
        Uri smsToUri = Uri.parse("smsto:10000000000");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        return queryActivityPackages(context, intent);
    }

    /**
     * 查询相机应用的包名
     */
    public static List<String> getCameraApps(Context context) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return queryActivityPackages(context, i);
    }

    /**
     * 根据specialIntent查询所有符合条件的activity的包名
     *
     * @param specialIntent 具体的参数
     */
    private static List<String> queryActivityPackages(Context context, Intent specialIntent) {
        // One entry is added per matching activity, so a package with two matching activities
        // appears twice. When nothing matches, the result is an empty list, never null.
        List<String> packages = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // With flags 0, no extra match filter such as MATCH_DEFAULT_ONLY is applied, so every
        // activity whose intent filter matches is returned.
        List<ResolveInfo> appInfos = pm.queryIntentActivities(specialIntent, 0);
        if (appInfos != null) {
            for (ResolveInfo appInfo : appInfos) {
                String name = appInfo.activityInfo.packageName;
                if (!TextUtils.isEmpty(name)) {
                    packages.add(name);
                }
            }
        }
        return packages;
    }

    /**
     * 设备是否支持该功能
     */
    public static boolean isSupportedDevice(Context context) {
        // Devices below API 21 are reported as supported without any check. From API 21 on, the
        // answer comes entirely from SdkInitializer.hasUsageStatsAccess.
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        return SdkInitializer.hasUsageStatsAccess(context);
    }
}
