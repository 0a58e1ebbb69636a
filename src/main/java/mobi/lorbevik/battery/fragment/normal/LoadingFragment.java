/*
 * Runs the optimization's scan step: it counts the power-using apps once when the view is made,
 * then plays a two-second progress from 0 to 100, and at its end passes that count and the
 * battery's extra time to the callback. The callback and the battery info come from newInstance.
 * Tearing down the view cancels the run without calling back.
 */
package mobi.lorbevik.battery.fragment.normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.manager.PowerSaveManager;

/**
 * The first step of the one-tap optimization: scans for the running apps that use power, then
 * hands on the number found and the minutes an optimization adds.
 */
public class LoadingFragment extends BaseFragment {

    private static final int SCAN_MS = 2000;

    private LoadingCallback callback;
    private BatteryInfo batteryInfo;
    private ValueAnimator animator;

    public interface LoadingCallback {
        void onLoadingFinished(int appCount, int extraMinutes);
    }

    public static LoadingFragment newInstance(LoadingCallback callback, BatteryInfo batteryInfo) {
        LoadingFragment fragment = new LoadingFragment();
        fragment.callback = callback;
        fragment.batteryInfo = batteryInfo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_power_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.power_loading_progress);
        final TextView text = (TextView) view.findViewById(R.id.power_loading_text);
        // Counted before the animation starts, so the number handed on is the one taken at the
        // start of the scan display, whatever changes during it.
        final int count = powerApps().size();
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(SCAN_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                progress.setProgress(value);
                // The current percent is filled into the scanning string.
                text.setText(getString(R.string.power_loading_scanning, value));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // isAdded() keeps a detached fragment from calling back.
                if (callback != null && isAdded()) {
                    // Without battery info, 0 extra minutes are passed on.
                    callback.onLoadingFinished(count, batteryInfo == null ? 0 : batteryInfo.getExtraTime());
                }
            }
        });
        animator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animator != null) {
            // The listeners are removed first, because cancel() also ends the animator, which
            // would otherwise run onAnimationEnd and call back.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /** The optimization's queue, as the screen's power-save manager found it. */
    static List<ChargeRecord> powerApps() {
        // Package-private so that PowerFragment reads the same source; with no manager instance it
        // returns an empty list rather than null.
        PowerSaveManager manager = PowerSaveManager.getInstance();
        return manager != null ? manager.findPowerConsumingApps()
                : new java.util.ArrayList<ChargeRecord>();
    }
}
