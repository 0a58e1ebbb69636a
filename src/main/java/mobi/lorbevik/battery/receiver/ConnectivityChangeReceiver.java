/*
 * When a connectivity broadcast reports a connected network, schedules TaskIntentService to start
 * after a delay. A null intent, an empty action, a missing ConnectivityManager, or absent or
 * disconnected network info each end the handling early, and then nothing is scheduled.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.TextUtils;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.service.TaskIntentService;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.ThreadUtil;

/**
 * 网络连接改变广播
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * 刷新服务
     */
    private static final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Uses the application context rather than the receiver's, since the task runs after
            // onReceive has returned; the same static instance is posted every time.
            TaskIntentService.start(MyApp.getAppContext());
        }
    };

    @Override
    public void onReceive(Context context, Intent intent){
        if (intent == null) {
            return;
        }

        // 获取action
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        DebugLog.logValues("action:" + action);

        // 获取连接管理对象
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }

        // 获取网络状态信息
        NetworkInfo networkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(cm, intent);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return;
        }

        scheduleRefresh(context);
    }

    /**
     * 延时启动刷新任务
     */
    private void scheduleRefresh(Context context) {
        // 1000 * 20 milliseconds gives a 20-second delay before the service starts.
        ThreadUtil.postDelayed(refreshTask,1000 * 20);
    }
}
