/*
 * Runs the optimization's stop step: it shows the time left at once, fetches the power-using apps
 * again, and over two seconds stops their processes in list order while the text counts down the
 * apps left. When the run ends it calls the callback; destroying the view cancels the run without
 * calling back.
 */
package mobi.lorbevik.battery.fragment.normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendalia.junkclean.process.ProcessKiller;

import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.fragment.mainhead.TimeIncreaseView;

/**
 * The second step of the one-tap optimization: ends the background processes of the running apps
 * that use power, one after another, beside the time left, then calls back.
 */
public class PowerFragment extends BaseFragment {

    private static final int OPTIMIZE_MS = 2000;

    private int hours;
    private int minutes;
    private PowerFragmentCallback callback;
    private ValueAnimator animator;

    public interface PowerFragmentCallback {
        void onFinished();
    }

    public static PowerFragment newInstance(int hours, int minutes, PowerFragmentCallback callback) {
        PowerFragment fragment = new PowerFragment();
        fragment.hours = hours;
        fragment.minutes = minutes;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_power_optimize, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TimeIncreaseView) view.findViewById(R.id.power_optimize_time)).setTime(hours, minutes, 0);
        final TextView text = (TextView) view.findViewById(R.id.power_optimize_text);
        final List<ChargeRecord> apps = LoadingFragment.powerApps();
        text.setText(getString(R.string.power_optimize_apps, apps.size()));
        // Runs from 0 to the list size; an empty list still ends and calls back.
        animator = ValueAnimator.ofInt(0, apps.size());
        animator.setDuration(OPTIMIZE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The number of apps stopped so far; it persists across frames so that each app is
            // stopped only once.
            private int stopped;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int target = (int) animation.getAnimatedValue();
                // Catches up to the animated value, since frames can skip values: with 5 apps, a
                // jump from 0 to 2 stops indices 0 and 1 in one frame. The last value equals the
                // size, so a full run stops every app.
                for (; stopped < target; stopped++) {
                    ProcessKiller.killProcess(apps.get(stopped).getPackageName());
                }
                text.setText(getString(R.string.power_optimize_apps, apps.size() - stopped));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // isAdded() keeps a detached fragment from calling back.
                if (callback != null && isAdded()) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animator != null) {
            // The listeners are removed first, because cancel() also fires onAnimationEnd and
            // would call back; apps not reached by then stay running.
            animator.removeAllListeners();
            animator.cancel();
        }
    }
}
