/*
 * Wraps the private "settings" SharedPreferences file behind a lazily created singleton. It offers
 * generic typed getters and setters plus named accessors for a real-time protection flag, a
 * first-scan flag and a problem count. Writes use apply(), so new values are visible to reads at
 * once while the disk write happens in the background.
 */
package dotc.suposecurity.util;

import android.content.Context;
import android.content.SharedPreferences;

import dotc.suposecurity.other.AppContextHolder;

public class PreferenceHelper {

    private static PreferenceHelper instance;

    /**
     * The instance is created on the first call. AppContextHolder must already hold a context by
     * then, because the constructor opens the preferences through it.
     */
    public static PreferenceHelper getInstance() {
        if(instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    private PreferenceHelper() {
        preferences = AppContextHolder.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The field is static, so the first constructor call sets it and every caller shares it.
     */
    private static SharedPreferences preferences;

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setInt(String key, int value){
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int value){
        return preferences.getInt(key, value);
    }

    public String getString(String key,String value) {
        return preferences.getString(key, value);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * defaultValue is unboxed to a long, so passing null throws NullPointerException; the result
     * is boxed back into a Long.
     */
    public Long getLong(String key, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    private final String REAL_TIME_PROTECTION = "REAL_TIME_PROTECTION";
    public void setRealTimeProtection(boolean isOpen) {
        setBoolean(REAL_TIME_PROTECTION, isOpen);
    }

    /**
     * This is false until setRealTimeProtection has stored a value.
     */
    public boolean isRealTimeProtection() {
        return preferences.getBoolean(REAL_TIME_PROTECTION, false);
    }

    /**
     * This defaults to true, so a fresh install reports a first scan until setFirstScan(false) is
     * called.
     */
    public boolean isFirstScan() {
        return preferences.getBoolean("IS_FIRST_SCAN", true);
    }

    public void setFirstScan(boolean isFirstScan) {
        preferences.edit().putBoolean("IS_FIRST_SCAN", isFirstScan).apply();
    }

    /**
     * The count is stored under PROBLEM_NUMS and reads as 0 until one has been saved.
     */
    public int getProblemNums(){
        return getInt("PROBLEM_NUMS", 0);
    }

    public void setProblemNums(int problemNum) {
        setInt("PROBLEM_NUMS", problemNum);
    }
}
