/*
 * Holds a single config loader for "app_promote_ad.json", built the first time init runs with the
 * application context. Its ready and updated callbacks only log the loaded bean. downloadConfig is
 * the entry point that asks the loader for a fresh copy.
 */
package mobi.lorbevik.battery.config;

import android.content.Context;

import mobi.lorbevik.battery.config.jsonbean.AppPromoteAdBean;
import mobi.lorbevik.battery.config.jsonbean.BaseConfigBean;
import mobi.lorbevik.battery.config.loader.ConfigLoader;
import mobi.lorbevik.battery.util.DebugLog;

public class AdPromoteConfig {
    private static ConfigLoader<AppPromoteAdBean> sLoader;

    public static void init(Context context) {
        DebugLog.logInfo("AdPromoteConfig", "初始化");
        // Later calls reuse the existing loader, so the context passed to them is ignored.
        if (sLoader == null) {
            DebugLog.logInfo("AdPromoteConfig", "sLoader == null");
            // The application context is kept instead of the caller's context, because the loader
            // lives in a static field and outlives any activity.
            final Context appContext = context.getApplicationContext();
            sLoader = new ConfigLoader<AppPromoteAdBean>(appContext, new AppPromoteAdBean(), "app_promote_ad.json") {
                @Override
                public void onConfigUpdated(AppPromoteAdBean config) {
                    onUpdated((AppPromoteAdBean)config);
                }

                @Override
                public void onConfigReady(AppPromoteAdBean config) {
                    onLoaded((AppPromoteAdBean) config);
                }

                public void onLoaded(AppPromoteAdBean config) {
                    DebugLog.logInfo("AdPromoteConfig", "广告位导量配置加载完成了 " + config.toString());
                }

                public void onUpdated(AppPromoteAdBean config) {
                    DebugLog.logInfo("AdPromoteConfig", "广告位导量配置更新了 " + config.toString());
                }
            };
        } else {
            DebugLog.logInfo("AdPromoteConfig", "sLoader != null");
        }
    }

    public static void downloadConfig(Context context){
        DebugLog.logInfo("AdPromoteConfig", "下载动态配置文件");
        // init runs first so sLoader is non-null before requestUpdate is called.
        init(context);
        sLoader.requestUpdate();
    }
}
