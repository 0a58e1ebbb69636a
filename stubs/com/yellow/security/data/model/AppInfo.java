package com.yellow.security.data.model;

import android.graphics.drawable.Drawable;

import com.yellow.security.ActionFlags;

import java.util.List;

/** Stand-in for the security-scan SDK's app record: an installed app or an APK file. */
public class AppInfo {

    private String label;
    private String packageName;
    private String version;
    private long installTime;
    private Drawable icon;
    private List<String> permissions;
    private String filePath;
    private ActionFlags.IgnoreFlag category;
    private ActionFlags.IgnoreFlag actionFlag;
    private ActionFlags.SelectFlag flag = ActionFlags.SelectFlag.UNSELECTED;
    private boolean selected;

    public String getName() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public ActionFlags.IgnoreFlag getCategory() {
        return category;
    }

    public void setCategory(ActionFlags.IgnoreFlag category) {
        this.category = category;
    }

    public void setActionFlag(ActionFlags.IgnoreFlag actionFlag) {
        this.actionFlag = actionFlag;
    }

    public void setFlag(ActionFlags.SelectFlag flag) {
        this.flag = flag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
