/*
 * Keeps one process-wide instance that caches the last scan of installed apps, plus static helpers
 * for a user whitelist stored in preferences as a comma-terminated string. refreshInBackground
 * reaches an AsyncTask through two ThreadUtil posts, and the task's scan result is cached when it
 * completes. resetWhitelist reads that cache, splits the apps by the bundled default whitelist
 * through classifyApps, and overwrites the stored string with the default members that are
 * installed. getWhitelistedApps reads the stored entries and drops any that can no longer be
 * launched.
 */
package mobi.lorbevik.battery.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.data.whitelist.WhiteListResult;
import mobi.lorbevik.battery.data.whitelist.WhiteListSnapshot;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PackageUtil;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.ThreadUtil;
import mobi.lorbevik.battery.util.WhitelistLoader;

/**
 * 初始化白名单;
 * All whitelist CRUD & classification
 */
public class WhitelistManager {

    private Context appContext;

    private static WhitelistManager instance;

    private WhitelistManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Lazily created without synchronization; the context from the first call is the one kept.
     */
    public static WhitelistManager getInstance(Context context) {
        if (instance == null) {
            instance = new WhitelistManager(context);
        }
        return instance;
    }

    /**
     * Null until the first background scan completes; read by resetWhitelist.
     */
    private WhiteListResult cachedResult = null;

    public WhiteListResult getCachedResult() {
        return cachedResult;
    }

    // 后台启动异步;
    public void refreshInBackground() {
        ThreadUtil.post(new Runnable() {

            @Override
            public void run() {
                startScanTask();
            }
        });
    }

    private void startScanTask() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                ScanInstalledAppsTask scanTask = new ScanInstalledAppsTask();
                if (Build.VERSION.SDK_INT >= 11) {
                    // From API 11 on, the task runs on the shared thread pool instead of the
                    // serial executor.
                    scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    scanTask.execute();
                }

            }
        });
    }

    private class ScanInstalledAppsTask extends AsyncTask<Void, Void, WhiteListResult> {

        @Override
        protected WhiteListResult doInBackground(Void... params) {
            return scanInstalledApps(appContext);
        }

        @Override
        protected void onPostExecute(WhiteListResult result) {
            super.onPostExecute(result);
            if (result != null) {
                cachedResult = result;
            }
        }
    }

    // Collects launchable third-party apps;
    public synchronized WhiteListResult scanInstalledApps(Context context) {
        List<ChargeRecord> allPackages = new ArrayList<>();
        ArrayList<ChargeRecord> mobilePackages = new ArrayList<>();

        try {
            PackageManager pm = context.getPackageManager();

            // query all apps that are already installed on the device.
            List<PackageInfo> packages = pm.getInstalledPackages(0);

            getPackageMap(context);
            for (PackageInfo packageInfo : packages) {
                String name = packageInfo.applicationInfo.loadLabel(pm).toString();
                String packageName = packageInfo.packageName;
                if (packageName != null && !packageName.equals(context.getPackageName()) && !packageName.contains("launcher") && !name.contains("com.")
                        && !TextUtils.isEmpty(packageName) && (ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) == 0
                        && isLaunchable(context, packageName)) {  //无界面的app不做展示and 没办法设置成自启动应用
                    ChargeRecord model = new ChargeRecord(context, packageName);
                    allPackages.add(model);
                    DebugLog.logInfo("dev", "getInstallPackageName:" + packageName);
                }

            }
        } catch (Exception e) {
            System.out.print(e.getLocalizedMessage());
        }

        WhiteListResult result = new WhiteListResult(
                allPackages, mobilePackages);
        return result;
    }

    /**
     * Returns the package map provided by PackageUtil.
     */
    private HashMap<String, ChargeRecord> getPackageMap(Context context) {
        return PackageUtil.loadPackageMap(context);
    }

    //不允许清理的应用集合放置于preference
    static final String PREF_KEY_USER_WHITELIST = "pre_key_user_whitelist";

    /**
     * Add user-defined whitelist entries.
     *
     * @param packageName pkg
     */
    public static void addToWhitelist(String packageName, Context context) {
        // Entries are stored comma-terminated, for example "com.a,com.b,". The contains check on
        // ",pkg," skips duplicates.
        String lastStr = PrefsUtil.getString(context, PREF_KEY_USER_WHITELIST, "");
        // For example, lastStr "com.a," and package com.b give the check ",com.a," against
        // ",com.b,", which does not match, so "com.a,com.b," is stored.
        packageName = packageName + ",";
        if (!("," + lastStr).contains("," + packageName)) {
            PrefsUtil.putString(context, PREF_KEY_USER_WHITELIST, lastStr + packageName);
        }
    }

    /**
     * Removes a whitelist entry from user preferences.
     */
    public static void removeFromWhitelist(String packageName, Context context) {
        // Null or empty names are ignored.
        if (!TextUtils.isEmpty(packageName)) {
            String lastStr = PrefsUtil.getString(context, PREF_KEY_USER_WHITELIST, "");
            packageName = packageName + ",";
            if (("," + lastStr).contains("," + packageName)) {
                // Whole entries only: a longer name that ends with this one stays.
                PrefsUtil.putString(context, PREF_KEY_USER_WHITELIST, ("," + lastStr).replace("," + packageName, ",").substring(1));
            }
        }
    }

    //用户不允许清理的的packageNameList
    public static String[] getWhitelistEntries(Context context) {
        // String.split drops trailing empty strings, but an empty stored value still yields one
        // empty entry, which callers skip.
        String whiteList = getWhitelistRaw(context);
        return whiteList.split(",");
    }

    public static String getWhitelistRaw(Context context) {
        return PrefsUtil.getString(context, PREF_KEY_USER_WHITELIST, "");
    }

    //恢复白名单默认值到用户不可清理列表中
    public static WhiteListSnapshot resetWhitelist(Context context) {
        WhiteListSnapshot model = null;
        WhiteListResult result = getInstance(context).getCachedResult();
        if (result != null) {
            if (result.getInstalledApps() != null && result.getInstalledApps().size() > 0) {
                model = classifyApps(result.getInstalledApps(), context);
            }
            if (model != null) {
                model.setUnselectedApps(new ArrayList<ChargeRecord>());
                List<ChargeRecord> selectList = model.getSelectedApps();
                StringBuffer buffer = new StringBuffer();
                if (selectList != null && selectList.size() > 0) {
                    for (ChargeRecord item : selectList) {
                        buffer.append(item.getPackageName()).append(",");
                    }
                }

                if (!TextUtils.isEmpty(buffer)) {
                    PrefsUtil.putString(context, PREF_KEY_USER_WHITELIST, buffer.toString());
                }
            }
        }
        return model;
    }

    /**
     * Returns the whitelist;
     */
    public static List<ChargeRecord> getWhitelistedApps(Context context) {
        String[] whitelist = getWhitelistEntries(context);
        List<ChargeRecord> userFilter = new ArrayList<>();
        for (String packageName : whitelist) {
            if (!"".equals(packageName)) {
                //check whether the app is installed on this device;
                boolean isInstall = isLaunchable(context, packageName);
                if (!isInstall) {
                    removeFromWhitelist(packageName, context);
                } else {
                    ChargeRecord item = new ChargeRecord(context, packageName);
                    userFilter.add(item);
                }
            }
        }
        return userFilter;
    }

    /**
     * @param packageName pkg
     */
    public static boolean isLaunchable(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    /**
     * Adds the package only if it appears in the bundled default list; addToWhitelist skips it if
     * it is already stored.
     */
    public static void ensureWhitelisted(String packageName, Context context) {
        if (!TextUtils.isEmpty(packageName)) {
            List<String> recommend = WhitelistLoader.getInstance().loadWhitelist(context);
            for (String item : recommend) {
                if (packageName.equals(item)) {
                    addToWhitelist(item, context);
                }
            }
        }
    }

    //app 分类算法;
    public static WhiteListSnapshot classifyApps(List<ChargeRecord> allApps, Context context) {
        Map<String, ChargeRecord> defaultApps = new HashMap<>();

    	/*
         * Load the default whitelist;
    	 * Build a map for the whitelist;
    	 */
        List<String> defaultFilters = WhitelistLoader.getInstance().loadWhitelist(context);

        List<ChargeRecord> selectList = new ArrayList<>();
        List<ChargeRecord> unselectList = new ArrayList<>();

        {
            for (String item : defaultFilters) {
                item = item.trim();
                if (!TextUtils.isEmpty(item)) {
                    ChargeRecord filter = new ChargeRecord(context, item);
                    defaultApps.put(item, filter);
                }
            }

            /**
             * Split the apps by whitelist membership;
             **/
            for (ChargeRecord item : allApps) {
                if (defaultApps.containsKey(item.getPackageName())) {
                    //此处数据来源于defaultWhitelist
                    item.setMarkType(5);
                    selectList.add(item);
                } else {
                    item.setMarkType(6);
                    unselectList.add(item);
                }
            }
        }
        // The snapshot takes the unselected list first and the selected list second.
        WhiteListSnapshot model = new WhiteListSnapshot(
                unselectList, selectList);
        return model;
    }

}
