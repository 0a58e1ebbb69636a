/*
 * Turns a locale change into a LocaleChangedEvent on the default EventBus; a general configuration
 * change, such as a time zone change, is only logged.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import mobi.lorbevik.battery.data.event.BatteryEvents;

/**
 * 语言，时区等设备配置改变广播
 */
public class ConfigurationChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {//语言改变
            Log.d("ConfigurationChange", "ACTION_LOCALE_CHANGED");
            // The event is built with no arguments, so it carries only the fact that the locale
            // changed.
            EventBus.getDefault().post(new BatteryEvents.LocaleChangedEvent());

        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {//时区等改变

            Log.d("ConfigurationChange", "ACTION_CONFIGURATION_CHANGED");
        }
    }
}
