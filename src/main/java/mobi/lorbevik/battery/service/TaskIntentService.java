/*
 * Handles each start on the IntentService worker thread. If FrequencyLimiter reports the config
 * download as limited, it returns at once. Otherwise it reloads AppConfig, downloads the
 * ad-promote config and records the time, which counts one run for the limiter's daily count.
 */
package mobi.lorbevik.battery.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.config.AdPromoteConfig;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.config.FrequencyLimiter;
import mobi.lorbevik.battery.util.DebugLog;

/**
 * Background tasks: downloads the app config and the ad-promote config, at most once an hour and
 * a few times a day. Started at launch (SplashActivity) and when the network comes back.
 */
public class TaskIntentService extends IntentService {
    /**
     * One hour between downloads, passed to the limiter together with DOWNLOAD_MAX_COUNT.
     */
    static final long DOWNLOAD_INTERVAL_MS = 60 * 60 * 1000;
    static final int DOWNLOAD_MAX_COUNT = 5;

    public TaskIntentService() {
        super("TaskIntentService");
    }

    public static void start(Context context) {
        try {
            // A failure to start the service is printed and swallowed, so callers never see it.
            context.startService(new Intent(context, TaskIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FrequencyLimiter limiter = FrequencyLimiter.getInstance(this);
        if (limiter.isLimited(FrequencyLimiter.LimitKey.DOWNLOAD_CONFIG, DOWNLOAD_INTERVAL_MS, DOWNLOAD_MAX_COUNT)) {
            return;
        }
        DebugLog.logInfo("TaskIntentService", "download configs");
        AppConfig.reload(this);
        AdPromoteConfig.downloadConfig(this);
        // Recorded only after both downloads return, so a run that throws before this line is not
        // counted.
        limiter.setLastTime(FrequencyLimiter.LimitKey.DOWNLOAD_CONFIG, System.currentTimeMillis());
    }
}
