/*
 * Lazily creates one config loader for "app_config.json" and exposes its current AppConfigBean.
 * getConfig and reload both call init first, so callers never see a null loader. When the loader
 * reports an update, a local broadcast "ActionAppConfigChange" tells listeners in the process to
 * re-read the config.
 */
package mobi.lorbevik.battery.config;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import mobi.lorbevik.battery.config.jsonbean.AppConfigBean;
import mobi.lorbevik.battery.config.jsonbean.BaseConfigBean;
import mobi.lorbevik.battery.config.loader.ConfigLoader;
import mobi.lorbevik.battery.util.DebugLog;

public class AppConfig {
    private static ConfigLoader<AppConfigBean> sLoader;

    public static void init(Context context) {
        // The outer check skips locking once the loader exists. The inner check under the class
        // lock stops two racing threads from each building a loader.
        if (sLoader == null) {
            synchronized (AppConfig.class) {
                if (sLoader == null) {
                    final Context appContext = context.getApplicationContext();
                    sLoader = new ConfigLoader<AppConfigBean>(appContext, new AppConfigBean(), "app_config.json") {
                        @Override
                        public void onConfigUpdated(AppConfigBean config) {
                            onUpdated((AppConfigBean)config);
                        }

                        @Override
                        public void onConfigReady(AppConfigBean config) {
                            onLoaded((AppConfigBean) config);
                        }

                        public void onLoaded(AppConfigBean config) {
                            DebugLog.logInfo("AppConfig", "应用配置加载完成了 version " + config.getVersion());
                        }

                        public void onUpdated(AppConfigBean config) {
                            DebugLog.logDebug("AppConfig", "应用配置更新了 version " + config.getVersion());
                            // The broadcast goes only to receivers in this process, using the
                            // application context captured when the loader was built.
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ActionAppConfigChange"));
                        }
                    };
                }
            }
        }
    }

    /**
     * Returns whatever bean the loader holds now; calling reload does not block this method until
     * a download finishes.
     */
    public static AppConfigBean getConfig(Context context) {
        init(context);
        return sLoader.getConfig();
    }

    public static void reload(Context context) {
        init(context);
        sLoader.requestUpdate();
    }
}
