/*
 * Writes one debug log line for each broadcast it receives and takes no other action.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.util.DebugLog;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logInfo("BootReceiver","BootReceiver : START MonitorService ");
	}
}
