/*
 * Mutable description of one quick-settings tile, filled in through setters. setTitle resolves the
 * string immediately through MyApp's application context, so that context must be available when
 * it is called. The icon is kept only as a resource id.
 */
package mobi.lorbevik.battery.data;

import mobi.lorbevik.battery.MyApp;

/** One tile of the quick-settings card: its icon, its title and which setting it changes. */
public class BatteryItem {

    public enum ShortcutType {SHORTCUT}

    public enum ItemType {WIFI, FLOW, BRIGHTNESS, LOCKSCREEN, BLUETOOTH, SOUND, SETUP}

    public int iconRes;
    public String label;
    public String key;
    private ShortcutType type;

    public void setTitle(int res) {
        label = MyApp.getAppContext().getString(res);
    }

    public void setIcon(int res) {
        iconRes = res;
    }

    public void setType(ShortcutType type) {
        this.type = type;
    }

    public ShortcutType getType() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
