package com.google.android.gms.fc.sdk.config;

import android.content.Context;

import com.google.android.gms.fc.core.config.loader.ConfigLoader;
import com.google.android.gms.fc.core.util.LogUtil;
import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.core.state.ChargePrefs;
import com.google.android.gms.fc.core.log.EventKeys;
import com.google.android.gms.fc.core.log.LogLevel;
import com.google.android.gms.fc.core.log.Logger;
import com.google.android.gms.fc.core.service.MonitorService;

public class ChargeConfigLoader {

    private static ConfigLoader<ChargeConfigBean> loader;

    public static void load(Context ctx) {
        if (loader == null) {
            final Context appContext = ctx.getApplicationContext();
            loader = new ConfigLoader<ChargeConfigBean>(appContext,
                    new ChargeConfigBean(), "fastcharge.json") {

                @Override
                public void onConfigLoaded(ChargeConfigBean bean) {
                    LogUtil.d("配置加载完成了 " + bean.getVersion());

                    //加载完成的时候，仅需要设置分析数据等级以及版本号
                    Logger.extraInfo = bean.getEid();
                    switch (bean.getAnalytics_level()) {
                        case 1:
                            Logger.logLevel = LogLevel.MAIN;
                            break;
                        default:
                            Logger.logLevel = LogLevel.ALL;
                            break;
                    }
                    Logger.logLogicIfVerbose(EventKeys.currentConfigVersion, String.valueOf(bean.getVersion()));
                }

                @Override
                public void onConfigUpdated(ChargeConfigBean bean) {

                    LogUtil.d("配置更新了 " + bean.getVersion());

                    //配置刷新的时候，不仅要设置分析数据等级以及版本号，还需要根据强开配置来看是否需要强开
                    Logger.extraInfo = bean.getEid();
                    switch (bean.getAnalytics_level()) {
                        case 1:
                            Logger.logLevel = LogLevel.MAIN;
                            break;
                        default:
                            Logger.logLevel = LogLevel.ALL;
                            break;
                    }

                    applyEnforce(bean);
                    //记录配置更新的统计
                    Logger.logUi(EventKeys.currentConfigVersion, String.valueOf(bean.getVersion()));
                    boolean enabled =
                            FastChargeManager.checkUserSwitchEnabled(appContext);
                    Logger.logLogicIfVerbose(EventKeys.configUpgrade, enabled ? "true" : "false");
                    MonitorService.start(appContext);
                }

                private void applyEnforce(ChargeConfigBean bean) {
                    int enforceCount = bean.getCharge().getEnforceCount();
                    int oldCount = ChargePrefs.getInstance(appContext).getEnforceCount();
                    //配置中更新次数大于现在的，而且现在不是 0 次，则强开
                    boolean needEnforce = false;
                    if (oldCount != 0 && enforceCount > oldCount) {
                        needEnforce = true;
                    }
                    Logger.logLogicIfVerbose(EventKeys.enforceOpen1, needEnforce ? "true" : "false");
                    if (needEnforce) {
                        LogUtil.e("强开");
                        ChargePrefs.getInstance(appContext).setUserSwitchEnable(true, true);
                    }
                    //保存新的配置次数到本地
                    ChargePrefs.getInstance(appContext).setEnforceCount(enforceCount);
                }
            };
        }

    }

    public static ChargeConfigBean getConfig(Context ctx) {
        load(ctx);
        return loader.getConfig();
    }

    public static void checkUpdate(Context context) {
        load(context);
        loader.downloadConfig(context, 18, "1.7.18");
    }
}
