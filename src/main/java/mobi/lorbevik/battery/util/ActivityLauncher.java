/*
 * Starts the app's feature screens (junk clean, CPU cooling, phone boost, security scan,
 * notification aggregation, power optimization) and remembers which entry point started each one.
 * Each entry point goes into a static int slot. A set method stores the code, and the matching
 * take method returns it and resets the slot to -1, so each value is read once. Junk clean and CPU
 * cool read a last-run timestamp from preferences: after five minutes they run the full flow, and
 * sooner they open the result screen directly. Silent variants use the application context and
 * skip the transition override.
 */
package mobi.lorbevik.battery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import dotc.function.cpucool.CpuCoolLauncher;
import dotc.phoneboost.PhoneBoostLauncher;
import dotc.suposecurity.SecuritySetup;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.CleanActivity;
import mobi.lorbevik.battery.activity.NotiAggregateResultActivity;
import mobi.lorbevik.battery.activity.PowerOptimizationActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultCpuCoolActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultJunkCleanActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.ProcessResult.ResultProcessType;
import mobi.lorbevik.battery.manager.AdManager;

import org.norralor.notiaggregatelib.NotiAggregate;

public class ActivityLauncher {

    /**
     * -1 means no source is pending; every take method restores this value after reading.
     */
    public static int entrySource = -1;
    public static int cleanSource = -1;
    public static int cpuSource = -1;
    public static int securitySource = -1;
    public static int phoneBoostSource = -1;
    public static int aggregateSource = -1;

    /**
     * Read-and-clear: a second call without a new setEntrySource returns -1.
     */
    public static int takeEntrySource() {
        int temp = entrySource;
        entrySource = -1;
        return temp;
    }

    public static void setEntrySource(int from) {
        entrySource = from;
    }

    //    clean
    public static int takeCleanSource() {
        int temp = cleanSource;
        cleanSource = -1;
        return temp;
    }

    public static void setCleanSource(int from) {
        cleanSource = from;
    }

    public static int takeCpuSource() {
        int temp = cpuSource;
        cpuSource = -1;
        return temp;
    }

    public static void setCpuSource(int from) {
        cpuSource = from;
    }

    //    security
    public static int takeSecuritySource() {
        int temp = securitySource;
        securitySource = -1;
        return temp;
    }

    public static void setSecuritySource(int from) {
        securitySource = from;
    }

    public static int takePhoneBoostSource() {
        int temp = phoneBoostSource;
        phoneBoostSource = -1;
        return temp;
    }

    public static void setPhoneBoostSource(int from) {
        phoneBoostSource = from;
    }

    //    aggregate
    public static int takeAggregateSource() {
        int temp = aggregateSource;
        aggregateSource = -1;
        return temp;
    }

    public static void setAggregateSource(int from) {
        aggregateSource = from;
    }


    /**
     * Maps source codes 0 to 12 to analytics label strings; any other code, including the -1 a
     * take method returns when nothing is pending, leaves the label empty.
     */
    private static String labelForSource(int src) {
        String label = "";
        switch (src) {
            case 0:
                label = "MainHeaderHealthy";
                break;
            case 1:
                label = "MainHeaderProblem";
                break;
            case 2:
                label = "MainFuncRecom";
                break;
            case 3:
                label = "MainMoreFuncCard";
                break;
            case 4:
                label = "SiderBar";
                break;
            case 5:
                label = "Push";
                break;
            case 6:
                label = "WhiteResultCard";
                break;
            case 7:
                label = "BlackResultCard";
                break;
            case 8:
                label = "ResultMoreFuncCard";
                break;
            case 9:
                label = "NotiBar";
                break;
            case 10:
                label = "notification";
                break;
            case 11:
                label = "MainCard";
                break;
            case 12:
                label = "Pop";
                break;
        }
        return label;
    }

    /**
     * Stores the source in the clean slot and logs the card click before choosing between the full
     * clean flow and the result shortcut.
     */
    public static void startJunkClean(Activity activity, int from) {
        setCleanSource(from);
        EventReporter.logEvent("MainCleanJunkCardClick", null, null);


        // 5 * 60 * 1000 = 300000 ms. If "LAST_TIME" was never written, the default 0 makes the
        // difference huge, so the full clean runs. A last run two minutes ago gives 120000, which
        // is not greater, so the result screen opens instead.
        if (System.currentTimeMillis() - PrefsUtil.getLong(activity, "LAST_TIME", 0L) > 5 * 60 * 1000) {
            Intent intent = new Intent(activity, CleanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // The ad is preloaded only on the shortcut path, just before the result screen opens.
            AdManager.preloadAd();
            Intent intent = new Intent(activity, FunctionResultJunkCleanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ProcessType", ResultProcessType.CLEAN);
            // Reports zero freed space, because no clean runs on this path.
            intent.putExtra("CleanSpace", 0);
            intent.putExtra("title", activity.getString(R.string.lg));
            activity.startActivity(intent);

        }
        // Applies to both branches: passing 0, 0 disables the enter and exit animations.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Same choice as startJunkClean, but without an Activity: it uses the application context and
     * has no transition to override.
     */
    public static void startJunkCleanSilently(int from) {
        setCleanSource(from);

        Context context = MyApp.getAppContext();
        EventReporter.logEvent("MainCleanJunkCardClick", null, null);

        if (System.currentTimeMillis() - PrefsUtil.getLong(context, "LAST_TIME", 0L) > 5 * 60 * 1000) {
            Intent intent = new Intent(context, CleanActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            AdManager.preloadAd();
            Intent intent = new Intent(context, FunctionResultJunkCleanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ProcessType", ResultProcessType.CLEAN);
            intent.putExtra("CleanSpace", 0);
            intent.putExtra("title", context.getString(R.string.lg));
            context.startActivity(intent);
        }
    }

    /**
     * The source is stored before the permission check, so it stays pending even when the call
     * ends in a permission request. With permission, aggregation starts and is handed the result
     * activity's class name; without it, the request is made from the given activity.
     */
    public static void startNotiAggregate(Activity activity, int from) {
        setAggregateSource(from);

        if (NotiAggregate.checkPermission(MyApp.getAppContext())) {
            NotiAggregate.startAggregate(MyApp.getAppContext(), NotiAggregateResultActivity.class.getName());
        } else {
            NotiAggregate.requestPermission(activity);
        }
    }

    /**
     * Starts the intent as given and records the source in the phone-boost slot.
     */
    public static void startActivityFromContext(Context context, Intent intent, int from) {
        setPhoneBoostSource(from);
        context.startActivity(intent);
    }

    public static void startActivityWithSource(Activity activity, Intent intent, int from) {
        setPhoneBoostSource(from);
        activity.startActivity(intent);
    }

    /**
     * Also records the source in the phone-boost slot, and passes the current value of
     * MyApp.getBatteryInfo() as the "batteryInfo" extra.
     */
    public static void startPowerOptimization(Activity activity, int from) {
        setPhoneBoostSource(from);

        Intent intent = new Intent(activity, PowerOptimizationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("batteryInfo", MyApp.getBatteryInfo());

        activity.startActivity(intent);
    }

    /**
     * Records its source in the entry slot. 300 * 1000 is the same five-minute window as junk
     * clean, keyed on "LAST_TIME_CPU_COOL_FUNCTION". When stale, it logs the loading event and
     * hands off to CpuCoolLauncher; otherwise it opens the CPU-cool result screen through the
     * application context.
     */
    public static void startCpuCoolFunction(Activity activity, int from) {
        setEntrySource(from);

        Context context = MyApp.getAppContext();

        if (System.currentTimeMillis() - PrefsUtil.getLong(activity, "LAST_TIME_CPU_COOL_FUNCTION", 0L) > 300 * 1000) {
            EventReporter.logEvent("CPUClooerLoadingShowCount", null, null);
            CpuCoolLauncher.launch(MyApp.getAppContext());
        } else {
            Intent intent = new Intent(context, FunctionResultCpuCoolActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Same decision as startCpuCoolFunction, but it logs no loading event and has no activity
     * transition to suppress.
     */
    public static void startCpuCoolFunctionSilently(int from) {
        setEntrySource(from);

        Context context = MyApp.getAppContext();

        if (System.currentTimeMillis() - PrefsUtil.getLong(context, "LAST_TIME_CPU_COOL_FUNCTION", 0L) > 300 * 1000) {
            CpuCoolLauncher.launch(MyApp.getAppContext());
        } else {
            Intent intent = new Intent(context, FunctionResultCpuCoolActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Logs the event, then records the source in the cpu slot before the phone-boost launcher
     * runs.
     */
    public static void showPhoneBoostLoading(int from) {
        EventReporter.logEvent("PhoneBoostLoadingShowCount", null, null);
        setCpuSource(from);

        PhoneBoostLauncher.launch(MyApp.getAppContext());
    }

    /**
     * Logs the event, then records the source in the security slot before the scan starts.
     */
    public static void showSecurityLoading(int from) {
        EventReporter.logEvent("SecurityLoadingShowCount", null, null);

        setSecuritySource(from);

        SecuritySetup.startScan(MyApp.getAppContext());
    }

    /**
     * Attaches the analytics label for the source code as the "label" extra; unknown codes produce
     * an empty label.
     */
    public static void putLabelExtra(Intent intent, int from) {
        intent.putExtra("label", labelForSource(from));
    }

}
