package com.google.android.gms.fc.sdk.config;

import com.google.android.gms.fc.core.annotation.NotProguard;
import com.google.android.gms.fc.core.config.jsonbean.BaseChargeConfigBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 完整的 json 配置文件格式
 */
public class ChargeConfigBean extends BaseChargeConfigBean {
    private PromoteBean promote;
    private UiBean ui;
    private List<String> blacklist;

    public PromoteBean getPromote() {
        if (promote == null) {
            promote = new PromoteBean();
        }
        return promote;
    }

    public UiBean getUi() {
        if (ui == null) {
            ui = new UiBean();
        }
        return ui;
    }

    public List<String> getBlacklist() {
        if (blacklist == null) {
            blacklist = new ArrayList<>();
        }
        return blacklist;
    }

    public static class PromoteBean implements NotProguard {
        private String appName;
        private String appIcon;
        private String googlePlayLink;
        private String marketLink;
        private String packageName;
        private int versionCode;
        private String versionName;
        private boolean enable;

        public boolean isEnable() {
            return enable;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getMarketLink() {
            return marketLink;
        }

        public String getGooglePlayLink() {
            return googlePlayLink;
        }
    }

    public static class UiBean implements NotProguard {

        private boolean flingHorizontalAble;
        private boolean flingVerticalAble;
        private boolean dragAsClick;
        private boolean swipeAble;
        private String title;
        private String gifUrl;
        private boolean titleVisiable;
        private boolean iconVisiable;

        public boolean isTitleVisiable() {
            return titleVisiable;
        }

        public boolean isIconVisiable() {
            return iconVisiable;
        }

        public String getTitle() {
            return title;
        }

        public boolean isDragAsClick() {
            return dragAsClick;
        }

        public boolean isSwipeAble() {
            return swipeAble;
        }


        public boolean isFlingHorizontalAble() {
            return flingHorizontalAble;
        }

        public boolean isFlingVerticalAble() {
            return flingVerticalAble;
        }

        public String getGifUrl() {
            return gifUrl;
        }

        public void setFlingHorizontalAble(boolean flingHorizontalAble) {
            this.flingHorizontalAble = flingHorizontalAble;
        }

        public void setFlingVerticalAble(boolean flingVerticalAble) {
            this.flingVerticalAble = flingVerticalAble;
        }

        public void setSwipeAble(boolean swipeAble) {
            this.swipeAble = swipeAble;
        }
    }


}
