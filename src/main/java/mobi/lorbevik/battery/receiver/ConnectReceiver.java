/*
 * Forwards power plug and unplug broadcasts to the charge and notification managers. register()
 * and unregister() subscribe to the two power actions behind a static flag shared by all
 * instances, so repeated calls do nothing. On unplug, a battery level of 85 percent or more counts
 * as a full charge: the time is saved in preferences and a ChargeFullEvent is posted. The level
 * comes from the info BatteryReceiver stored in MyApp.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.manager.BatteryChargeManager;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;

/**
 * 电量连接广播接收器
 */
public class ConnectReceiver extends BroadcastReceiver {
	
	private static volatile boolean registered = false;// 静态值，确保全局只会注册一次。同时避免反注册未注册的Receiver
	
	public void register(Context context) {
		if (!registered) {
			DebugLog.logInfo("BCONSTEST", "注册 ConnectReceiver");
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
	        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
	        context.registerReceiver(this, intentFilter);
	        registered = true;
        }
	}
	
	public void unregister(Context context) {
		if (registered) {
			DebugLog.logInfo("BCONSTEST", "解除 ConnectReceiver");
			context.unregisterReceiver(this);
			registered = false;
        }
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
			NotificationCreateManager.getInstance().handlePowerDisconnect();
			BatteryChargeManager.getInstance().onChargeStateChanged(false);
			// Example: unplugging at 85 or 90 percent records the time and posts the event; at 84
			// percent neither happens.
			if (MyApp.getBatteryInfo().getPercent() >= 85) {
				PrefsUtil.putLong(context, "last_total_charge_date", System.currentTimeMillis());
				BatteryEvents.ChargeFullEvent event = new BatteryEvents.ChargeFullEvent();
				EventBus.getDefault().post(event);
			}
		} else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
			// On connect the charge manager is told before the notification manager, the reverse
			// of the disconnect order.
			BatteryChargeManager.getInstance().onChargeStateChanged(true);
			NotificationCreateManager.getInstance().handlePowerConnect();
		}
	}
}
