/*
 * Keeps a small cache of transient notifications and decides which of them are posted to the
 * system notification service, and also posts one ongoing battery-status notification under id
 * 100. A request through showNormalNotification first checks for a cached entry of equal priority;
 * otherwise it adds the new entry, and when the cache is over its cap it sorts the entries and
 * evicts the one pushed past the limit. Each real show goes through showNotification, which checks
 * a daily cap based on the install day, records analytics and counters, renders through
 * NotificationRender, and schedules an auto-dismiss message on the Handler using the notification
 * id. The Handler, cancelNotification and analysisDuration work together so that an entry's
 * visible time is reported before the entry leaves the cache. The cache is shared state, so most
 * methods that change it are synchronized on this instance.
 */
package mobi.lorbevik.battery.manager.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.PowerOptimizationActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.config.ConfigPrefs;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.manager.RemainingTimeCalculator;
import mobi.lorbevik.battery.manager.notification.notificationbean.FindPowerIssuesNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower20Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower35Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.NotificationParent;
import mobi.lorbevik.battery.manager.notification.notificationbean.PowerDrainedTooFastNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push10Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push11Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push12Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push13Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push7Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push8Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push9Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.ShowManagerList;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestCleanNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestStopNotification;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.LayoutDirectionUtil;
import mobi.lorbevik.battery.util.PrefsUtil;

/**
 * 通知管理类
 */
public class NotificationShowManager {
    /**
     * System notification service, fetched once in the constructor. The posting paths skip notify
     * when it is null.
     */
    NotificationManager notificationManager;
    /**
     * Cache of transient notifications that are currently posted or waiting. The constructor fills
     * it with init() and re-posts every entry. savePre() is called after a show time is written
     * into an entry.
     */
    ShowManagerList notificationParentList = new ShowManagerList();
    NotiUtil notiUtil;

    /**
     * Builds the platform Notification for an entry and an optional value. When it returns null,
     * nothing is posted and no dismiss timer is scheduled.
     */
    NotificationRender render = new NotificationRender();

    /**
     * Field initializers run before this body, so the handler already exists when sendDismisTime
     * runs in the loop below. notiUtil and notificationManager must be assigned before the loop,
     * because justShowNotification uses both.
     */
    public NotificationShowManager() {
        notiUtil = NotiUtil.getInstance();
        notificationManager = (NotificationManager) MyApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationParentList.init();
        // Re-posting a restored entry through justShowNotification does not count toward the daily
        // cap and sends no show analytics. It also leaves the list unchanged, so iterating with
        // for-each is fine here.
        for (NotificationParent notificationParent : notificationParentList) {
            justShowNotification(notificationParent);
        }
    }

    /**
     * With a null value, sendShowAnalysis still logs the show event but skips the per-id counter
     * update, because that update needs an Object[] value.
     */
    public void showNormalNotification(NotificationParent notification) {
        showNormalNotification(notification, null);
    }

    /**
     * 显示非常驻通知
     *
     * @param notification
     * @param value
     */
    public synchronized void showNormalNotification(NotificationParent notification, Object value) {
        //同时最多显示的非常驻通知数
        int maxShown;
        // The cap is 2 transient notifications when the resident notification is allowed, and 3
        // otherwise.
        if (ConfigPrefs.isResidentNotificationAllowed(MyApp.getAppContext())) {
            maxShown = 2;
        } else {
            maxShown = 3;
        }

        log("=============================开始显示内容逻辑=====================");
        log("缓存中的内容:" + Arrays.toString(notificationParentList.toArray()));
        log("要显示的内容:" + notification);

        //缓存中是否已经存在了一个相同权重的NotificationParent
        //如果存在则把ID大的替换ID小的
        //如果不存在则存储
        if (haveSamePriority(notificationParentList, notification, value)) {
            // A true result means this priority was already handled. Either the cached entry was
            // replaced and the new one shown, or the new one was dropped because its id was not
            // larger. In both cases the cap and sort logic below is skipped.
            log("haveSamePriority == true");
            return;
        }

        // With room left, for example a cap of 3 and two cached entries, the entry is appended and
        // shown without sorting.
        if (notificationParentList.size() < maxShown) {
            notificationParentList.add(notification);
            log("添加数据后缓存" + Arrays.toString(notificationParentList.toArray()));
            showNotification(notification, value);
            return;
        }

        // The cache is full, so this append makes it maxShown + 1 long and the sort decides which
        // entry falls out. Example with cap 2: cached priorities [3, 5] plus a new 4 sort to [3,
        // 4, 5], and the priority-5 entry at index 2 is evicted.
        notificationParentList.add(notification);
        log("缓存中的内容格式化前" + Arrays.toString(notificationParentList.toArray()));
        Collections.sort(notificationParentList, new Comparator<NotificationParent>() {
            @Override
            public int compare(NotificationParent lhs, NotificationParent rhs) {
                // compareNotiPriority returns true when lhs belongs after rhs. This puts smaller
                // priority numbers first, and within one priority the larger id first. The
                // comparator never returns 0.
                return compareNotiPriority(lhs, rhs) ? 1 : -1;
            }
        });
        log("缓存中的内容格式化后" + Arrays.toString(notificationParentList.toArray()));


        // Only the new entry is posted here, and only if it sorted into one of the first maxShown
        // slots. Entries that were already showing are not re-posted.
        for (int i = 0; i < maxShown; i++) {
            if (notificationParentList.get(i).equals(notification)) {
                showNotification(notification, value);
            }
        }

        // The list can hold at most limit + 1 entries here, because one was just added to a full
        // cache. The entry at index maxShown is the one pushed out, and cancelling
        // with true also removes it from the cache.
        if (notificationParentList.size() > maxShown) {
            // If the new entry itself sorted past the cap, it was never shown, so there is no
            // duration to report. It is only cancelled, which also removes it from the cache.
            if (notification.equals(notificationParentList.get(maxShown))) {
                //如果要显示的内容排序后超出了显示上限,则cancelNotification
                log("showNormalNotification___equals_cancel");
                cancelNotification(notificationParentList.get(maxShown), true);
            } else {
                // The evicted entry had been shown. Its duration must be reported before
                // cancelNotification, because analysisDuration finds the entry by id in the cache
                // and the cancel removes it.
                log("showNormalNotification___unequals_cancel");
                //不一样说明在add的时候,挤到这个位置了,就需要在删掉前分析一下
                analysisDuration(notificationParentList.get(maxShown).getId());
                cancelNotification(notificationParentList.get(maxShown), true);
            }
        }
    }

    /**
     * Stops at the first cached entry with the same priority. A strictly larger new id replaces
     * the old entry: the old entry's duration is reported, it is cancelled and removed from the
     * cache, then the new entry is appended and shown, so the cache size stays the same. The
     * method returns right after these changes, so the for-each iterator never advances over the
     * modified list.
     */
    private boolean haveSamePriority(List<NotificationParent> cacheArray, NotificationParent notification, Object value) {
        for (NotificationParent notificationCache : cacheArray) {
            if (notificationCache.getPriority() == notification.getPriority()) {
                //则把ID大的替换ID小的
                if (notification.getId() > notificationCache.getId()) {
                    analysisDuration(notificationCache.getId());
                    log("hasSamePriority__cancelNotification");
                    cancelNotification(notificationCache, true);
                    cacheArray.add(notification);
                    showNotification(notification, value);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * oldNti的优先级数值更大,或优先级相同且ID不大于newNti时返回true
     */
    private boolean compareNotiPriority(NotificationParent oldNti, NotificationParent newNti) {
        // Example: priorities 5 and 3 give 2 > 0, so true. Equal priorities of 4 with ids 2 and 7
        // fall through to 2 <= 7, which is also true.
        if (oldNti.getPriority() - newNti.getPriority() != 0) {
            return (oldNti.getPriority() - newNti.getPriority()) > 0;
        } else {
            return oldNti.getId() <= newNti.getId();
        }
    }

    private void saveLastShowTime(NotificationParent notification) {
        // The key is the fixed prefix with the id appended, so id 7 writes to
        // "notification_push_lately_time_show7" with the current wall-clock time.
        PrefsUtil.putLong(MyApp.getAppContext(), "notification_push_lately_time_show" + notification.getId(), System.currentTimeMillis());
    }

    /**
     * For ids 1 to 13, this reads the dismiss time in seconds for that id from AppConfig. A
     * positive value sends an empty message whose what is the id, delayed by seconds * 1000 ms;
     * for example 30 becomes 30000 ms. Zero or a negative value schedules nothing, so the
     * notification stays until something else cancels it. Any other id is ignored. The handler
     * reports the duration and cancels the notification when the message arrives.
     */
    private void sendDismisTime(int ID) {
        switch (ID) {
            case 1:
                // The config is read again for the delay and for the log line instead of being
                // kept in a local. Every case below follows this same pattern with its own getter.
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush1_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush1_dismis_time() * 1000);
                log("push1DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush1_dismis_time());
                break;
            case 2:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush2_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush2_dismis_time() * 1000);
                log("push2DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush2_dismis_time());
                break;
            case 3:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush3_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush3_dismis_time() * 1000);
                log("push3DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush3_dismis_time());
                break;
            case 4:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush4_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush4_dismis_time() * 1000);
                log("push4DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush4_dismis_time());
                break;
            case 5:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush5_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush5_dismis_time() * 1000);
                log("push5DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush5_dismis_time());
                break;
            case 6:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush6_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush6_dismis_time() * 1000);
                log("push6DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush6_dismis_time());
                break;
            case 7:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush7_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush7_dismis_time() * 1000);
                log("push7DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush7_dismis_time());
                break;
            case 8:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush8_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush8_dismis_time() * 1000);
                log("push8DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush8_dismis_time());
                break;
            case 9:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush9_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush9_dismis_time() * 1000);
                log("push9DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush9_dismis_time());
                break;
            case 10:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush10_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush10_dismis_time() * 1000);
                log("push10DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush10_dismis_time());
                break;
            case 11:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush11_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush11_dismis_time() * 1000);
                log("push11DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush11_dismis_time());
                break;
            case 12:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush12_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush12_dismis_time() * 1000);
                log("push12DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush12_dismis_time());
                break;
            case 13:
                if (AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush13_dismis_time() > 0)
                    handler.sendEmptyMessageDelayed(ID, AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush13_dismis_time() * 1000);
                log("push13DismisTime====" + AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush13_dismis_time());
                break;
        }
    }

    /**
     * 显示通知并发送展示埋点事件
     *
     * @param notification
     * @param value
     */

    private void showNotification(NotificationParent notification, Object value) {
        //显示出通知,如果显示时间过长要自动删除,还要埋点分析,还要保存id显示次数+1,还要保存id最后通知展示时间
        if (canShowNotification()) {//判断每日限制次数
            // Analytics, show counters and timestamps are all written before rendering, so a show
            // is counted even if render returns null. When the daily cap is reached, nothing here
            // runs and the entry is removed from the cache, so it does not hold a slot.
            log("sendShowAnalysis===notification.getId()==" + notification.getId());
            sendShowAnalysis(notification, value);
            setDate(value);
            saveShowTime(notification);
            saveLastShowTime(notification);

            Notification mNFC = render.render(notification, value);
            // The auto-dismiss timer starts only after a successful notify.
            if (notificationManager != null && mNFC != null) {
                notificationManager.notify(notification.getTag(), notification.getId(), mNFC);
                sendDismisTime(notification.getId());
            }
        } else {
            //不允许显示
            notificationParentList.remove(notification);
        }
    }

    /**
     * Logs a show event for ids 1 to 13. When value is an Object[] with a String at index 0 and an
     * Integer at index 1, these are passed to notiUtil as the date and the previous show count,
     * and the count is stored plus one. Example: {date, 2} stores 3 for that id. Any other value
     * skips the counter update but still logs the event.
     */
    private void sendShowAnalysis(NotificationParent notification, Object value) {
        switch (notification.getId()) {
            case 1:
                EventReporter.logEvent("NotiPush1Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        // The pre-increment stores the incremented count, not the count that was
                        // passed in.
                        notiUtil.putStringPush1(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 2:
                EventReporter.logEvent("NotiPush2Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush2(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 3:
                EventReporter.logEvent("NotiPush3Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush3(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 4:
                // Set to false on every show of id 4, before the counter update.
                PrefsUtil.putBoolean(MyApp.getAppContext(), "notification_low_power_20_can_show", false);
                EventReporter.logEvent("NotiPush4Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush4(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 5:
                EventReporter.logEvent("NotiPush5Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush5(notiShowDate, ++showTimes);
                    }
                }
                // Ids 5 to 8 also store the show time under fixed preference keys, apart from the
                // per-id key written by saveLastShowTime.
                PrefsUtil.putLong(MyApp.getAppContext(), "notification_push3_lately_time_show", System.currentTimeMillis());
                break;
            case 6:
                EventReporter.logEvent("NotiPush6Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush6(notiShowDate, ++showTimes);
                    }
                }
                PrefsUtil.putLong(MyApp.getAppContext(), "notification_push6_lately_time_show", System.currentTimeMillis());
                break;
            case 7:
                EventReporter.logEvent("NotiPush7Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush7(notiShowDate, ++showTimes);
                    }
                }
                PrefsUtil.putLong(MyApp.getAppContext(), "notification_push7_show_last_time", System.currentTimeMillis());
                break;
            case 8:
                EventReporter.logEvent("NotiPush8Show", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush8(notiShowDate, ++showTimes);
                    }
                }
                PrefsUtil.putLong(MyApp.getAppContext(), "notification_push8_show_last_time", System.currentTimeMillis());
                break;
            case 9:
                // Id 9 logs an event name that does not follow the NotiPushN pattern. The same
                // name family is used for its duration in analysisDuration.
                EventReporter.logEvent("BatteryDefenderPushShow", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush9(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 10:
                EventReporter.logEvent("NotiCleanPushShow", null, null);
                if (value != null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush10(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 11:
                EventReporter.logEvent("NotiPush11Show",null,null);
                if (value!= null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush11(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 12:
                EventReporter.logEvent("NotiPush12Show",null,null);
                if (value!= null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush12(notiShowDate, ++showTimes);
                    }
                }
                break;
            case 13:
                EventReporter.logEvent("NotiPush13Show",null,null);
                if (value!= null && value instanceof Object[]) {
                    Object[] valueObj = (Object[]) value;
                    if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                        String notiShowDate = (String) valueObj[0];
                        int showTimes = (int) valueObj[1];
                        notiUtil.putStringPush13(notiShowDate, ++showTimes);
                    }
                }
                break;
        }
    }

    public void setDate(Object value) {
    }

    /**
     * 保存当前push通知已经显示出来的时间
     * 主要是用于分析时长
     *
     * @param notification
     */
    private void saveShowTime(NotificationParent notification) {
        //每个相同的notification只能保存一次
        for (int i = 0; i < notificationParentList.size(); i++) {
            // Matching uses NotificationParent.equals. The show time is written only while it is
            // still 0, so a repeated show keeps the first timestamp and the duration covers the
            // whole time the entry stayed cached.
            if (notificationParentList.get(i).equals(notification)) {
                if (notificationParentList.get(i).getShowTime() == 0) {
                    notificationParentList.get(i).setShowTime(System.currentTimeMillis());
                    // The cache is persisted only when a timestamp actually changed.
                    notificationParentList.savePre();
                }
            }
        }
    }

    /**
     * Compares today's total shows across ids 1 to 13 with a cap chosen by install day. Day 0,
     * which the log treats as a failed lookup, uses the day-7-plus value; day 1 uses day1; days 2
     * to 3 use day2_3; days 4 to 7 use day4_7; later days use day7_. A negative day matches no
     * branch and keeps a cap of 0, which blocks every show. Example: day 5 with a configured cap
     * of 6 and 6 shows gives 6 > 6, which is false, so nothing is shown.
     */
    public boolean canShowNotification() {
        boolean canShow = false;//允许显示

        //根据安装天数获取当日允许展示的最大次数,如果已展示次数大于或等于最大值就不再显示
        int showTimes = getAllShowTimes();
        log("已经展示了" + showTimes + "次");
        int installDate = notiUtil.getInstallDate();
        log("现在是第" + installDate + "天");

        int allowedShowTimes = 0;
        if (installDate == 0) {
            allowedShowTimes = AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush_day7_();
            log("canShowNotification==获取安装日期失败,按照正常显示数量显示");
        } else if (installDate >= 0 && installDate <= 1) {
            allowedShowTimes = AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush_day1();
            log("canShowNotification==第一天安装");
        } else if (installDate >= 2 && installDate <= 3) {
            allowedShowTimes = AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush_day2_3();
            log("canShowNotification==第2~3天安装");
        } else if (installDate >= 4 && installDate <= 7) {
            allowedShowTimes = AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush_day4_7();
            log("canShowNotification==第4~7天安装");
        } else if (installDate > 7) {
            allowedShowTimes = AppConfig.getConfig(MyApp.getAppContext()).getShowNotification().getPush_day7_();
            log("canShowNotification==第7天以上安装");
        }
        log("canShowNotification==限制总次数" + allowedShowTimes);
        if (allowedShowTimes > showTimes) {
            //可以显示
            log(notiUtil.getNowDate() + "未超过今日显示次数");
            canShow = true;
        } else {
            log(notiUtil.getNowDate() + "超过今日显示次数");
        }

        return canShow;
    }


    /**
     * 显示常驻通知栏
     */
    public synchronized void showResidentNotification(BatteryInfo batteryInfo) {
        // A null batteryInfo posts nothing, and any existing resident notification is left as it
        // is.
        if (batteryInfo != null) {
            Context mContext = MyApp.getAppContext();
            int level = batteryInfo.getLevel();
            // Index 0 and index 1 of this list fill the two time fields below, so the list needs
            // at least two elements whenever either branch uses it.
            List<Integer> time = batteryInfo.getRemainingTimes();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    mContext);
            RemoteViews mContentView = new RemoteViews(mContext
                    .getPackageName(), R.layout.fp);
            // The setLayoutDirection view method exists only from API 17, so the RTL layout and
            // the two replacement strings are applied only on those versions.
            if (LayoutDirectionUtil.isRtl(mContext)&& Build.VERSION.SDK_INT >=17){
                mContentView.setInt(R.id.a0f,"setLayoutDirection",View.LAYOUT_DIRECTION_RTL);
                mContentView.setTextViewText(R.id.a0h,mContext.getString(R.string.ob));
                mContentView.setTextViewText(R.id.a0j,mContext.getString(R.string.oc));
            }
            mContentView.setTextViewText(R.id.a0l, level + "%");
            // Integer division truncates the reading, so 315 becomes "31°C".
            mContentView.setTextViewText(R.id.a0n, batteryInfo.getTemperature() / 10 + "°C");
            mContentView.setTextViewText(R.id.a0e, mContext.getString(R.string.j2));
            mContentView.setTextViewText(R.id.a0p, mContext.getString(R.string.j1));
            // Only when the app state is 3 and the calculator returns a positive total is that
            // total split into quotient and remainder by 60. For example, 135 shows "2" and "15".
            // Otherwise the two values come from the battery info list.
            if (MyApp.getState() == 3) {
                int remainingTimePower = RemainingTimeCalculator.getRemainingTime();
                if (remainingTimePower > 0) {
                    mContentView.setTextViewText(R.id.a0g, String.valueOf(remainingTimePower / 60));
                    mContentView.setTextViewText(R.id.a0i, String.valueOf(remainingTimePower % 60));
                } else {
                    mContentView.setTextViewText(R.id.a0g, String.valueOf(time.get(0)));
                    mContentView.setTextViewText(R.id.a0i, String.valueOf(time.get(1)));
                }
            } else {
                mContentView.setTextViewText(R.id.a0g, String.valueOf(time.get(0)));
                mContentView.setTextViewText(R.id.a0i, String.valueOf(time.get(1)));
            }

            // The extras mark the launch as coming from a notification with noti_id 0, which no
            // transient id in this class uses.
            Intent intent = new Intent(mContext,
                    PowerOptimizationActivity.class);
            intent.putExtra("isfromnoti", true);
            intent.putExtra("noti_id",0);
            ActivityLauncher.putLabelExtra(intent, 5);

            // Request code 0 with FLAG_UPDATE_CURRENT means each refresh updates the extras of the
            // same PendingIntent instead of creating a new one.
            PendingIntent resideBtnPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mContentView.setOnClickPendingIntent(R.id.a0p, resideBtnPendingIntent);
            // setOngoing plus FLAG_NO_CLEAR below keep the user from dismissing it with clear-all.
            // Posting again with the same id 100 replaces the previous notification in place.
            builder.setContent(mContentView).setContentIntent(resideBtnPendingIntent).setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(true)
                    .setSmallIcon(R.mipmap.fl);

            final Notification mNFC = builder.build();
            mNFC.flags |= Notification.FLAG_NO_CLEAR;
            if (notificationManager != null && mNFC != null) {
                notificationManager.notify(100, mNFC);
            }
        }
    }

    /**
     * 根据电量的值获取对应的图片
     *
     * @param level
     * @return
     */
    public static int getLevelImageSrcId(int level) {

        // The brackets are 80 and up, 60 to 79, 40 to 59, 20 to 39, and everything below 20,
        // including negative values. For example, 45 returns the third image.
        if (level >= 80) {
            return R.mipmap.b0;
        } else if (level >= 60 && level < 80) {
            return R.mipmap.az;
        } else if (level >= 40 && level < 60) {
            return R.mipmap.ay;
        } else if (level >= 20 && level < 40) {
            return R.mipmap.ax;
        } else {
            return R.mipmap.aw;
        }

    }

    /**
     * 关闭通知栏
     */
    public synchronized void cancelNotification(NotificationParent notification, boolean checkHandler) {
        log("cancelNotification:notification===" + notification.getId() + ",deleteNoti===" + checkHandler);
        // Cancels by tag plus id. This lets the handler pass a freshly constructed instance, as
        // long as that instance reports the same tag and id as the posted one.
        notificationManager.cancel(notification.getTag(), notification.getId());
        // With true, the first cached entry with this id is also removed. notifi passes false, so
        // the cache is kept while everything is re-posted.
        if (checkHandler) {
            deleteNotificationIfExist(notification.getId());
        }
        // Any queued auto-dismiss for this id is dropped, so a timer from an earlier show cannot
        // fire against a later one.
        handler.removeMessages(notification.getId());
    }

    /**
     * 重新显示缓存中的非常驻通知,并刷新常驻通知
     */
    public synchronized void notifi() {
        // cancelNotification with false does not change the list, so the for-each loop is safe.
        // Each entry is re-posted without counting toward the daily cap, and its dismiss timer is
        // restarted from now.
        if (notificationParentList != null) {
            for (NotificationParent notificationParent : notificationParentList) {
                cancelNotification(notificationParent, false);
                justShowNotification(notificationParent);
            }
            // The resident notification is cancelled and then rebuilt from the current battery
            // info. If MyApp.getBatteryInfo() returns null, it stays cancelled.
            notificationManager.cancel(100);
            showResidentNotification(MyApp.getBatteryInfo());
        }
    }

    /**
     * Posts with a null value and skips the daily cap, show analytics, counters and the show-time
     * stamp. It only renders, notifies and schedules the dismiss timer.
     */
    public void justShowNotification(NotificationParent notificationParent) {
        Notification mNFC = render.render(notificationParent, null);
        if (notificationManager != null && mNFC != null) {
            notificationManager.notify(notificationParent.getTag(), notificationParent.getId(), mNFC);
            sendDismisTime(notificationParent.getId());
        }
    }

    /**
     * Finds the first cache entry equal to the argument and removes it after the loop ends.
     * Removing outside the iteration avoids changing the list while the iterator is in use.
     */
    private void deleteNotificationIfExist(NotificationParent notificationParent) {
        //如果缓存中能找到相同的通知,则移除
        if (notificationParentList != null && notificationParent != null) {
            NotificationParent same = null;
            Iterator<NotificationParent> iterator = notificationParentList.iterator();
            while (iterator.hasNext()) {
                NotificationParent next = iterator.next();
                if (notificationParent.equals(next)) {
                    same = next;
                    break;
                }
            }
            if (same != null) {
                notificationParentList.remove(same);
            }
        }
    }

    /**
     * Same approach as the equality-based variant, but it matches on id and skips null entries.
     * Only the first match is removed.
     */
    public synchronized void deleteNotificationIfExist(int notificationID) {
        //如果缓存中能找到相同ID,则移除
        if (notificationParentList != null) {
            NotificationParent same = null;

            Iterator<NotificationParent> iterator = notificationParentList.iterator();
            while (iterator.hasNext()) {
                NotificationParent next = iterator.next();
                if (next != null && next.getId() == notificationID) {
                    same = next;
                    break;
                }
            }
            if (same != null) {
                notificationParentList.remove(same);
            }
        }
    }

    /**
     * Looks up the first cached entry with this id. It reports nothing if the entry is absent or
     * was never stamped with a show time. Callers must call this before any cancel that removes
     * the entry.
     */
    public synchronized void analysisDuration(int notificationID) {
        NotificationParent same = null;
        if (notificationParentList != null) {
            Iterator<NotificationParent> iterator = notificationParentList.iterator();
            while (iterator.hasNext()) {
                NotificationParent next = iterator.next();
                if (next != null && next.getId() == notificationID) {
                    same = next;
                    break;
                }
            }
            if (same != null) {
                if (same.getShowTime() != 0) {
                    analysisDuration(same.getId(), same.getShowTime());
                }
            }
        }
    }

    /**
     * Duration is (now - showTime) / 1000 in whole seconds and is sent only if positive. For
     * example, 4500 ms after the show reports 4, while 800 ms reports nothing. Ids 10 to 13 share
     * one event name, and ids outside 1 to 13 are ignored.
     */
    public void analysisDuration(int notificationID, long showTime) {
        log("analysisDuration===id===" + notificationID + ",startTime==" + showTime);
        if (showTime == 0) {
            return;
        }
        switch (notificationID) {
            case 1:
                long push1Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push1Duration > 0) {
                    EventReporter.logEvent("NotiPush1Duration", null, push1Duration);
                }
                break;
            case 2:
                long push2Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push2Duration > 0) {
                    EventReporter.logEvent("NotiPush2Duration", null, push2Duration);
                }
                break;
            case 3:
                long push3Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push3Duration > 0) {
                    EventReporter.logEvent("NotiPush3Duration", null, push3Duration);
                }
                break;
            case 4:
                long push4Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push4Duration > 0) {
                    EventReporter.logEvent("NotiPush4Duration", null, push4Duration);
                }
                break;
            case 5:
                long push5Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push5Duration > 0) {
                    EventReporter.logEvent("NotiPush5Duration", null, push5Duration);
                }
                break;
            case 6:
                long push6Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push6Duration > 0) {
                    EventReporter.logEvent("NotiPush6Duration", null, push6Duration);
                }
                break;
            case 7:
                long push7Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push7Duration > 0) {
                    EventReporter.logEvent("NotiPush7Duration", null, push7Duration);
                }
                break;
            case 8:
                long push8Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push8Duration > 0) {
                    EventReporter.logEvent("NotiPush8Duration", null, push8Duration);
                }
                break;
            case 9:
                long push9Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push9Duration > 0) {
                    EventReporter.logEvent("BatteryDefenderPushDuration", null, push9Duration);
                }
                break;
            case 10:
                long push10Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push10Duration > 0) {
                    EventReporter.logEvent("NotiCleanPushDuration", null, push10Duration);
                }
                break;
            case 11:
                long push11Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push11Duration > 0) {
                    EventReporter.logEvent("NotiCleanPushDuration", null, push11Duration);
                }
                break;
            case 12:
                long push12Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push12Duration > 0) {
                    EventReporter.logEvent("NotiCleanPushDuration", null, push12Duration);
                }
                break;
            case 13:
                long push13Duration = (System.currentTimeMillis() - showTime) / 1000;
                if (push13Duration > 0) {
                    EventReporter.logEvent("NotiCleanPushDuration", null, push13Duration);
                }
                break;
        }
    }


    /**
     * Every debug line from this class goes out under one fixed tag.
     */
    private void log(String content) {
        DebugLog.logDebug("NotificationShowManager", content);
    }

    /**
     * Returns the Integer at index 1 when value has the same {String, Integer} shape that
     * sendShowAnalysis checks for; otherwise it returns -1.
     */
    private int getTimes(Object value) {
        if (value != null && value instanceof Object[]) {
            Object[] valueObj = (Object[]) value;
            if (valueObj.length >= 2 && (valueObj[0] instanceof String) && (valueObj[1] instanceof Integer)) {
                String notiShowDate = (String) valueObj[0];
                int showTimes = (int) valueObj[1];
                return showTimes;
            }
        }
        return -1;
    }

    /**
     * 显示总次数
     *
     * @return
     */
    private int getAllShowTimes() {
        // This total is what canShowNotification compares with the daily cap. Adding a
        // notification id means updating this sum, sendShowAnalysis, sendDismisTime,
        // analysisDuration and the handler's switch together.
        int push1 = notiUtil.push1ShowTimesNowDate();
        log("push1展示了" + push1 + "次");
        int push2 = notiUtil.push2ShowTimesNowDate();
        log("push2展示了" + push2 + "次");
        int push3 = notiUtil.push3ShowTimesNowDate();
        log("push3展示了" + push3 + "次");
        int push4 = notiUtil.push4ShowTimesNowDate();
        log("push4展示了" + push4 + "次");
        int push5 = notiUtil.push5ShowTimesNowDate();
        log("push5展示了" + push5 + "次");
        int push6 = notiUtil.push6ShowTimesNowDate();
        log("push6展示了" + push6 + "次");
        int push7 = notiUtil.push7ShowTimesNowDate();
        log("push7展示了" + push7 + "次");
        int push8 = notiUtil.push8ShowTimesNowDate();
        log("push8展示了" + push8 + "次");
        int push9 = notiUtil.push9ShowTimesNowDate();
        log("push9展示了" + push9 + "次");
        int push10 = notiUtil.push10ShowTimesNowDate();
        log("push10展示了" + push10 + "次");
        int push11 = notiUtil.push11ShowTimesNowDate();
        log("push11展示了" + push11 + "次");
        int push12 = notiUtil.push12ShowTimesNowDate();
        log("push12展示了" + push12 + "次");
        int push13 = notiUtil.push13ShowTimesNowDate();
        log("push13展示了" + push13 + "次");

        return push1 + push2 + push3 + push4 + push5 + push6 + push7 + push8 + push9 + push10 + push11+push12+push13;
    }

    /**
     * 延迟消失
     */

    Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that constructs
        // this manager, so that thread must have one. msg.what carries the notification id sent by
        // sendDismisTime.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage___" + msg.what);
            // The duration is reported first, while the entry is still cached; the cancel below
            // then removes it. Ids outside 1 to 13 only go through this lookup and are not
            // cancelled.
            analysisDuration(msg.what);
            switch (msg.what) {
                // Each id maps to a new instance of its notification class, and only that
                // instance's tag and id are used to cancel it.
                case 1:
                    cancelNotification(new SuggestCleanNotification(), true);
                    break;
                case 2:
                    cancelNotification(new SuggestStopNotification(), true);
                    break;
                case 3:
                    cancelNotification(new LowPower35Notification(), true);
                    break;
                case 4:
                    cancelNotification(new LowPower20Notification(), true);
                    break;
                case 5:
                    cancelNotification(new FindPowerIssuesNotification(), true);
                    break;
                case 6:
                    cancelNotification(new PowerDrainedTooFastNotification(), true);
                    break;
                case 7:
                    cancelNotification(new Push7Notification(), true);
                    break;
                case 8:
                    cancelNotification(new Push8Notification(), true);
                    break;
                case 9:
                    cancelNotification(new Push9Notification(), true);
                    break;
                case 10:
                    cancelNotification(new Push10Notification(), true);
                    break;
                case 11:
                    cancelNotification(new Push11Notification(), true);
                    break;
                case 12:
                    cancelNotification(new Push12Notification(), true);
                    break;
                case 13:
                    cancelNotification(new Push13Notification(), true);
                    break;
            }
        }
    };

    /**
     * Wraps an Intent with no target, using request code -1 and FLAG_UPDATE_CURRENT, so repeated
     * calls resolve to the same PendingIntent.
     */
    private PendingIntent getEmptyIntent() {
        return PendingIntent.getActivity(MyApp.getAppContext(), -1, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
