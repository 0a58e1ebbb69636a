/*
 * Reads battery state from system broadcasts and passes it on. The changed broadcast's extras
 * become a BatteryInfo that is stored in MyApp, posted on the EventBus and handed to the
 * notification and charge managers. Low and okay broadcasts repost the stored info instead.
 * register() subscribes to three battery actions and processes the intent it returns, so state is
 * current before any broadcast arrives; a static flag guards both register() and unregister().
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.manager.BatteryChargeManager;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;
import mobi.lorbevik.battery.util.DebugLog;

/**
 * 电量广播接收器
 */
public class BatteryReceiver extends BroadcastReceiver {
	
	private static volatile boolean registered = false;// 静态值，确保全局只会注册一次。同时避免反注册未注册的Receiver
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts and the registration result share one handler, so both paths update state the
		// same way.
		handleBatteryIntent(intent);
	}

	public void register(Context context) {
		if (!registered) {
			DebugLog.logInfo("BCONSTEST", "注册 BatteryReceiver");
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
	        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
	        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns its last
	        // intent, or null if none exists; the handler drops the null case.
	        Intent intent = context.registerReceiver(this, intentFilter);
	        handleBatteryIntent(intent);
	        // The flag is set only after registration and the first update. Being static, it is
	        // shared by every instance.
	        registered = true;
        }
	}
	
	public void unregister(Context context) {
		if (registered) {
			DebugLog.logInfo("BCONSTEST", "解除 BatteryReceiver");
			context.unregisterReceiver(this);
			registered = false;
        }
	}
	
	private void handleBatteryIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			DebugLog.logInfo("BCONSTEST", "BatteryReceiver 电量改变(ACTION_BATTERY_CHANGED)");
			// Only the changed action carries the battery extras. Low and okay hand on the
			// info that MyApp keeps.
			BatteryInfo info = new BatteryInfo(intent);
			// Stored before anything is posted, so subscribers and later low or okay broadcasts
			// that read MyApp see this value.
			MyApp.setBatteryInfo(info);
			BatteryEvents.BatteryChangedEvent event = new BatteryEvents.BatteryChangedEvent(info);
			EventBus.getDefault().post(event);
			EventBus.getDefault().post(new BatteryEvents.BatteryUpdateEvent());
			NotificationCreateManager.getInstance().handleBatteryInfoChange(info);
			BatteryChargeManager.getInstance().onBatteryInfoChanged(info);
		} else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
			DebugLog.logInfo("BCONSTEST", "BatteryReceiver 电量过低(ACTION_BATTERY_LOW)");
			BatteryInfo info = MyApp.getBatteryInfo();
			BatteryEvents.BatteryLowEvent event = new BatteryEvents.BatteryLowEvent(info);
			EventBus.getDefault().post(event);
		} else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
			DebugLog.logInfo("BCONSTEST", "BatteryReceiver 电量正常(ACTION_BATTERY_OKAY)");
			BatteryInfo info = MyApp.getBatteryInfo();
			BatteryEvents.BatteryOkayEvent event = new BatteryEvents.BatteryOkayEvent(info);
			EventBus.getDefault().post(event);
		}
	}
}
