/*
 * Wraps a package name and looks up its icon and label from the PackageManager on every call
 * rather than caching them, so the values follow installs and removals. The list screens set the
 * mark, item type and checked state afterwards.
 */
package mobi.lorbevik.battery.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed (or running) app as the lists show it: its package and icon, plus the list marks
 * that the whitelist screens set (mark type 5 recommended, 6 other; item type 1/2 group headers).
 */
public class ChargeRecord {
    private final Context context;
    private final String packageName;
    private int markType;
    private int itemType;
    private boolean checked;

    public ChargeRecord(Context context, String packageName) {
        // Keeps the application context rather than the caller's, so a record held by a list does
        // not keep an activity alive.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The app's icon, or the system's default icon when the package is not installed. */
    public Drawable getIcon() {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /** The app's label, or its package name when it is not installed. */
    public String getLabel() {
        PackageManager pm = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which sends the call to the package-name fallback.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Only stored; nothing in this class reads it back.
     */
    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
