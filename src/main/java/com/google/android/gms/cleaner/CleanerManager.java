package com.google.android.gms.cleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import com.google.android.gms.cleaner.config.AdSlotInfo;
import com.google.android.gms.cleaner.config.CleanConfigInfo;
import com.google.android.gms.cleaner.prefs.CleanerPrefs;
import com.google.android.gms.cleaner.util.log.Logger;
import com.google.android.gms.cleaner.util.log.LoggerFactory;
import com.google.android.gms.cleaner.view.CleanerView;

/** Auto clean: while the switch is on, shows the cleaner overlay each time the user unlocks the phone. */
public class CleanerManager {
    static final Logger LOG = LoggerFactory.getLogger("CleanerManager");
    static final String SLOT_ID = "cleaner";

    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    /** Called once when the app starts. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CleanerPrefs.isEnabled(appContext)) {
                    show(appContext);
                }
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    static void show(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        CleanerView view = new CleanerView(context, windowManager, new AdSlotInfo(SLOT_ID), new CleanConfigInfo());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            // no overlay permission
            LOG.error("show", e);
            return;
        }
        view.loadAd();
    }
}
