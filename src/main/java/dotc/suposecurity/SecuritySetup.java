/*
 * Entry point for the security scan feature. init sets up the scan engine and stores the app
 * context, the channel and a result class in static fields. startScan opens the scan screen, and
 * getThreatCount adds up the threats from the shared scan manager. init must run before
 * getThreatCount, because getThreatCount reads the context that init stores.
 */
package dotc.suposecurity;

import android.content.Context;
import android.content.Intent;

import com.yellow.security.SecurityEngine;
import com.yellow.security.config.SdkConfig;

import dotc.suposecurity.activity.SecurityScanActivity;
import dotc.suposecurity.config.ChannelConfig;
import dotc.suposecurity.other.AppContextHolder;
import dotc.suposecurity.other.ScanManager;

public class SecuritySetup {

    public static Class callbackClass;

    /**
     * 初始化SDK的联网配置，这些配置对于安全扫描SDK是必要的配置。
     *
     * @param context 上下文
     */
    public static void init(Context context, Class resultClass, String channel) {

        // With a null context nothing is set up, so the channel and callbackClass keep their
        // earlier values.
        if (context != null) {
            // 设置数据里面对应的产品ID值
            SecurityEngine.init(context, "YOUR_PRODUCT_ID", "http://cf.scanner.example",
                    "http://api.scanner.example");

            SdkConfig.setEnabled(true);

            AppContextHolder.init(context);

            ChannelConfig.channel = channel;
            callbackClass = resultClass;

        }

    }

    /**
     * 供外部方法调用，提供扫描入口
     */
    public static void startScan(Context context) {
        Intent intent = new Intent(context, SecurityScanActivity.class);
        // NEW_TASK lets this launch from any context, including one that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getThreatCount() {
        // The listed threats plus the separate extra count the manager keeps make up the total
        // shown to callers.
        return
                ScanManager.getInstance(AppContextHolder.getContext()).getThreatList().size() +
                        ScanManager.getInstance(AppContextHolder.getContext()).getExtraThreatCount();
    }
}
