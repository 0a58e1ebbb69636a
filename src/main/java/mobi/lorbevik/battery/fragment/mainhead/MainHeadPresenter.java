/*
 * Drives the home header: each battery reading updates the ring and the time left, and the first
 * reading, or the next one after reset(), runs the power check. The check walks
 * ChargeRecordLoader's records in one pass on the calling thread and keeps those that
 * InstalledAppLoader neither ignores nor protects. It reports a progress step for each record it
 * keeps, then sets the app-wide state, passes the list to the view and shows the result title.
 */
package mobi.lorbevik.battery.fragment.mainhead;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.util.ChargeRecordLoader;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.InstalledAppLoader;

/**
 * The home header's logic: shows the battery level and the time left, and runs the power-problem
 * check, which looks for running apps that use power (user apps, neither this one nor on the
 * whitelist). None found means healthy (state 3); any found is a problem (state 1).
 */
public class MainHeadPresenter {

    private static final String TAG = "MainHeadPresenter";

    private final Context context;
    private final MainHeadView view;
    private int source;
    private BatteryInfo batteryInfo;
    /** The apps the last check found; null until a check has run. */
    private List<ChargeRecord> runApps;

    public MainHeadPresenter(Context context, MainHeadView view) {
        this.context = context;
        this.view = view;
    }

    /** Where the header is shown (2 = the home page); tags the log lines. */
    public void setSource(int source) {
        this.source = source;
    }

    /** A new battery reading: the ring and the time left follow it; the first one starts the check. */
    public void updateBatteryInfo(BatteryInfo info) {
        // With no earlier reading, the view animates this first one.
        boolean first = batteryInfo == null;
        batteryInfo = info;
        view.setBatteryInfo(info, first);
        if (info != null) {
            // Index 0 is passed on as the hours and index 1 as the minutes.
            List<Integer> time = info.getRemainingTimes();
            view.setAvailable(time.get(0), time.get(1), first, info);
        }
        // runApps is null only before the first check and after reset(), so later readings don't
        // run the check again.
        if (runApps == null) {
            startCheck(first);
        }
    }

    /** Healthy until a check finds a running app that uses power. */
    public boolean isHealthy() {
        return runApps == null || runApps.isEmpty();
    }

    /** Forgets the last check, as after an optimization. */
    public void reset() {
        runApps = null;
    }

    public void startCheck(boolean anim) {
        DebugLog.logDebug(TAG, "startCheck source=" + source);
        view.setCheckTitle(context.getString(R.string.head_checking), true, anim);
        List<ChargeRecord> found = new ArrayList<>();
        List<ChargeRecord> records = ChargeRecordLoader.getInstance().loadRecords();
        for (int i = 0; i < records.size(); i++) {
            String pkg = records.get(i).getPackageName();
            if (!InstalledAppLoader.isIgnored(pkg) && !InstalledAppLoader.isProtected(context, pkg)) {
                found.add(records.get(i));
                // Progress counts every record seen so far: the 3rd of 4 gives 100 * 3 / 4 = 75.
                // Skipped records send no step, and the integer division rounds down.
                view.setCheckDetail(pkg, 100 * (i + 1) / records.size(), 0, true);
            }
        }
        runApps = found;
        MyApp.setState(isHealthy() ? 3 : 1);
        view.setRunAppModels(found);
        // The problem title takes the number of apps found.
        view.setCheckTitle(isHealthy() ? context.getString(R.string.head_healthy)
                : context.getString(R.string.head_problem, found.size()), false, anim);
    }
}
