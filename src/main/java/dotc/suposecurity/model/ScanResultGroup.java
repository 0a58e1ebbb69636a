/*
 * Pairs a name with a list of AppInfo items. Both fields are public and can be reassigned, and the
 * constructor takes the list before the name.
 */
package dotc.suposecurity.model;

import java.util.List;

import com.yellow.security.data.model.AppInfo;

public class ScanResultGroup {

    public List<AppInfo> items;

    public String name;

    public ScanResultGroup(List<AppInfo> items, String name) {
        this.items = items;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<AppInfo> getItems() {
        return items;
    }
}
