/*
 * Reports each received broadcast to analytics by its action's last segment; two named segments go
 * through logEventInt with the value 1, and the rest go through logEvent.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.analytics.EventReporter;

public class GFPBReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Text after the last dot: "a.b.SERVICE_STATE" gives "SERVICE_STATE". With no dot,
        // lastIndexOf is -1 and the whole action is kept.
        String segment = action.substring(action.lastIndexOf(".") + 1);
        if ("ANY_DATA_STATE".equals(segment) || "SERVICE_STATE".equals(segment)) {
            EventReporter.logEventInt(null,"GPFBReceiverEvent", segment, 1);
        }else {
            EventReporter.logEvent("GPFBReceiverEvent", segment, null);
        }
    }
}
