/*
 * Groups the event classes as static nested types, so subscribers tell the events apart by class.
 * Three of them carry the BatteryInfo reading that triggered them, and PowerConsumingAppCount
 * carries a count. The rest are empty markers: their arrival is the whole message.
 */
package mobi.lorbevik.battery.data.event;

import mobi.lorbevik.battery.data.BatteryInfo;

/** The events the app posts on EventBus. */
public class BatteryEvents {

    public static class BatteryChangedEvent {
        /**
         * Every subscriber receives this same BatteryInfo object; one that needs its own copy can
         * call clone.
         */
        public final BatteryInfo batteryInfo;

        public BatteryChangedEvent(BatteryInfo batteryInfo) {
            this.batteryInfo = batteryInfo;
        }
    }

    public static class BatteryLowEvent {
        public final BatteryInfo batteryInfo;

        public BatteryLowEvent(BatteryInfo batteryInfo) {
            this.batteryInfo = batteryInfo;
        }
    }

    public static class BatteryOkayEvent {
        public final BatteryInfo batteryInfo;

        public BatteryOkayEvent(BatteryInfo batteryInfo) {
            this.batteryInfo = batteryInfo;
        }
    }

    public static class BatteryUpdateEvent {
    }

    public static class LocaleChangedEvent {
    }

    public static class ChargeFullEvent {
    }

    public static class OneTapSaveEvent {
    }

    /** The number of power-using apps still queued for the super power save. */
    public static class PowerConsumingAppCount {
        public final int count;

        public PowerConsumingAppCount(int count) {
            this.count = count;
        }
    }

    /** An app was force-stopped by the super power save. */
    public static class KillEvent {
    }
}
