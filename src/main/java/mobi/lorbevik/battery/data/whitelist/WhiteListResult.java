/*
 * Holds the installed-apps list it is given by reference, so later changes to that list are seen
 * through getInstalledApps. The object has no setter.
 */
package mobi.lorbevik.battery.data.whitelist;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.data.ChargeRecord;

/** What the whitelist scan found: the launchable user apps (and a list of mobile apps). */
public class WhiteListResult {
    private final List<ChargeRecord> installedApps;

    public WhiteListResult(List<ChargeRecord> installedApps, ArrayList<ChargeRecord> mobileApps) {
        this.installedApps = installedApps;
    }

    public List<ChargeRecord> getInstalledApps() {
        return installedApps;
    }
}
