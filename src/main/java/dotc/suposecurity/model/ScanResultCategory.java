/*
 * Holds a title and a list of AppInfo entries, both set once in the constructor. The list is kept
 * by reference and getEntries returns that same list.
 */
package dotc.suposecurity.model;

import java.util.List;

import com.yellow.security.data.model.AppInfo;

public class ScanResultCategory {

    private String title;

    private List<AppInfo> entries;

    public ScanResultCategory(String title, List<AppInfo> apps) {
        this.title = title;
        this.entries = apps;
    }

    public String getTitle() {
        return title;
    }

    public List<AppInfo> getEntries() {
        return entries;
    }
}
