/*
 * Reacts to this app being enabled or disabled as a device administrator. On enable it may open
 * MainActivity, depending on a stored preference. It then creates the home shortcut, registers the
 * shortcut receiver, shows a long toast from a custom layout and logs a success event tagged with
 * the static source. On disable it logs a close event; the password callbacks do nothing.
 */
package mobi.lorbevik.battery.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.MainActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

public class CustomDeviceAdminReceiver extends DeviceAdminReceiver {
	/**
	 * Tag appended to the enable event name; onEnabled reads it and resets it to "OTHER".
	 */
	public static String source = "OTHER";
	@Override
	public void onEnabled(Context context, Intent intent) {
		boolean open_power_guard_can_to_mainactivity = PrefsUtil.getBoolean(context, "open_power_guard_can_to_mainactivity", false);
		if (open_power_guard_can_to_mainactivity) {
			Intent settingIntent = new Intent(context, MainActivity.class);
			// A receiver context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			settingIntent.putExtra("from", "CustomDeviceAdminReceiver");
			context.startActivity(settingIntent);
		}
		SystemGuardUtil.createShortcut(context,MainActivity.class,R.mipmap.ic_shortcut,MyApp.getAppContext().getString(R.string.shortcut_name));
		SystemGuardUtil.registerShortcutReceiver(MyApp.getAppContext());
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_defender_enabled, null);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		// Example: with source "Guide" the event is "BatteryDefenderOpenSucceedGuide" and source
		// goes back to "OTHER", so the next enable logs "BatteryDefenderOpenSucceedOTHER" unless
		// source is set again.
		if(!source.equals("OTHER")){
			EventReporter.logEvent("BatteryDefenderOpenSucceed"+source,null,null);
			source = "OTHER";
		}else{
			EventReporter.logEvent("BatteryDefenderOpenSucceed"+source,null,null);
		}
	}
	@Override
	public void onDisabled(Context context, Intent intent) {
		EventReporter.logEvent("BatteryDefenderClose",null,null);
	}
	@Override
	public void onPasswordChanged(Context context, Intent intent) {
	}
	@Override
	public void onPasswordFailed(Context context, Intent intent) {
	}
	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
	}
}
