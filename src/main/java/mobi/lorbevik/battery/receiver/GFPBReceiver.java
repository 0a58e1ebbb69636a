package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.analytics.EventReporter;

public class GFPBReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String params = action.substring(action.lastIndexOf(".") + 1);
        // These two states are logged through the counter call with value 1. Every other segment
        // is logged as a plain event.
        if ("ANY_DATA_STATE".equals(params) || "SERVICE_STATE".equals(params)) {
            EventReporter.logEventInt(null,"GPFBReceiverEvent", params, 1);
        }else {
            EventReporter.logEvent("GPFBReceiverEvent", params, null);
        }
    }
}
