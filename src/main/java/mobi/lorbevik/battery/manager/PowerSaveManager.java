/*
 * Builds a list of apps to stop, stops them one after another while a full-screen progress overlay
 * is shown, and reports a remaining-time estimate when the list is finished. One global instance
 * exists between start and stop, and its list is built once, at construction, from the charge
 * records minus ignored, protected and excluded packages. runSuperSave checks the force-stop
 * service, takes a wake lock, adds the overlay and opens the details screen of the first app. Each
 * KillEvent on the EventBus closes that screen and opens the next app while running is true;
 * otherwise it removes the overlay and schedules the wake-lock release. PowerConsumingAppCount
 * events, from killNextApp and the progress animator, refresh the overlay's counter.
 */
package mobi.lorbevik.battery.manager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.BaseActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.service.AppKillService;
import mobi.lorbevik.battery.util.ChargeRecordLoader;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.ForceStopHelper;
import mobi.lorbevik.battery.util.InstalledAppLoader;
import mobi.lorbevik.battery.util.PackageUtil;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.widget.SuperSaveProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stops power-consuming apps one after another while showing a progress overlay.
 */
public class PowerSaveManager {
    /**
     * Non-null only between start and stop; getInstance returns null outside that window.
     */
    public static PowerSaveManager instance;
    public static String TAG = "SuperPowerSaveManager";

    /**
     * Starts at -1 so the animator's first value, 1, always counts as a change; it is not reset
     * between runs.
     */
    private int lastProgress = -1;
    /**
     * Captured in runSuperSave before the first app is removed, so it is the denominator of the
     * "n/total" text for the whole run.
     */
    private int totalCount = 0;

    // Execution state tracking
    private boolean running = false;

    // Packages that are never stopped, loaded lazily
    private String excludedPackages;

    /**
     * Bound to the main looper, so the delayed slide-in tip is built on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each acquireWakeLock; the scheduled release reads this field when it fires, not
     * when it was scheduled.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    private SuperSaveProgressView progressView;
    private BaseActivity activity;
    /**
     * Consumed from the front by killNextApp, so its size is always the number of apps still
     * waiting.
     */
    private List<ChargeRecord> powerConsumingApps = new ArrayList<>();
    /**
     * addCallback keeps this free of duplicates; stop clears it.
     */
    private List<RemainingTimeListener> callbacks = new ArrayList<>();

    /**
     * Prevent direct instantiation;
     */
    private PowerSaveManager(BaseActivity activity, int startTarget) {
        // Must be set before the list is built, because both filtering steps pass activity to
        // isProtected.
        this.activity = activity;
        // findPowerConsumingApps already drops ignored and protected packages; filterApps checks
        // them again and also removes the excluded packages.
        powerConsumingApps = filterApps(findPowerConsumingApps());
        // Only -1, 0 and 1 are copied to AppKillService.startTarget; any other value leaves its
        // current setting unchanged.
        switch (startTarget) {
            case -1:
                AppKillService.startTarget = -1;
                break;
            case 0:
                AppKillService.startTarget = 0;
                break;
            case 1:
                AppKillService.startTarget = 1;
                break;
            default:
                break;
        }
    }

    /**
     * A second call while an instance exists does nothing, so the first activity and its app list
     * are kept. Registering with the EventBus is what lets the two event handlers below receive
     * events.
     */
    public static void start(BaseActivity act, int startTarget) {
        if (instance == null) {
            instance = new PowerSaveManager(act, startTarget);
            EventBus.getDefault().register(instance);
        }
    }

    /**
     * Only the bus registration, the listeners and the activity reference are dropped; the
     * overlay, the running flag and the wake lock are left as they are.
     */
    public static void stop() {
        if (instance != null) {
            EventBus.getDefault().unregister(instance);
            instance.callbacks.clear();
            instance.activity = null;
            instance = null;
        }
    }

    public static PowerSaveManager getInstance() {
        return instance;
    }

    public void addCallback(RemainingTimeListener callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(RemainingTimeListener callback) {
        callbacks.remove(callback);
    }

    /**
     * Cooled down means never run (stored 0) or more than 2 * 60 * 1000 = 120000 ms since the last
     * full run. For example, a run 90 s ago gives false even when apps remain.
     */
    public boolean shouldRun() {
        boolean cooledDown = getLastExecutionTime(activity) == 0 || System.currentTimeMillis() - getLastExecutionTime(activity) > 2 * 60 * 1000;
        boolean hasApps = powerConsumingApps.size() > 0;

        return (cooledDown && hasApps);
    }

    /**
     * Records the last execution time;
     */
    public void recordExecutionTime(Context context) {
        // Same key as getLastExecutionTime; it is written only when a run empties the list.
        PrefsUtil.putLong(context, "power_supersave_executed_lasttime", System.currentTimeMillis());
    }

    public long getLastExecutionTime(Context context) {
        return PrefsUtil.getLong(context, "power_supersave_executed_lasttime", 0L);
    }

    /**
     * If the service is disabled, the dialog is shown and nothing else happens. Otherwise the
     * order matters: totalCount is read before killNextApp removes the first app, and the animator
     * that follows posts the already-reduced count. The progress view is created once and reused
     * on later runs.
     */
    public void runSuperSave() {
        if (!checkServiceEnabled()) return;

        // Acquire wake lock;
        acquireWakeLock();

        if (progressView == null) {
            progressView = new SuperSaveProgressView(activity, new SuperSaveProgressView.OnCloseListener() {
                @Override
                public void onClose() {
                    stopSaving();
                }
            });
        }
        ForceStopHelper.setRunning(true);
        addOverlay(progressView);

        totalCount = powerConsumingApps.size();
        killNextApp();
        animateProgress(powerConsumingApps.size(), 2500);
        running = true;
    }

    public void stopSaving() {
        // Clearing the flag makes the next KillEvent finish the run instead of opening another
        // app.
        running = false;
        if (progressView != null && progressView.getParent() != null) {
            removeOverlay();
        }
        ForceStopHelper.setRunning(false);
    }

    // Show progress View;
    private void addOverlay(SuperSaveProgressView progressView) {
        if (progressView.getParent() == null) {
            WindowManager mWindowManager = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            final LayoutParams mWindowLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_FULLSCREEN
                            | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // The window stays in portrait and, being not focusable, does not take key input.
            mWindowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            try {
                mWindowManager.addView(progressView, mWindowLayoutParams);
                progressView.startProgress();
            } catch (Exception e) {
            }
        }
    }

    // Remove progress View;
    private void removeOverlay() {
        WindowManager mWindowManager = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        if (progressView != null && progressView.getParent() != null)
            mWindowManager.removeView(progressView);
        scheduleWakeLockRelease(6000);
    }

    /**
     * Adds an inflated layout as a toast-type window, slides translationY from the layout's height
     * to 0 over 2000 ms and removes the window when the animation ends. Only a SecurityException
     * from addView is caught.
     */
    private void showSlideInTip() {
        final WindowManager windowManager = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        final LayoutParams wmParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_TOAST,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.ft, null, false);

        try {
            windowManager.addView(layout, wmParams);

            ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationY", layout.getHeight(), 0);
            animator.setDuration(2000).start();

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The parent check prevents removing a window that has already been detached.
                    if (windowManager != null && layout != null && layout.getParent() != null) {
                        windowManager.removeView(layout);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * If a new lock is acquired before the delay ends, the task releases that newer lock, because
     * it reads the field only when it runs.
     */
    private void scheduleWakeLockRelease(long delay) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        };
        // The release runs on a background thread after the delay; the thread ends after it.
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.schedule(task, delay, TimeUnit.MILLISECONDS);
        service.shutdown();
    }

    /**
     * The PowerManager is fetched once and cached. A new lock is created on every call and held
     * with no timeout until released; because it is not reference-counted, a single release frees
     * it.
     */
    private void acquireWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        }

        // Use a wake lock
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakelock");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    /**
     * Verify the force-stop service is enabled.
     */
    private boolean checkServiceEnabled() {
        boolean result = false;
        if (!ForceStopHelper.isServiceEnabled(activity)) {
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setIcon(R.mipmap.b_)
                    .setTitle(R.string.o6)
                    .setMessage(R.string.ay)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            EventReporter.logEvent("ResultSuperSaveClick", null, null);
                            ForceStopHelper.openServiceSettings(activity, 1);
                            ForceStopHelper.setPendingEnable(true);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The tip is skipped if the activity has finished during the
                                    // 1000 ms delay.
                                    if (activity != null && !activity.isFinishing()) {
                                        showSlideInTip();
                                    }
                                }
                            }, 1000);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Dialog buttons exist only once the dialog is shown, so the colors are
                    // applied in onShow.
                    Button b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button btn_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn_ok.setTextColor(activity.getResources().getColor(R.color.o));
                    b.setTextColor(activity.getResources().getColor(R.color.n));
                }
            });
            if (activity != null && !activity.isFinishing() && activity.getLifecycleState() != BaseActivity.STATE_DESTROYED) {
                dialog.show();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Animates the progress counter;
     */
    private void animateProgress(int times, long duration) {
        ValueAnimator mValueAnimator = ValueAnimator.ofInt(1, times);
        mValueAnimator.setDuration(duration);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                if (progress != lastProgress && powerConsumingApps.size() != 0) {
                    lastProgress = progress;
                    EventBus.getDefault().post(new BatteryEvents.PowerConsumingAppCount(powerConsumingApps.size()));
                }
            }
        });
        mValueAnimator.start();
    }

    /**
     * Removes and opens the first app's details screen; the stop itself happens elsewhere, and the
     * KillEvent that follows drives the next call. With three apps, the first call leaves a size
     * of 2 and posts 2.
     */
    public void killNextApp() {
        if (powerConsumingApps.size() != 0) {
            ChargeRecord item = powerConsumingApps.get(0);
            powerConsumingApps.remove(0);
            EventBus.getDefault().post(new BatteryEvents.PowerConsumingAppCount(powerConsumingApps.size()));

            String packageName = item.getPackageName();
            ForceStopHelper.openAppDetails(activity, packageName);
        }
    }


    /**
     * The power-saving logic;
     */
    public List<ChargeRecord> findPowerConsumingApps() {
        List<ChargeRecord> result = new ArrayList<>();

        for (ChargeRecord item : ChargeRecordLoader.getInstance().loadRecords()) {
            DebugLog.logInfo(TAG, "item " + item.getPackageName());
            if (!InstalledAppLoader.isIgnored(item.getPackageName())
                    && !InstalledAppLoader.isProtected(activity, item.getPackageName())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Delivered on the main thread. The text counts down: with totalCount 3, count 2 shows "3/3",
     * count 1 shows "2/3" and count 0 shows "1/3".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BatteryEvents.PowerConsumingAppCount event) {
        DebugLog.logInfo(TAG, "收到 onEventMainThread PowerConsumingAppCount ");
        if (progressView != null && progressView.getParent() != null) {
            progressView.setTextViewSchedule((event.count + 1) + "/" + totalCount);
        }
    }

    /**
     * Without a thread mode, this runs on the posting thread. finishActivity(1024) closes the
     * activity this activity started with request code 1024, and overridePendingTransition(0, 0)
     * removes the transition animation.
     */
    @Subscribe
    public void onEventMainThread(BatteryEvents.KillEvent event) {
        DebugLog.logInfo(TAG, "收到 onEventMainThread AppKillEvent ");
        activity.finishActivity(1024);
        activity.overridePendingTransition(0, 0);

        if (running && powerConsumingApps.size() > 0) {
            // Kill the next app;
            killNextApp();
        } else {
            running = false;

            removeOverlay();

            // The estimate is 30% of the battery's remaining time; for example, 200 becomes 60 and
            // listeners receive (1, 0).
            int totalRemainingTime = (int)(MyApp.getBatteryInfo().getRemainingTime() * 0.3);
            // The run time is recorded and listeners are notified only when every app was handled,
            // not when the run was stopped early.
            if (powerConsumingApps.size() == 0) {
                // Record the last execution time;
                recordExecutionTime(activity);
                for (RemainingTimeListener callback : callbacks) {
                    callback.onRemainingTime(totalRemainingTime / 60, totalRemainingTime % 60);
                }
            }

            ForceStopHelper.setRunning(false);
        }
    }

    /**
     * Power-saving callback;
     */
    public interface RemainingTimeListener {
        void onRemainingTime(int hours, int minutes);
    }

    /**
     * An app is kept only if all three checks pass. For example, with excluded "com.a,com.b,", the
     * package com.b matches ",com.a,com.b," and is dropped, while com.bb is kept.
     */
    private List<ChargeRecord> filterApps(List<ChargeRecord> powerApps) {
        List<ChargeRecord> finalList = new ArrayList<>();
        // The excluded list is loaded once per instance. It is one comma-terminated string, checked
        // for the whole ",pkg," entry.
        if (TextUtils.isEmpty(excludedPackages)) {
            excludedPackages = PackageUtil.getExcludedPackages();
        }
        for (ChargeRecord a : powerApps) {
            if (!("," + excludedPackages).contains("," + a.getPackageName() + ",")
                    && !InstalledAppLoader.isIgnored(a.getPackageName())
                    && !InstalledAppLoader.isProtected(activity, a.getPackageName())) {
                finalList.add(a);
            }
        }
        return finalList;
    }
}
