/*
 * One shared instance posts a new BatteryUpdateEvent to the default EventBus on each notifyUpdate
 * call. Subscribers receive it on whatever thread their subscription asks for.
 */
package mobi.lorbevik.battery.util;

import org.greenrobot.eventbus.EventBus;

import mobi.lorbevik.battery.data.event.BatteryEvents;

/** Tells the screens that the cached data changed, through a BatteryUpdateEvent. */
public class UpdateNotifier {
    private static final UpdateNotifier sInstance = new UpdateNotifier();

    public static UpdateNotifier getInstance() {
        return sInstance;
    }

    public void notifyUpdate() {
        EventBus.getDefault().post(new BatteryEvents.BatteryUpdateEvent());
    }
}
