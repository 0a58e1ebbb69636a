/*
 * A lazily created singleton that caches pairs of package name and label. getAppName fills a
 * missing entry on demand through onPackageAdded. The first onPackageAdded also registers a local
 * broadcast receiver that drops the entry named in the packagename extra of a package_removed
 * intent. Every map access holds the instance's monitor, including the one inside the receiver.
 */
package org.norralor.notiaggregatelib.mgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import org.norralor.notiaggregatelib.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's names of installed apps: an added app is recorded with its label, and dropped
 * again on the "package_removed" broadcast of AppsChangedReceiver.
 */
public class AppManager {
    private static final String TAG = "AppManager";
    private static AppManager instance;

    private final Map<String, String> appNames = new HashMap<>();
    /**
     * Set before the receiver is registered, so the receiver is registered only once for the life
     * of the singleton.
     */
    private boolean listening;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void onPackageAdded(Context context, String packageName) {
        listenForRemovals(context);
        PackageManager pm = context.getPackageManager();
        try {
            // A package that is not installed leaves no entry, so each later getAppName for it
            // looks it up again.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appNames.put(packageName, String.valueOf(pm.getApplicationLabel(info)));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "not installed: " + packageName);
        }
    }

    /** The label of an installed app, or the package name itself when it is gone. */
    public synchronized String getAppName(Context context, String packageName) {
        // Only successful lookups store entries, so a missing key means the label has not been
        // found yet.
        if (!appNames.containsKey(packageName)) {
            onPackageAdded(context, packageName);
        }
        String name = appNames.get(packageName);
        // For example, an uninstalled package comes back as its own package name.
        return name != null ? name : packageName;
    }

    private void listenForRemovals(Context context) {
        if (listening) return;
        listening = true;
        // Registered on the context passed in the first call and never unregistered here.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The callback runs outside the synchronized methods, so it takes the same lock
                // before changing the map.
                synchronized (AppManager.this) {
                    appNames.remove(intent.getStringExtra("packagename"));
                }
            }
        }, new IntentFilter("package_removed"));
    }
}
