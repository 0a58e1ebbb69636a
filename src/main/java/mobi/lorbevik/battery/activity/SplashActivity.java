/*
 * Splash screen that waits for CacheManager before navigating. If the cache is loaded and holds
 * power info it navigates at once; if it is loaded but empty it reloads it; if it is not loaded
 * yet it registers as an update listener and navigates from onInitComplete. goHome sends users who
 * have not accepted the agreement to GuideActivity and everyone else to MainActivity, then logs
 * how long the splash was shown and finishes.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Bundle;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.manager.CacheManager;
import mobi.lorbevik.battery.service.TaskIntentService;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

public class SplashActivity extends BaseActivity implements CacheManager.UpdateListener {

    /**
     * Set in onCreate and subtracted in goHome and onInitComplete to measure splash time.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logInfo("timetest" ,"MyApp\u5230\u95ea\u5c4f\u9875\u9762onCreate() "+(System.currentTimeMillis()-MyApp.startTime));
        startTime = System.currentTimeMillis();
        startTaskService();
        preloadAds();
        // May call goHome and finish() synchronously; the shortcut and show-count steps below
        // still run, because finish does not end onCreate.
        checkCacheAndNavigate();
        createShortcutIfFirst();
        EventReporter.logEvent("SplashShowCount", null, null);
    }

    private void createShortcutIfFirst() {
        // The flag is written only after createShortcut returns, so the shortcut is requested at
        // most once for as long as the preference survives.
        if (!PrefsUtil.getBoolean(this, "first_launch_addShortCut", false)) {
            SystemGuardUtil.createShortcut(this,MainActivity.class, R.mipmap.a ,MyApp.getAppContext().getString(R.string.o7));
            PrefsUtil.putBoolean(this, "first_launch_addShortCut", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logInfo("timetest" ,"MyApp\u5230\u95ea\u5c4f\u9875\u9762onResume() "+(System.currentTimeMillis()-MyApp.startTime));
    }

    private void checkCacheAndNavigate() {
        if (CacheManager.getInstance(this).isLoaded()) {
            if (CacheManager.getInstance(this).getPowerInfos().size() == 0) {
                DebugLog.logInfo("SplashActivity", "没有缓存数据,再进行一次加载缓存");
                CacheManager.getInstance(this).reloadCache(this);
            } else {
                DebugLog.logInfo("SplashActivity", "已经有缓存数据,直接跳转到首页");
                goHome();
            }
        } else {
            // Removed again in onDestroy, so the cache manager stops calling back into a destroyed
            // splash.
            CacheManager.getInstance(this).addUpdateListener(this);
            DebugLog.logInfo("SplashActivity", "没有完成初始化工作,不跳转");
        }
    }

    private void preloadAds() {
        AdManager.preloadAd("62002", 320, 300);
        AdManager.preloadAd("62006", 320, 300);
    }

    private void startTaskService() {
        TaskIntentService.start(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheManager.getInstance(this).removeUpdateListener(this);

    }

    private void goHome() {
        if (!PrefsUtil.getBoolean(this, "access_user_agreement", false)) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            // Later timing logs that subtract MyApp.startTime count from this moment, not from app
            // start.
            MyApp.startTime = System.currentTimeMillis();
            Intent intent = new Intent(this, MainActivity.class);
            DebugLog.logInfo("SplashActivity", "跳转 MainActivity");
            startActivity(intent);
        }
        // Logged on both branches, as milliseconds since onCreate.
        EventReporter.logEvent("SplashShowDuration", null , System.currentTimeMillis()-startTime);
        overridePendingTransition(R.anim.v, R.anim.u);
        finish();
        DebugLog.logInfo("timetest" ,"MyApp\u5230\u95ea\u5c4f\u9875\u9762goHomeActivity() "+(System.currentTimeMillis()-MyApp.startTime));
    }

    @Override
    public void onInitComplete() {
        DebugLog.logInfo("SplashActivity", "收到完成初始化工作的回调,跳转到主页");
        DebugLog.logInfo("timetest" ,"到达闪屏页面直到跳转到主页耗时 "+(System.currentTimeMillis()-startTime));
        goHome();
    }
}
