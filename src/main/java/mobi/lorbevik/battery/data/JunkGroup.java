/*
 * Mutable group state for the junk list. The size can be replaced through setSize, the checked
 * flag can be toggled, and scanFinished only ever goes from false to true, because nothing clears
 * it once notifyDataChanged sets it.
 */
package mobi.lorbevik.battery.data;

import com.rendalia.junkclean.model.JunkItem;

import java.util.List;

/**
 * One group of the junk list: a title, its items and their total size. It starts checked, as its
 * items start selected, and counts as scanned once notifyDataChanged is called at the end of its
 * type's scan.
 */
public class JunkGroup {
    /**
     * Public and kept by reference, so changes to the list that was passed in are seen here.
     */
    public List<JunkItem> items;
    private long size;
    private final String title;
    private boolean checked = true;
    private boolean scanFinished;

    public JunkGroup(long size, String title, List<JunkItem> items) {
        this.size = size;
        this.title = title;
        this.items = items;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void notifyDataChanged() {
        scanFinished = true;
    }

    public boolean isScanFinished() {
        return scanFinished;
    }
}
