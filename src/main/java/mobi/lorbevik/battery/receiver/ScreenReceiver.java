/*
 * Logs screen on and off broadcasts and nothing more. register() and unregister() follow the
 * battery receiver's pattern. A static flag shared by every instance makes repeated calls do
 * nothing and skips unregisterReceiver when the flag says nothing is registered.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import mobi.lorbevik.battery.util.DebugLog;

/**
 * 屏幕
 */
public class ScreenReceiver extends BroadcastReceiver {
	
	private static volatile boolean registered = false;// 静态值，确保全局只会注册一次。同时避免反注册未注册的Receiver
	
	private BatteryReceiver batteryReceiver;
	
	public ScreenReceiver(BatteryReceiver batteryReceiver) {
		this.batteryReceiver = batteryReceiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			DebugLog.logInfo("BCONSTEST", "屏幕打开");
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			DebugLog.logInfo("BCONSTEST", "屏幕关闭");
		}
	}
	
	public void register(Context context) {
		if (!registered) {
			DebugLog.logInfo("BCONSTEST", "注册 ScreenReceiver");
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	        // Screen on and off broadcasts are delivered only to receivers registered at runtime
	        // like this, not to ones declared in the manifest.
	        context.registerReceiver(this, intentFilter);
	        registered = true;
        }
	}
	
	public void unregister(Context context) {
		if (registered) {
			DebugLog.logInfo("BCONSTEST", "解除 ScreenReceiver");
			context.unregisterReceiver(this);
			registered = false;
        }
	}
}
