/*
 * Switches debug logging on or off, both in DebugLog and in the FastCharge SDK, when one of two
 * custom actions arrives. Every received action is logged first, and any other action changes
 * nothing.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.fc.sdk.FastCharge;

import mobi.lorbevik.battery.util.DebugLog;

public class DoorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) return;
        String action = intent.getAction();
        Log.i("DoorReceiver", "action = " + action);
        if ("mobi.yellow.battery.ACTION_OPEN_YBLOG".equals(action)) {
            DebugLog.enableDebug(true);
            FastCharge.setLogAble(context,true);
        } else if ("mobi.yellow.battery.ACTION_CLOSE_YBLOG".equals(action)) {
            DebugLog.enableDebug(false);
            FastCharge.setLogAble(context,false);
        }
    }
}
