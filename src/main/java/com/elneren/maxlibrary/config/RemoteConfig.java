/*
 * Holds the values of the remote config. parse fills every field from JSON keys and falls back to
 * optX defaults, so the field initializers survive only on an instance made without parse. For
 * example, a missing "interval" becomes 0 rather than 1800, and a missing "functionEnable" becomes
 * -1. ConfigRequestHelper uses version, functionEnable and forceOn from here to decide what to
 * store and whether to force the feature on.
 */
package com.elneren.maxlibrary.config;

import java.util.ArrayList;
import java.util.List;

import com.elneren.maxlibrary.util.SdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {
    public String segmentId = "0";

    /**
     * -1不处理 0 主功能关闭 1 主功能开启
     */
    public int functionEnable = 1;

    /**
     * 是否可以手动关闭(点击后不再提醒)（0不可以，1可以）
     */
    public int functionClosable = 0;

    /**
     * 后台扫描频率（秒）
     */
    public int interval = 30 * 60;

    /**
     * 每次APP使用 触发的频率（次）
     */
    public int frequency = 10;

    /**
     * 提醒是否带着APP名字（0否 1是）
     */
    public int showAppName = 0;

    /**
     * 如果带着APP名字，名字如何显示
     */
    public String appName = "";

    /**
     * 是否显示图标（0否，1是）
     */
    public int showIcon = 0;

    /**
     * 强制开启的版本，与本地记录的版本比较
     */
    public int forceOn = 0;

    /**
     * 是否依赖广告来显示（0否，1是）
     */
    public int showDependOnAd = 0;

    /**
     * 是否根据地理位置来显示提醒（0否，1是）
     */
    public int showDependOnLocation = 0;

    /**
     * APP黑名单
     */
    public List<String> blackList = new ArrayList<>();

    /**
     * Like blackList, an absent or null array in the JSON leaves this as an empty list.
     */
    public List<String> orderList = new ArrayList<>();

    /**
     * After parse, a missing "delayDismiss" key yields NaN from optDouble rather than 3.
     */
    public double delayDismiss = 3;

    public int autoEnforceOn = 0;

    /**
     * 首次强制开启时间
     */
    public long firstEnforceOnTime = -1;
    /**
     * 强制开启时间
     */
    public long enforceOnTime = -1;

    /**
     * 版本号
     */
    public String version = "0";

    public static RemoteConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        SdkLogger.log("parseFromString:" + json);
        RemoteConfig config = new RemoteConfig();

        // Kept as a string and stored as-is, then sent back as file_ver on the next request.
        config.version = json.optString("version", "0");
        try {
            // The -1 default makes isFunctionEnabled false, so a config with this key missing is
            // ignored by applyConfig.
            config.functionEnable = json.optInt("functionEnable", -1);
        } catch (Exception er) {
            er.printStackTrace();
        }

        try {
            config.segmentId = json.optString("segment_id", "0");
        } catch (Exception er) {
            er.printStackTrace();
        }

        // Missing keys here give 0 or "" from optInt and optString, replacing the initializer
        // values such as 1800 and 10.
        config.interval = json.optInt("interval");

        config.frequency = json.optInt("frequency");

        config.showAppName = json.optInt("showAppName");

        config.showIcon = json.optInt("showIcon");

        config.appName = json.optString("appName");

        config.showDependOnAd = json.optInt("showDependOnAd");

        config.showDependOnLocation = json.optInt("showDependOnLocation");

        config.blackList = parseStringList(json.optJSONArray("blackList"));

        config.orderList = parseStringList(json.optJSONArray("orderList"));

        try {
            config.delayDismiss = json.optDouble("delayDismiss");
        } catch (Exception e) {
            e.printStackTrace();
        }
        config.forceOn = json.optInt("forceOn");

        // These long fields are read with optInt, so values must fit in an int to come through
        // unchanged.
        config.firstEnforceOnTime = json.optInt("firstEnforceOnTime", -1);
        config.enforceOnTime = json.optInt("enforceOnTime", -1);
        config.autoEnforceOn = json.optInt("autoEnforceOn", 0);

        config.functionClosable = json.optInt("functionClosable", 0);

        return config;
    }

    @Override
    public String toString() {
        return "Config{" +
                "functionEnable=" + functionEnable +
                ", functionClosable=" + functionClosable +
                ", interval=" + interval +
                ", frequency=" + frequency +
                ", showAppName=" + showAppName +
                ", appName='" + appName + '\'' +
                ", showIcon=" + showIcon +
                ", forceOn=" + forceOn +
                ", showDependOnAd=" + showDependOnAd +
                ", showDependOnLocation=" + showDependOnLocation +
                ", blackList=" + blackList +
                ", orderList=" + orderList +
                ", delayDismiss=" + delayDismiss +
                ", firstEnforceOnTime=" + firstEnforceOnTime +
                ", enforceOnTime=" + enforceOnTime +
                ", autoEnforce=" + autoEnforceOn +
                '}';
    }

    /**
     * A null array returns an empty list; each element is converted with optString, so a number 5
     * becomes "5".
     */
    private static List<String> parseStringList(JSONArray arr) {
        int count = 0;
        List<String> result = new ArrayList<>();
        if (arr != null) {
            count = arr.length();
            for (int i = 0; i < count; i++) {
                String item = arr.optString(i);
                result.add(item);
            }
        }

        return result;
    }

    /**
     * 配置是否有效（functionEnable 为 0 或 1）
     */
    public boolean isFunctionEnabled(){
        // Despite the name, this is true for both 0 and 1; it checks that the value is valid, not
        // that the feature is on.
        return functionEnable == 1 || functionEnable == 0;
    }

}
