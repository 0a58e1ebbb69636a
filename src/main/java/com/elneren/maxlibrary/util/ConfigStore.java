/*
 * Persists SDK switches, timestamps, counters and the remote config in a private SharedPreferences
 * file named "maxsdk", each value under one of the key constants below. Every write uses apply(),
 * so a later read on the same preferences sees the value at once while the disk write finishes in
 * the background. Getters supply defaults when a key is absent, and these defaults decide
 * behaviour on a fresh install. setConfigEnabled is the one setter with a side effect: it also
 * records a close timestamp. The remote config is kept as raw JSON text and parsed into a
 * RemoteConfig on each read.
 */
package com.elneren.maxlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elneren.maxlibrary.config.RemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {
    /**
     * Opened once in the constructor and shared by every accessor.
     */
    SharedPreferences prefs;

    /**
     * These strings are the stored preference names; renaming one leaves values saved under the
     * old name unreadable.
     */
    public final static String MX_BOOLEAN_CONFIG_ENABLE = "MX_BOOLEAN_CONFIG_ENABLE";
    public final static String MX_BOOLEAN_LOCAL_CONFIG = "MX_BOOLEAN_LOCAL_CONFIG";
    public final static String MX_BOOLEAN_DEVELOP_ENABLE = "MX_BOOLEAN_DEVELOP_ENABLE";
    public final static String MX_BOOLEAN_FIRST_OPEN = "MX_BOOLEAN_FIRST_OPEN";
    public final static String MX_BOOLEAN_USER_ENABLE = "MX_BOOLEAN_USER_ENABLE";
    public final static String MX_STRING_CONFIG_URL = "MX_STRING_CONFIG_URL";
    public final static String MX_INT_PULL_CONFIG_DELAY = "MX_INT_PULL_CONFIG_DELAY";
    public final static String MX_LONG_LAST_PULL_CONFIG_TIME = "MX_LONG_LAST_PULL_CONFIG_TIME";
    public final static String MX_STRING_COFIG_JSON = "MX_STRING_COFIG_JSON";
    public final static String MX_STRING_DATE_FLAG = "MX_STRING_DATE_FLAG";
    public final static String MX_LONG_LAST_SHOWTIME = "MX_LONG_LAST_SHOWTIME";
    public final static String MX_LONG_TOTAL_SHOW_COUNT = "MX_LONG_TOTAL_SHOW_COUNT";
    public final static String MX_STRING_CURRENT_RUNNING_APP = "MX_STRING_CURRENT_RUNNING_APP";
    public final static String MX_STRING_CURRENT_CHECK_NO_NEED_SHOWAPP
            = "MX_STRING_CURRENT_CHECK_NO_NEED_SHOWAPP";
    public final static String MX_LONG_LAST_CLOSE_CONFIG_TIME = "MX_LONG_LAST_CLOSE_CONFIG_TIME";
    public final static String MX_INT_FORCE_ON_VERSION = "MX_INT_FORCE_ON_VERSION";
    public final static String MX_INT_ALARM_TIME = "MX_INT_ALARM_TIME";
    public final static String MX_INT_CURRENT_AUTO_ENFORCE_COUNT =
            "MX_INT_CURRENT_AUTO_ENFORCE_COUNT";
    public final static String MX_SPHELPER_VERSION = "MX_SPHELPER_VERSION";


    public ConfigStore(Context context) {
        prefs = context.getSharedPreferences("maxsdk", Context.MODE_PRIVATE);
    }

    public boolean isConfigEnabled() {
        // Defaults to true, so config counts as enabled until it is explicitly turned off.
        return prefs.getBoolean(MX_BOOLEAN_CONFIG_ENABLE, true);
    }

    public void setConfigEnabled(boolean enabled) {
        // The old value is read before the write so the close time is stamped only on a
        // true-to-false change. For example, calling with false twice keeps the first timestamp,
        // and enabling never touches it.
        boolean wasEnabled = isConfigEnabled();
        prefs.edit().putBoolean(MX_BOOLEAN_CONFIG_ENABLE, enabled).apply();
        if (wasEnabled && !enabled) {
            setLastCloseConfigTime(System.currentTimeMillis());
        }
    }

    public boolean isFirstOpen() {
        // Stays true until setFirstOpen(false) has been stored.
        return prefs.getBoolean(MX_BOOLEAN_FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean isFirstOpen) {
        prefs.edit().putBoolean(MX_BOOLEAN_FIRST_OPEN, isFirstOpen).apply();
    }

    public boolean isUserEnabled() {
        return prefs.getBoolean(MX_BOOLEAN_USER_ENABLE, true);
    }

    public void setUserEnabled(boolean flag) {
        prefs.edit().putBoolean(MX_BOOLEAN_USER_ENABLE, flag).apply();
    }

    public String getConfigUrl() {
        return prefs.getString(MX_STRING_CONFIG_URL, "");
    }

    public void setConfigUrl(String url) {
        prefs.edit().putString(MX_STRING_CONFIG_URL, url).apply();
    }

    public int getPullConfigDelay() {
        // Returns 7200 if the key was never written.
        return prefs.getInt(MX_INT_PULL_CONFIG_DELAY, 7200);
    }

    /**
     * 设置上次拉取配置的时间
     */
    public void setLastPullConfigTime(long time) {
        prefs.edit().putLong(MX_LONG_LAST_PULL_CONFIG_TIME, time).apply();
    }

    /**
     * 获取上次拉取配置的时间
     */
    public long getLastPullConfigTime() {
        // Returns 0 when no pull time has been recorded.
        return prefs.getLong(MX_LONG_LAST_PULL_CONFIG_TIME, 0L);
    }

    /**
     * 设置远程配置json
     */
    public void setConfigJson(JSONObject jsonObject) {
        // A null argument is ignored, leaving any previously stored JSON in place rather than
        // clearing it.
        if (jsonObject != null) {
            prefs.edit().putString(MX_STRING_COFIG_JSON,
                    jsonObject.toString()).apply();
        }
    }

    /**
     * 获取最新的配置json
     */
    public RemoteConfig getRemoteConfig() {
        // Returns null when nothing is stored, when the stored text is empty, or when it is not
        // valid JSON. The JSONException is only printed, so malformed stored text behaves like
        // having no config.
        String jsonString = prefs.getString(MX_STRING_COFIG_JSON, null);
        RemoteConfig config = null;
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                config = RemoteConfig.parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public void setDateFlag(String dateFlag) {
        prefs.edit().putString(MX_STRING_DATE_FLAG, dateFlag).apply();
    }

    public String getDateFlag() {
        return prefs.getString(MX_STRING_DATE_FLAG, "");
    }

    public void setLastShowTime(long time) {
        prefs.edit().putLong(MX_LONG_LAST_SHOWTIME, time).apply();
    }

    public long getLastShowTime() {
        return prefs.getLong(MX_LONG_LAST_SHOWTIME, 0L);
    }

    public void setTotalShowCount(int count) {
        // Written with putInt and read with getInt. The two must use the same type, because
        // reading a key through another type's getter throws ClassCastException.
        prefs.edit().putInt(MX_LONG_TOTAL_SHOW_COUNT, count).apply();
    }

    public int getTotalShowCount() {
        return prefs.getInt(MX_LONG_TOTAL_SHOW_COUNT, 0);
    }

    public void setCurrentRunningApp(String app) {
        prefs.edit().putString(MX_STRING_CURRENT_RUNNING_APP, app).apply();
    }

    public String getCurrentRunningApp() {
        return prefs.getString(MX_STRING_CURRENT_RUNNING_APP, "");
    }

    public void setCheckNoNeedShowApp(String app) {
        prefs.edit().putString(MX_STRING_CURRENT_CHECK_NO_NEED_SHOWAPP, app).apply();
    }

    public String getCheckNoNeedShowApp() {
        return prefs.getString(MX_STRING_CURRENT_CHECK_NO_NEED_SHOWAPP, "");
    }

    public boolean isLocalConfig() {
        return prefs.getBoolean(MX_BOOLEAN_LOCAL_CONFIG, false);
    }

    public void setForceOnVersion(int version) {
        prefs.edit().putInt(MX_INT_FORCE_ON_VERSION, version).apply();
    }

    public int getForceOnVersion() {
        return prefs.getInt(MX_INT_FORCE_ON_VERSION, 0);
    }

    public long getAlarmTime() {
        // Defaults to 10000 and is read as a long, so setAlarmTime must keep writing it with
        // putLong.
        return prefs.getLong(MX_INT_ALARM_TIME, 10000);
    }

    public void setAlarmTime(long time) {
        prefs.edit().putLong(MX_INT_ALARM_TIME, time).apply();
    }

    public void setLastCloseConfigTime(long time) {
        prefs.edit().putLong(MX_LONG_LAST_CLOSE_CONFIG_TIME, time).apply();
    }

    public long getLastCloseConfigTime() {
        return prefs.getLong(MX_LONG_LAST_CLOSE_CONFIG_TIME, 0L);
    }

    public int getCurrentAutoEnforceCount() {
        return prefs.getInt(MX_INT_CURRENT_AUTO_ENFORCE_COUNT, 0);
    }

    public void setCurrentAutoEnforceCount(int count) {
        prefs.edit().putInt(MX_INT_CURRENT_AUTO_ENFORCE_COUNT, count).apply();
    }

    public void setConfigVersion(String version) {
        prefs.edit().putString(MX_SPHELPER_VERSION, version).apply();
    }

    public String getConfigVersion() {
        // The version is kept as a string and reads as "0" when unset.
        return prefs.getString(MX_SPHELPER_VERSION, "0");
    }

    public void setDevelopEnabled(boolean flag) {
        prefs.edit().putBoolean(MX_BOOLEAN_DEVELOP_ENABLE, flag).apply();
    }

    public boolean isDevelopEnabled() {
        // Defaults to true, like the config and user switches.
        return prefs.getBoolean(MX_BOOLEAN_DEVELOP_ENABLE, true);
    }
}
