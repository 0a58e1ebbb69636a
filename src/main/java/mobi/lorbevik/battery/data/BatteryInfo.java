/*
 * Captures the six battery extras of an ACTION_BATTERY_CHANGED intent and derives a percent and a
 * remaining-time estimate from them. The intent constructor fills the fields, using defaults for
 * any extra that is missing. The Parcel constructor and writeToParcel move the same six ints in a
 * fixed order so a reading can travel as a Parcelable, and clone yields an independent copy.
 */
package mobi.lorbevik.battery.data;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One reading of the battery, taken from an ACTION_BATTERY_CHANGED intent.
 */
public class BatteryInfo implements Parcelable, Cloneable {
    /** Minutes that a full battery lasts in ordinary use; the remaining time scales with the percent. */
    public static final int FULL_BATTERY_MINUTES = 24 * 60;
    /** Share of the remaining time that an optimization is expected to gain. */
    public static final float EXTRA_TIME_RATIO = 0.3f;

    private int level;
    private int scale;
    private int status;
    private int plugged;
    private int health;
    private int temperature;

    public BatteryInfo(Intent intent) {
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing or non-positive scale falls back to 100, so getPercent does not divide by zero
        // for an object built from an intent.
        if (scale <= 0) {
            scale = 100;
        }
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    /**
     * Field order must match writeToParcel, because the values are read back purely by position.
     */
    protected BatteryInfo(Parcel in) {
        level = in.readInt();
        scale = in.readInt();
        status = in.readInt();
        plugged = in.readInt();
        health = in.readInt();
        temperature = in.readInt();
    }

    /** The raw level, out of {@link #getScale()}. */
    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    /** The level as a percent, 0 to 100. */
    public int getPercent() {
        // Integer division truncates: a level of 57 on a scale of 200 gives 5700 / 200 = 28.
        return level * 100 / scale;
    }

    /** One of BatteryManager.BATTERY_STATUS_*. */
    public int getStatus() {
        return status;
    }

    /** 0 on battery, else one of BatteryManager.BATTERY_PLUGGED_*. */
    public int getPlugged() {
        return plugged;
    }

    /** The battery's health, one of BatteryManager.BATTERY_HEALTH_*. */
    public int getState() {
        return health;
    }

    /** In tenths of a degree Celsius. */
    public int getTemperature() {
        return temperature;
    }

    /** The estimated time of use left, in minutes. */
    public int getRemainingTime() {
        // Linear in the percent. At 45 percent it is 1440 * 45 / 100 = 648 minutes; multiplying
        // first means the division truncates only once.
        return FULL_BATTERY_MINUTES * getPercent() / 100;
    }

    /** The remaining time as [hours, minutes]. */
    public List<Integer> getRemainingTimes() {
        // Continuing the example, 648 minutes becomes 10 hours and 48 minutes, with hours at index
        // 0 and minutes at index 1.
        int minutes = getRemainingTime();
        List<Integer> times = new ArrayList<>(2);
        times.add(minutes / 60);
        times.add(minutes % 60);
        return times;
    }

    /** The minutes an optimization is expected to add to the remaining time. */
    public int getExtraTime() {
        // The cast truncates toward zero: 648 * 0.3 = 194.4 gives 194 minutes.
        return (int) (getRemainingTime() * EXTRA_TIME_RATIO);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "BatteryInfo{level=" + level + ", scale=" + scale + ", status=" + status
                + ", plugged=" + plugged + ", health=" + health + ", temperature=" + temperature + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(status);
        dest.writeInt(plugged);
        dest.writeInt(health);
        dest.writeInt(temperature);
    }

    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
}
