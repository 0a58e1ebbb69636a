/*
 * Handles the broadcast that signals notification aggregation was switched on. It first runs the
 * inherited battery handling, which acts only on the three battery actions. For
 * "Notification_Aggregate_open", if NotiAggregate.canUseSDK allows it, it creates the shortcut and
 * logs a success event tagged with the static source. In every case it then calls
 * analysisDuration(10) and cancels the Push10Notification.
 */
package mobi.lorbevik.battery.receiver;

import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.MainActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push10Notification;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.SystemGuardUtil;

import org.norralor.notiaggregatelib.NotiAggregate;

/**
 * 通知聚合开启广播
 */
public class NotiAggregateReceiver extends BatteryReceiver {
    /**
     * Tag appended to the success event name; after a tagged event it is reset to "OTHER".
     */
    public static String source = "OTHER";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        DebugLog.logDebug("NotiAggregateReceiver","onReceive:"+intent.getAction());
        if(intent.getAction().equals("Notification_Aggregate_open")){
            if(NotiAggregate.canUseSDK(context)){
                DebugLog.logDebug("NotiAggregateReceiver","连接上服务");
                SystemGuardUtil.createShortcut(context,MainActivity.class,R.mipmap.ic_shortcut,MyApp.getAppContext().getString(R.string.shortcut_name));
                SystemGuardUtil.registerShortcutReceiver(MyApp.getAppContext());
                if(!source.equals("OTHER")){
                    EventReporter.logEvent("NotiCleanOpenSucced"+source,null,null);
                    source = "OTHER";
                }else{
                    EventReporter.logEvent("NotiCleanOpenSucced"+source,null,null);
                }
            }
            // Runs whether or not the SDK is usable, so the Push10Notification is cancelled either
            // way.
            NotificationCreateManager.getInstance().getNotificationShowManager().analysisDuration(10);
            NotificationCreateManager.getInstance().getNotificationShowManager().cancelNotification(new Push10Notification(),true);
        }
    }
}
