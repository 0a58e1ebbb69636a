/*
 * Logs each received broadcast to analytics as a MySmsReceiverEvent, using the action's text after
 * its last dot as the value.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.analytics.EventReporter;

public class MySmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        EventReporter.logEvent("MySmsReceiverEvent",action.substring(action.lastIndexOf(".") + 1),null);
    }
}
