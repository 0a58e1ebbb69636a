/*
 * Pairs two lists by reference. The selected list is fixed at construction, while the unselected
 * list can be swapped through setUnselectedApps, so readers should fetch it again after a swap
 * rather than keep the old one.
 */
package mobi.lorbevik.battery.data.whitelist;

import java.util.List;

import mobi.lorbevik.battery.data.ChargeRecord;

/** Apps split into those on the default whitelist (selected) and the others (unselected). */
public class WhiteListSnapshot {
    private List<ChargeRecord> unselectedApps;
    private final List<ChargeRecord> selectedApps;

    public WhiteListSnapshot(List<ChargeRecord> unselectedApps, List<ChargeRecord> selectedApps) {
        this.unselectedApps = unselectedApps;
        this.selectedApps = selectedApps;
    }

    public List<ChargeRecord> getSelectedApps() {
        return selectedApps;
    }

    public List<ChargeRecord> getUnselectedApps() {
        return unselectedApps;
    }

    public void setUnselectedApps(List<ChargeRecord> unselectedApps) {
        this.unselectedApps = unselectedApps;
    }
}
