/*
 * Holds one power-save mode as an immutable value. All fields are final, set once by the
 * constructor and read through getters by the code that applies the mode. Being Serializable, a
 * mode can be put into an Intent or Bundle.
 */
package mobi.lorbevik.battery.mode.bean;

import java.io.Serializable;

/**
 * One power-save mode and the device settings it applies. type: 0 smart, 1 longest life, 2 sleep.
 * timeout is the screen timeout in seconds (-1 never), percent the screen brightness, duration the
 * seconds between background cleans (-1 none). The 0/1/2 states are off, on and automatic.
 */
public class PowerSaveModel implements Serializable {
    private final int type;
    private final String name;
    private final String description;
    /**
     * Read through hasDescPage; of the built-in modes, only smart sets it.
     */
    private final boolean descPage;
    private final int timeout;
    /**
     * Expected in 0 to 100; scaled to 0 to 255 when applied.
     */
    private final int percent;
    private final int duration;
    /**
     * At 2 the mode applies automatic brightness and percent is not used.
     */
    private final int bigLightState;
    private final int mobileForbidState;
    private final boolean close3g;
    /**
     * Drives both sound effects and haptic feedback when the mode is applied.
     */
    private final boolean touchSwitchOn;
    private final boolean vibrateOn;
    private final boolean bluetoothOn;
    private final boolean wifiOn;

    /**
     * Argument order matters: several ints and then five booleans sit next to each other, so
     * swapped arguments still compile.
     */
    public PowerSaveModel(int type, String name, String description, boolean descPage, int timeout,
                          int percent, int duration, int bigLightState, int mobileForbidState,
                          boolean close3g, boolean touchSwitchOn, boolean vibrateOn,
                          boolean bluetoothOn, boolean wifiOn) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.descPage = descPage;
        this.timeout = timeout;
        this.percent = percent;
        this.duration = duration;
        this.bigLightState = bigLightState;
        this.mobileForbidState = mobileForbidState;
        this.close3g = close3g;
        this.touchSwitchOn = touchSwitchOn;
        this.vibrateOn = vibrateOn;
        this.bluetoothOn = bluetoothOn;
        this.wifiOn = wifiOn;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasDescPage() {
        return descPage;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPercent() {
        return percent;
    }

    public int getDuration() {
        return duration;
    }

    public int getBigLightState() {
        return bigLightState;
    }

    public int getMobileForbidState() {
        return mobileForbidState;
    }

    public boolean isClose3g() {
        return close3g;
    }

    public boolean isTouchSwitchOn() {
        return touchSwitchOn;
    }

    public boolean isVibrateOn() {
        return vibrateOn;
    }

    public boolean isBluetoothOn() {
        return bluetoothOn;
    }

    public boolean isWifiOn() {
        return wifiOn;
    }
}
