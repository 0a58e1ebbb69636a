/*
 * Logs each received broadcast to analytics as an FBMGReceiverEvent whose value is the action's
 * last dot-separated segment.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.analytics.EventReporter;

public class FBMGReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        EventReporter.logEvent("FBMGReceiverEvent",action.substring(action.lastIndexOf(".") + 1),null);
    }
}
