/*
 * Turns charger connect and disconnect events into charge-history records and tells the charge
 * screen to refresh through local broadcasts. onChargeStateChanged queues the connected flag on a
 * Handler with a 300 ms delay, and handleChargeState then runs on that Handler's looper. On
 * connect it saves a start snapshot in preferences: level, time text, epoch millis and plug type.
 * On disconnect it reads that snapshot back, compares it with the current battery state, and may
 * pass a ChargeReportData to ChargeReporter. Battery-level updates, tab selection and resume
 * events only relay broadcasts.
 */
package mobi.lorbevik.battery.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.report.charge.ChargeReportData;
import mobi.lorbevik.battery.report.charge.ChargeReporter;
import mobi.lorbevik.battery.util.CalendarUtil;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;

public class BatteryChargeManager {
    private static BatteryChargeManager sInstance;
    private final String TAG = "BatteryChargeManager";
    private Handler handler;


    private BatteryChargeManager() {
        // The no-argument Handler binds to the looper of the thread that constructs it, so the
        // first getInstance call must come from a thread that has a looper, such as the main
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 is handled; the flag travels in the message Bundle under
                // charge_connected.
                switch (msg.what) {
                    case 1:
                        boolean isConnect = msg.getData().getBoolean("charge_connected");
                        handleChargeState(isConnect);
                        break;
                }
            }
        };
    }

    public static BatteryChargeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryChargeManager();
        }
        return sInstance;
    }

    public void onBatteryInfoChanged(BatteryInfo batteryInfo) {
        DebugLog.logDebug(TAG, "receiveBatteryInfoChange 电量改变");
        sendProgressUpdate(batteryInfo.getPercent());
    }

    private void sendProgressUpdate(int batteryPerc) {
        DebugLog.logDebug(TAG, "receiveBatteryInfoChange calandSaveState" + batteryPerc + "");
        DebugLog.logDebug(TAG, "CHARGE_FRAGMENT_ALL_PROGRESS_UPDATE 广播更新界面");
        // The percent reaches only the log; the broadcast carries the action alone, with no
        // extras.
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent("charge_fragment_all_progress_update"));
    }


    /**
     * The two branches build the same message apart from the flag. The 300 ms delay means
     * handleChargeState reads MyApp's battery info a moment after the event. Messages with equal
     * delays run in the order they were posted, so quick connect and disconnect events keep their
     * order.
     */
    public synchronized void onChargeStateChanged(boolean isConnect) {
        //充电历史纪录
        if (isConnect) {
            Message msg = new Message();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putBoolean("charge_connected", true);
            msg.setData(b);
            handler.sendMessageDelayed(msg, 300);
        } else {
            Message msg = new Message();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putBoolean("charge_connected", false);
            msg.setData(b);
            handler.sendMessageDelayed(msg, 300);
        }
    }

    private synchronized void handleChargeState(boolean isConnect) {
        if (isConnect) {
            DebugLog.logDebug(TAG, "connnectedStatus 初始化");
            BatteryInfo batteryInfo = MyApp.getBatteryInfo();
            CalendarUtil calendarUtil = new CalendarUtil(MyApp.getAppContext());

            // The start snapshot is kept in preferences under four keys, and the disconnect branch
            // reads it back under the same keys.
            PrefsUtil.put(MyApp.getAppContext(), "start_level", batteryInfo.getLevel());
            PrefsUtil.put(MyApp.getAppContext(), "start_time", calendarUtil.getCurrentTimeText());
            PrefsUtil.put(MyApp.getAppContext(), "start_time_mills", System.currentTimeMillis());
            PrefsUtil.put(MyApp.getAppContext(), "plugged", batteryInfo.getPlugged());
            LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent("charge_fragment_power_connected"));
        } else {
            DebugLog.logDebug(TAG, "disConnectedStatus 初始化");
            BatteryInfo batteryInfo = MyApp.getBatteryInfo();
            int endLevel = batteryInfo.getLevel();
            CalendarUtil calendarUtil = new CalendarUtil(MyApp.getAppContext());
            String endTime = calendarUtil.getCurrentTimeText();
            // endTime and endTimeLabel are both the current time text.
            String endTimeLabel = calendarUtil.getCurrentTimeText();
            long endTimeMill = System.currentTimeMillis();
            int chargeYear = calendarUtil.getYearMonth().x;
            int chargeMonth = calendarUtil.getYearMonth().y;
            int chargeDay = calendarUtil.getTodayDay();
            // Each start value falls back to the current value when it is absent. A disconnect
            // with no stored connect therefore gives 0 hours and 0 gain, which reports nothing but
            // still sends the disconnected broadcast.
            int startLevel = PrefsUtil.get(MyApp.getAppContext(), "start_level", batteryInfo.getLevel());
            String startTime = PrefsUtil.get(MyApp.getAppContext(), "start_time", calendarUtil.getCurrentTimeText());
            long startTimeMill = PrefsUtil.get(MyApp.getAppContext(), "start_time_mills", System.currentTimeMillis());
            int plugged = PrefsUtil.get(MyApp.getAppContext(), "plugged", batteryInfo.getPlugged());
            // When the level dropped over the session, nothing is reported and no disconnected
            // broadcast is sent. Otherwise the checks below pick at most one record type, and the
            // first match wins: 3, then 1, then 2.
            if (endLevel >= startLevel) {
                // charging time in hours
                int time = (int) (((endTimeMill - startTimeMill) / 1000 / 60 / 60));
                // Integer division truncates. For example, 8 h 59 min is 32,340,000 ms, which
                // gives 8 and misses this branch, while 9 h 0 min gives 9 and records type 3.
                if (time >= 9) {
                    ChargeReporter reporter = new ChargeReporter(MyApp.getAppContext());
                    ChargeReportData data = new ChargeReportData(chargeYear, chargeMonth, chargeDay,
                            3, startTime, endTime,
                            plugged, startLevel, endTimeLabel, endLevel);
                    reporter.report(data);
                    LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent("charge_fragment_power_disconnected"));
                    return;
                }
                // Type 1 needs a start at or below 20 percent, exactly 100 at the end, and a
                // stored trickle_status of 2. For example, 15 to 100 after 3 hours qualifies, but
                // 25 to 100 does not.
                if (startLevel <= 20 &&
                        endLevel == 100 &&
                        PrefsUtil.get(MyApp.getAppContext(), "trickle_status", -1)
                                == 2) {
                    ChargeReporter reporter = new ChargeReporter(MyApp.getAppContext());
                    ChargeReportData data = new ChargeReportData(chargeYear, chargeMonth, chargeDay,
                            1, startTime, endTime,
                            plugged, startLevel, endTimeLabel, endLevel);
                    reporter.report(data);
                    LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent("charge_fragment_power_disconnected"));
                    return;
                }
                // Type 2 needs a gain of at least 20 points. For example, 40 to 65 is recorded,
                // while 40 to 55 only triggers the broadcast below.
                if (endLevel - startLevel >= 20) {
                    ChargeReporter reporter = new ChargeReporter(MyApp.getAppContext());
                    ChargeReportData data = new ChargeReportData(chargeYear, chargeMonth, chargeDay,
                            2, startTime, endTime,
                            plugged, startLevel, endTimeLabel, endLevel);
                    reporter.report(data);
                }

                LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent("charge_fragment_power_disconnected"));
            }
        }
    }

    /**
     * This is the one broadcast in the class that carries data: receivers read the visibility from
     * the charge_tab_in extra.
     */
    public synchronized void onTabSelected(boolean visible) {
        DebugLog.logValues(TAG, "tabSelected", "tabSelected isInChargeFragment " + visible);
        Intent intent = new Intent();
        intent.setAction("charge_fragment_progress_view_update");
        intent.putExtra("charge_tab_in", visible);
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(intent);
    }


    public void onActivityResume() {
        DebugLog.logValues(TAG, "tabSelected", "activityOnResume");
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent("charge_fragment_activity_onresume"));
    }
}
