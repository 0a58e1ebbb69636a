/*
 * Works as a two-step clicker driven by accessibility events, active only while ForceStopHelper
 * reports a run in progress. It first finds and clicks a stop button and remembers that in
 * stopPressed. On a later event it clicks the dialog's positive button and posts KillEvent. A
 * disabled button means there is nothing to stop, so KillEvent is posted at once. On connecting,
 * the service reopens the screen chosen by startTarget if ForceStopHelper's pending flag is set.
 */
package mobi.lorbevik.battery.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.util.ForceStopHelper;

/**
 * Presses Force stop (and OK in its confirmation) on the app details page that the super power
 * save opened, then posts a KillEvent so that the next app is taken. Once the user has turned the
 * service on from the save's prompt, it brings back the screen that asked (startTarget).
 */
public class AppKillService extends AccessibilityService {
    /** -1 none, 0 PowerOptimizationActivity, 1 NotiAggregateResultActivity. */
    public static int startTarget = -1;

    private static final String[] FORCE_STOP_IDS = {
            "com.android.settings:id/force_stop_button", "com.android.settings:id/right_button"};
    /**
     * True from a performed stop click until the OK click. Events that show no OK button leave it
     * set.
     */
    private boolean stopPressed;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (ForceStopHelper.isPendingEnable() && startTarget >= 0) {
            // Cleared first, so a later reconnect does not launch the screen again; startTarget
            // itself is left unchanged.
            ForceStopHelper.setPendingEnable(false);
            String target = startTarget == 0 ? "PowerOptimizationActivity" : "NotiAggregateResultActivity";
            Intent intent = new Intent().setClassName(this, "mobi.lorbevik.battery.activity." + target)
                    .putExtra("from", "appkillservice")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (!ForceStopHelper.isRunning() || root == null) {
            return;
        }
        if (stopPressed) {
            AccessibilityNodeInfo ok = first(root.findAccessibilityNodeInfosByViewId("android:id/button1"));
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                stopPressed = false;
                EventBus.getDefault().post(new BatteryEvents.KillEvent());
            }
            return;
        }
        AccessibilityNodeInfo stop = null;
        for (String id : FORCE_STOP_IDS) {
            // Keeps the first id that matches, in array order.
            stop = stop != null ? stop : first(root.findAccessibilityNodeInfosByViewId(id));
        }
        if (stop == null) {
            // Falls back to matching the button's English text when neither id is found.
            stop = first(root.findAccessibilityNodeInfosByText("Force stop"));
        }
        if (stop == null) {
            return;
        }
        if (stop.isEnabled()) {
            // Becomes true only if the click was actually performed; otherwise the next event
            // tries again.
            stopPressed = stop.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        } else {
            // already stopped: nothing to press
            EventBus.getDefault().post(new BatteryEvents.KillEvent());
        }
    }

    private static AccessibilityNodeInfo first(List<AccessibilityNodeInfo> nodes) {
        return nodes == null || nodes.isEmpty() ? null : nodes.get(0);
    }

    @Override
    public void onInterrupt() {
    }
}
