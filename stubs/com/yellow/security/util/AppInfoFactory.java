package com.yellow.security.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yellow.security.data.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Stand-in for the security-scan SDK's AppInfo builders, from the package manager's data. */
public class AppInfoFactory {

    /** An installed app, or null when the package is not installed. */
    public static AppInfo fromPackage(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return build(context, info, info.applicationInfo.sourceDir);
        } catch (Exception e) {
            return null;
        }
    }

    /** An APK file; when the archive can't be read, only its file name and path are known. */
    public static AppInfo fromApkFile(Context context, File file) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null || info.applicationInfo == null) {
            AppInfo app = new AppInfo();
            app.setLabel(file.getName());
            app.setFilePath(file.getPath());
            app.setPermissions(new ArrayList<String>());
            return app;
        }
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.publicSourceDir = file.getPath();
        return build(context, info, file.getPath());
    }

    private static AppInfo build(Context context, PackageInfo info, String path) {
        PackageManager pm = context.getPackageManager();
        AppInfo app = new AppInfo();
        app.setPackageName(info.packageName);
        app.setLabel(String.valueOf(info.applicationInfo.loadLabel(pm)));
        app.setVersion(info.versionName);
        app.setInstallTime(info.firstInstallTime);
        app.setFilePath(path);
        app.setPermissions(info.requestedPermissions == null ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(info.requestedPermissions)));
        try {
            app.setIcon(info.applicationInfo.loadIcon(pm));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }
}
