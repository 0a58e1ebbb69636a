/*
 * Holds SDK-wide static state (application context, ad slots, wifi listener) and exposes settings
 * as typed getters and setters over PrefUtils keys. The getters return defaults when a key is
 * unset. init builds the config URL that DefenderIntentService fetches, seeds a default priority
 * list and makes sure BackgroundService runs. DefenderIntentService.saveConfig writes many of the
 * same keys from server config. The switch and threshold setters broadcast BATTERY_CHANGE_INTENT
 * after writing, so BatteryInfoObserver listeners can re-read the new values.
 */
package mobi.rendalia.defender.lib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.b.a.a.a.a;
import com.google.gson.Gson;

import java.util.ArrayList;

import mobi.rendalia.defender.lib.analytics.AnalyticsSendHelper;
import mobi.rendalia.defender.lib.config.DefenderConfig;
import mobi.rendalia.defender.lib.control.BatteryInfoObserver;
import mobi.rendalia.defender.lib.utils.AndroidUtil;
import mobi.rendalia.defender.lib.utils.DefenderLog;
import mobi.rendalia.defender.lib.utils.PrefUtils;

public class DefenderSDK {

    // 信号数量
    private static IWifiSignalListener wifiSignalListener=null;

    public static String getSegmentID() {
        // Depends on init having set sContext. Calling it earlier throws.
        if (sContext == null) {
            throw new IllegalArgumentException("must be initialized first!");
        }
        return PrefUtils.getString(sContext, "Defender_Segment_ID");
    }

    public static class AdInfo {
        public String slot1;
        public String slot2;
    }

    private static void setAdInfo(String slot1, String slot2) {
        // Only the first call takes effect, and later calls keep the original slots.
        if (sAdInfo == null) {
            sAdInfo = new AdInfo();
            sAdInfo.slot1 = slot1;
            sAdInfo.slot2 = slot2;
        }
    }

    public static AdInfo getAdInfo() {
        return sAdInfo;
    }

    private static Context sContext;
    private static AdInfo sAdInfo = null;

    /**
     * Six hours in milliseconds, 21,600,000, which fits in an int and widens to long in
     * getDefaultNewsUpdateTime.
     */
    private static final int DEFAULT_NEWS_UPDATE_TIME = 6 * 60 * 60 * 1000;

    /**
     * @param context
     * @param appId             应用的 AppId (pubid)
     * @param domain            配置服务器地址
     * @param analyticsListener 统计回调
     */
    public static void init(Context context, String appId, String domain, AnalyticsSendHelper.AnalyticsListener analyticsListener) {
        // Keeps the application context rather than the caller's, so a passed Activity is not
        // retained by this static field.
        sContext = context.getApplicationContext();

        setAdInfo("00401", "00402");
        AnalyticsSendHelper.setAnalyticsListener(analyticsListener);

        // Rebuilt and overwritten on every init. DefenderIntentService later appends
        // "&file_ver=...", which is why the URL ends inside a query string.
        String getConfigURL = domain + "/p/config?" + "pubid=" + appId + "&moduleid=3300&bid=" + AndroidUtil.getBucketId(context) + "&pkg_ver="
                + AndroidUtil.getVersionCode(context) + "&os=android&android_id=" + AndroidUtil.getAndroidId(context)
                + "&sdk_vercode=9&sdk_vername=1.2.9.1118";
        DefenderLog.d("defender_config_url:" + getConfigURL);
        PrefUtils.putString(context, "defender_config_url", getConfigURL);

        // Seeds the defaults only when nothing is stored, so a list saved from server config
        // survives later inits.
        String priorityList = PrefUtils.getString(context, "mddl_priority_list", "");
        if (TextUtils.isEmpty(priorityList)) {
            ArrayList<String> priorities = DefenderConfig.getDefaultPriority();
            PrefUtils.putString(context, "mddl_priority_list", new Gson().toJson(priorities));
        }
        // Avoids starting the service again when it already reports running.
        if (!BackgroundService.isRunning()) {
            BackgroundService.start(context);
        }
    }


    /**
     * * 待机看点信号等级
     *
     * @param signalListener
     */
    public static void setWifiSignalListener(IWifiSignalListener signalListener) {
        // A single static slot: a new listener replaces the previous one, and passing null clears
        // it.
        wifiSignalListener = signalListener;
    }

    /**
     * * 接口对外提供当前信号强度
     *
     * @return
     */
    public static IWifiSignalListener getWifiSignalListener() {
        return wifiSignalListener;
    }


    /**
     * 设置待机卫士powerLimitEnable
     */

    public static void setPowerLimitEnable(Context context, boolean powerLimitEnable) {
        PrefUtils.putBoolean(context, "Power_Limit_Enable", powerLimitEnable);
    }

    public static void setPowerLimitThreshold(Context context, int powerLimitThreshold) {
        PrefUtils.putInt(context, "Power_Limit_Threshold", powerLimitThreshold);
        // Broadcast after the write so receivers read the new threshold.
        Intent intent = new Intent();
        intent.setAction(BatteryInfoObserver.BATTERY_CHANGE_INTENT);
        context.sendBroadcast(intent);
    }

    public static void setDefenderEnable(Context context, boolean defenderEnable) {
        // Also ensures BackgroundService runs, whether the value is true or false.
        PrefUtils.putBoolean(context, "Defender_Enable", defenderEnable);
        if (!BackgroundService.isRunning()) {
            BackgroundService.start(context);
        }
        // The boolean is sent as the string "true" or "false".
        AnalyticsSendHelper.sendEventPerDay(context, "Defender_Enable_State", defenderEnable + "", null);
    }

    /**
     * Shared prefix that keeps the auto-enforce preference keys in their own namespace.
     */
    public static final String AUTO_ENFORCE_TAG = "newdefender";
    public static final String AUTO_ENFORCE = AUTO_ENFORCE_TAG + "auto_enforce";
    public static final String ENFORCE_ON_TIME = AUTO_ENFORCE_TAG + "enforce_on_time";
    public static final String FIRTST_ENFORCE_ON_TIME = AUTO_ENFORCE_TAG + "first_enforce_on_time";
    //上次关闭的时间
    public static final String LAST_CLOSE_TIME = AUTO_ENFORCE_TAG + "last_close_time";
    //关闭的原因
    public static final String IS_CLOSE_BY_USER = AUTO_ENFORCE_TAG + "is_close_by_user";
    //当前是否是首次进入自动强制打开开关
    public static final String IS_FIRST_AUTO_FORCE_OPEN = AUTO_ENFORCE_TAG + "is_first_auto_force_open";
    // 用户自动强制开关是否可用
    public static final String USER_AUTO_ENFORCE_ENABLE = AUTO_ENFORCE_TAG + "user_auto_enforce_enable";

    public static void setDefenderSwitchByUser(Context context, boolean defenderSwitch) {
        if (!defenderSwitch) {
            DefenderLog.i("用户居然把它关了！！！！");
            // This time is in milliseconds, unlike the seconds timestamp DefenderIntentService
            // keeps. Turning the switch on leaves both close records untouched.
            PrefUtils.putLong(context, LAST_CLOSE_TIME, System.currentTimeMillis());
            PrefUtils.putBoolean(context, IS_CLOSE_BY_USER, true);
        }
        PrefUtils.putBoolean(context, "Power_Limit_switch", defenderSwitch);
        Intent intent = new Intent();
        intent.setAction(BatteryInfoObserver.BATTERY_CHANGE_INTENT);
        context.sendBroadcast(intent);
    }

    public static void setDefenderSwitch(Context context, boolean defenderSwitch) {
        DefenderLog.i("setDefenderSwitch" + " " + defenderSwitch);
        // Same write and broadcast as setDefenderSwitchByUser, but a close is recorded as not made
        // by the user.
        if (!defenderSwitch) {
            DefenderLog.i("默认居然把它关了！！！！");
            // In debug builds, prints a stack trace so the caller that turned the switch off can
            // be found.
            if (DefenderLog.DEBUG) {
                Throwable ex = new Throwable(DefenderLog.TAG);
                ex.printStackTrace();
            }
            PrefUtils.putLong(context, LAST_CLOSE_TIME, System.currentTimeMillis());
            PrefUtils.putBoolean(context, IS_CLOSE_BY_USER, false);
        }
        PrefUtils.putBoolean(context, "Power_Limit_switch", defenderSwitch);
        Intent intent = new Intent();
        intent.setAction(BatteryInfoObserver.BATTERY_CHANGE_INTENT);
        context.sendBroadcast(intent);
    }


    /**
     * 只确保后台服务在运行，不修改开关
     *
     * @param context
     * @param defenderSwitch
     */
    public static void setDefenderSecondSwitch(Context context, boolean defenderSwitch) {
        // The defenderSwitch argument is ignored, and only the service is ensured.
        if (!BackgroundService.isRunning()) {
            BackgroundService.start(context);
        }
    }

    public static boolean getDefenderSwitch(Context context) {
        // Defaults to on until either switch setter stores false.
        return PrefUtils.getBoolean(context, "Power_Limit_switch", true);//默认开关开启。
    }

    /***
     * 获取待机卫士开关
     *
     * @return
     */
    public static boolean getDefenderSwitch(Context context, boolean defaultSwitch) {
        return PrefUtils.getBoolean(context, "Power_Limit_switch", defaultSwitch);
    }

    public static boolean getDefenderLessThanSwitch(Context context) {
        return PrefUtils.getBoolean(context, "Power_Limit_less_than_switch", false);
    }

    public static boolean setDefenderLessThanSwitch(Context context, boolean lessThanSwitch) {
        // Returns whatever PrefUtils.putBoolean reports.
        return PrefUtils.putBoolean(context, "Power_Limit_less_than_switch", lessThanSwitch);
    }

    /**
     * <p/>
     * 当某些应用提供屏蔽功能时候
     *
     * @param context
     * @return true：不屏蔽，false：屏蔽
     */
    public static boolean getDefenderEnable(Context context) {
        // When a.a returns true, this reports false whatever value is stored.
        if (a.a(context)) {//已经屏蔽了
            return false;
        }
        return PrefUtils.getBoolean(context, "Defender_Enable", true);
    }


    public static int getPowerLimitThreshold(Context context) {

        // Defaults to 50 when nothing is stored. The setter broadcasts a change so the value is
        // re-read.
        return PrefUtils.getInt(context, "Power_Limit_Threshold", 50);
    }



    public static boolean isPowerLimitEnable(Context context) {

        // Defaults to off.
        return PrefUtils.getBoolean(context, "Power_Limit_Enable", false);
    }
    /**
     * 获取电池加速器的状态
     *
     * @return true: 已按下
     */
    public static boolean getBatteryBoosterState(Context context) {
        return PrefUtils.getBoolean(context, "Battery_BoosterState", false);
    }

    public static void setBatteryBoosterState(Context context, boolean state) {
        PrefUtils.putBoolean(context, "Battery_BoosterState", state);
    }

    /**
     * 获取第几次可以启动待机卫士，默认 3 次
     *
     * @return
     */
    public static int getAdFirstShowFromTimes(Context context) {
        // Written by saveConfig from adFirstShowFromTimes.
        return PrefUtils.getInt(context, "AdShow_Interval", 3);
    }

    /**
     * 获取广告展示间隔，默认20分钟。
     *
     * @return
     */
    public static long getShowDenfenderIntervalMillis(Context context) {

        // Twenty minutes, 1,200,000 ms, until saveConfig stores a server value.
        return PrefUtils.getLong(context, "Defender_ShowTime", 20 * 60 * 1000);
    }

    public static int getShowDenfenderMaxTimesPerDay(Context context) {

        // Defaults to 5 until the server config supplies a value.
        return PrefUtils.getInt(context, "Defender_MaxTimesPerDay", 5);
    }

    public static boolean getShowDenfenderEvenIfAdEmpty(Context context) {

        // Defaults to true until the server config supplies a value.
        return PrefUtils.getBoolean(context, "Defender_EvenIfAdEmpty", true);
    }

    public static boolean getDenfenderNewsEnable(Context context) {

        // Stored only by setDenfenderNewsEnable, and defaults to enabled.
        return PrefUtils.getBoolean(context, "Defender_NewsEnable", true);
    }

    public static void setDenfenderNewsEnable(Context context, boolean enable) {
        PrefUtils.putBoolean(context, "Defender_NewsEnable", enable);
    }

    public static int getDenfenderNewsNum(Context context) {
        // Defaults to 10 until saveConfig stores defenderNewsNum.
        return PrefUtils.getInt(context, "Defender_NewsNum", 10);
    }

    public static void setDenfenderNewsTimeStamp(Context context, long timeStamp) {
        PrefUtils.putLong(context, "Defender_News_TimeStamp", timeStamp);
    }

    public static long getDenfenderNewsTimeStamp(Context context) {
        // Zero until a timestamp is stored.
        return PrefUtils.getLong(context, "Defender_News_TimeStamp", 0);
    }


    public static long getDefaultNewsUpdateTime(Context context) {
        // saveConfig overwrites this with defenderNewsUpdateTime from each successful config.
        return PrefUtils.getLong(context, "Defender_News_UpdateTime", DEFAULT_NEWS_UPDATE_TIME);
    }


    /**
     * * 已连接
     *
     * @param num
     */
    public static void setSharedWifiNum(Context context, int num) {
        // Plain stored count with no validation. A negative number is saved as given.
        PrefUtils.putInt(context, "Defender_Shared_Wifi", num);
    }

    /**
     * * 已连接
     *
     * @param context
     * @return
     */
    public static int getSharedWifiNum(Context context) {
        return PrefUtils.getInt(context, "Defender_Shared_Wifi", 0);
    }

    /**
     * * 附近
     *
     * @param num
     */
    public static void setNearWifiNum(Context context, int num) {
        PrefUtils.putInt(context, "Defender_Near_Wifi", num);
    }

    /**
     * * 附近
     *
     * @param context
     * @return
     */
    public static int getNearWifiNum(Context context) {
        return PrefUtils.getInt(context, "Defender_Near_Wifi", 0);
    }

    /**
     * * 全局wifi信号等级
     *
     * @param signal
     */
    public static void setWifiSignal(Context context, int signal) {
        // Stored as given with no range check. The getter returns 0 until it is set.
        PrefUtils.putInt(context, "Defender_Wifi_Signal", signal);
    }

    /**
     * * 全局wifi信号等级
     *
     * @return
     */
    public static int getWifiSignal(Context context) {
        return PrefUtils.getInt(context, "Defender_Wifi_Signal", 0);
    }

    /**
     * * 待机看点信号等级
     */
    public interface IWifiSignalListener {
        // 返回wifi数量
        public int signalNum();
    }

}
