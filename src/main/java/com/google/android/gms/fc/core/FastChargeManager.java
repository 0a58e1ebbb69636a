package com.google.android.gms.fc.core;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.fc.core.common.FcLog;
import com.google.android.gms.fc.core.config.jsonbean.FcSdkConfig;
import com.google.android.gms.fc.core.log.Logger;
import com.google.android.gms.fc.core.service.MonitorService;
import com.google.android.gms.fc.core.state.ChargePrefs;
import com.google.android.gms.fc.core.state.EventTypes;
import com.google.android.gms.fc.sdk.config.ChargeConfigBean;
import com.google.android.gms.fc.sdk.config.ChargeConfigLoader;
import com.google.android.gms.fc.sdk.service.TaskIntentService;
import com.google.android.gms.fc.sdk.ui.PbChargingActivity;

/**
 * The charging-screen SDK's core: init keeps the host's config, loads the charging-screen config,
 * asks the config server for a newer one (at most every DOWNLOAD_INTERVAL_MS) and starts the
 * monitor when the user switch is on.
 */
public class FastChargeManager {
    public static final long DOWNLOAD_INTERVAL_MS = 3 * 60 * 60 * 1000L;
    private static Context appContext;

    public static void init(Context context, FcSdkConfig sdkConfig) {
        appContext = context.getApplicationContext();
        Logger.context = appContext;
        ChargePrefs prefs = ChargePrefs.getInstance(appContext);
        FcLog.loggable = prefs.isLoggable();
        prefs.setSdkConfig(sdkConfig);
        ChargeConfigLoader.load(appContext);
        if (prefs.checkLimit(ChargePrefs.PrefKey.DOWNLOAD_CONFIG, DOWNLOAD_INTERVAL_MS, -1) == 0) {
            prefs.setTime(ChargePrefs.PrefKey.DOWNLOAD_CONFIG, System.currentTimeMillis());
            ChargeConfigLoader.checkUpdate(appContext);
            TaskIntentService.start(appContext);
        }
        if (checkUserSwitchEnabled(appContext)) {
            MonitorService.start(appContext, EventTypes.MonitorTrigger.SDK_INIT);
        }
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static ChargeConfigBean getChargeConfig(Context context) {
        return ChargeConfigLoader.getConfig(context);
    }

    public static boolean checkUserSwitchEnabled(Context context) {
        return ChargePrefs.getInstance(context).isUserSwitchEnabled();
    }

    public static void startFastChargeActivity(Context context) {
        Intent intent = new Intent(context, PbChargingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
