/*
 * Shows the phone's charge level as a wave gauge, a status line with an estimated time to full,
 * and a three-stage progress bar whose last third is a ten-step countdown that starts at 100
 * percent. Local broadcasts received by chargeReceiver post delayed messages to uiHandler, whose
 * refresh runs updateAnimator (which drives updateProgressBar), then updateWaterLevel, then
 * updateChargeStatus. The countdown state is kept in preferences under "trickle_status" (0, 1, 2
 * or 3) and "trickle_time" (minutes left), so the progress bar, the status text and the Timer task
 * share it and it outlives the fragment. The receiver is registered only between onStart and
 * onStop, and the root view is inflated once and reused.
 */
package mobi.lorbevik.battery.fragment.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.fc.sdk.ui.PbChargingActivity;

import java.util.Timer;
import java.util.TimerTask;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.ChargeRecordActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.manager.WaveAnimationController;
import mobi.lorbevik.battery.util.CalendarUtil;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.view.WaveView;

public class ChargeFragment extends BaseFragment implements View.OnClickListener{

    private final String logTag = "ChargeFragment";

    private View rootView;

    //1.2电量显示
    private TextView levelText;
    private TextView statusText;
    private TextView descText;
    //2.此次预计充电时间
    private LinearLayout trickleLayout;
    private TextView hourText;
    private TextView minuteText;
    //3.进度条
    private ImageView progressImage;
    private ImageView nodeImage;
    private View progressBar;
    //4.描述
    private TextView tvDescOne;
    private TextView tvDescTwo;
    private TextView tvDescThree;
    private TextView tvDescFour;
    private TextView tvDescFive;
    private TextView tvDescSix;
    private ViewAnimator viewAnimator;
    private TextView dayText;
    private LinearLayout hourLayout;
    private LinearLayout minuteLayout;
    //8.水球水位
    private WaveAnimationController waveController;
    private View waveContainer;
    private IntentFilter receiverFilter;
    /**
     * Bundle key that carries the real-time flag from sendRefreshMessage to the handler.
     */
    private final String realTimeKey = "isUseRealTime";
    /**
     * Null whenever no countdown is running; updateProgressBar starts a new Timer only while this
     * is null, and cancelTimers sets it back to null.
     */
    private Timer trickleTimer = null;
    private TimerTask trickleTask;
    /**
     * Cached measured size of the wave container in pixels; both stay 0 until updateWaveSize
     * measures a non-zero size.
     */
    private int waveWidth = 0;
    private int waveHeight = 0;
    /**
     * Smallest charge-time estimate shown so far, in seconds; Double.MAX_VALUE means none yet, so
     * the next estimate is always taken. It is reset on tab entry, power disconnect, activity
     * resume and view creation.
     */
    private double lastEstimate = Double.MAX_VALUE;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * fragment, and every view update below runs there.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the full refresh posted by sendRefreshMessage; message 2 only reports
            // an analytics event a second after the tab is entered.
            switch (msg.what) {
                case 1:
                    boolean isUseRealTime = msg.getData().getBoolean(realTimeKey);
                    BatteryInfo batteryInfo = MyApp.getBatteryInfo();
                    // Order matters: updateAnimator calls updateProgressBar, which may set
                    // "trickle_status" to 0 or 1 and seed "trickle_time" with 10, and
                    // updateChargeStatus then reads those values. On a first visit at 100 percent
                    // the status becomes 1 before the text is drawn, so the text shows the
                    // 10-minute countdown.
                    updateAnimator(batteryInfo);
                    updateWaterLevel(batteryInfo);
                    updateChargeStatus(batteryInfo, isUseRealTime);
                    break;
                case 2:
                    batteryInfo = MyApp.getBatteryInfo();
                    // Reports "cha" while charging or full and "nor" while not charging or
                    // discharging; any other status sends nothing.
                    if(batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING ||
                            batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_FULL) {
                        EventReporter.logEvent("SmartChargeShowCount", "cha", null);
                    }else if(batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_NOT_CHARGING ||
                            batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                        EventReporter.logEvent("SmartChargeShowCount", "nor", null);
                    }
                    break;
            }
        }

    };

    /**
     * Ends any countdown and marks "trickle_status" as 3. A later refresh while charging at 100
     * percent restarts the timer from the saved "trickle_time", because updateProgressBar reseeds
     * 10 only when the status is 0.
     */
    private void onPowerDisconnected() {

        cancelTimers();
        PrefsUtil.putInt(MyApp.getAppContext(), "trickle_status", 3);
        requestRefresh();
    }

    /**
     * Cancelling and purging terminates the Timer and drops its queued tasks; nulling the field
     * lets updateProgressBar start a fresh one. The task is cancelled but kept until it is
     * replaced.
     */
    private void cancelTimers() {
        if (trickleTimer != null) {
            trickleTimer.cancel();
            trickleTimer.purge();
            trickleTimer = null;
        }
        if (trickleTask != null) {
            trickleTask.cancel();
        }
    }

    /**
     * Refresh without the real-time flag, used for tab entry, power connect, power disconnect and
     * activity resume.
     */
    private void requestRefresh() {
        DebugLog.logDebug(logTag, "onChargeTabIn");
        sendRefreshMessage(false);
    }

    /**
     * Each call queues its own message, so several broadcasts within 700 ms lead to several
     * refreshes, each running 700 ms after its broadcast on the handler's thread.
     */
    private synchronized void sendRefreshMessage(boolean isUseRealTime) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putBoolean(realTimeKey, isUseRealTime);
        message.setData(bundle);
        message.what = 1;
        uiHandler.sendMessageDelayed(message, 700);
    }

    /**
     * Writes the value returned by CalendarUtil.getTodayDay into dayText; it is called only once,
     * from initData.
     */
    private void updateDayText() {
        CalendarUtil calendarUtil = new CalendarUtil(getContext());
        dayText.setText(String.valueOf(calendarUtil
                .getTodayDay()));
    }

    /**
     * Refresh flagged as real-time, sent when the broadcast for a rising charge level arrives.
     */
    private void requestRealTimeRefresh() {
        DebugLog.logDebug(logTag, "updateChargingProgressView");
        sendRefreshMessage(true);
    }

    /**
     * Actions are compared ignoring case. Tab entry always resets lastEstimate but refreshes only
     * when the "charge_tab_in" extra is true.
     */
    BroadcastReceiver chargeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("charge_fragment_progress_view_update")) {
                DebugLog.logDebug(logTag, "onChargeTabIn CHARGE_FRAGMENT_TAB_SELECTED 回掉");
                lastEstimate = Double.MAX_VALUE;
                if(intent.getBooleanExtra("charge_tab_in", false)) {
                    // The analytics message fires one second after tab entry, and the wave is
                    // resized before the refresh is queued.
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                    updateWaveSize(true);
                    requestRefresh();
                }
            }

            if (action.equalsIgnoreCase("charge_fragment_all_progress_update")) {
                DebugLog.logDebug(logTag, "updateChargingProgressView 充电电量增加，回掉");
                requestRealTimeRefresh();
            }

            if (action.equalsIgnoreCase("charge_fragment_power_connected")) {
                DebugLog.logDebug(logTag, "powerConnected CHARGE_FRAGMENT_POWER_CONNECTED 回掉");
                DebugLog.logDebug(logTag, "powerConnected");
                requestRefresh();
            }

            if (action.equalsIgnoreCase("charge_fragment_power_disconnected")) {
                DebugLog.logDebug(logTag, "powerDisconnected CHARGE_FRAGMENT_POWER_DISCONNECTED 回掉");
                lastEstimate = Double.MAX_VALUE;
                onPowerDisconnected();
            }

            if (action.equalsIgnoreCase("charge_fragment_activity_onresume")) {
                DebugLog.logDebug(logTag, "CHARGE_FRAGMENT_ACTIVITY_ONRESUME 回掉");
                lastEstimate = Double.MAX_VALUE;
                requestRefresh();
            }
        }
    };

    /**
     * Fills the status line and the time text. At 100 percent, "trickle_status" 0, 1 or 2 picks
     * the text, and every other case while charging or full shows an estimate. Statuses other than
     * charging, full, not charging and discharging leave the views unchanged.
     */
    private void updateChargeStatus(BatteryInfo batteryInfo, boolean isUseRealTime) {
        int vStatus = batteryInfo.getStatus();
        int vPlugged = batteryInfo.getPlugged();
        int vProgress = batteryInfo.getPercent();
        if ((vStatus == BatteryManager.BATTERY_STATUS_CHARGING) || (vStatus == BatteryManager.BATTERY_STATUS_FULL)) {
            statusText.setVisibility(View.VISIBLE);
            DebugLog.logDebug(logTag, "更新充电" + vProgress + "TRICKLE_STATUS "+ PrefsUtil.getInt(MyApp.getAppContext(), "trickle_status", 0));
            // With status 1 or 0 this shows the minute count stored in "trickle_time" (10 if
            // unset) and hides the hour part; with status 2 the countdown is over and the time row
            // is hidden.
            if (vProgress == 100 && PrefsUtil.getInt(MyApp.getAppContext(),
                    "trickle_status", 0) == 1) {
                DebugLog.logDebug(logTag, "vProgress 100 TRICKLING");
                descText.setText(MyApp.getAppContext().getString(R.string.qw));
                hourLayout.setVisibility(View.GONE);
                trickleLayout.setVisibility(View.VISIBLE);
                minuteText.setText(String.valueOf(PrefsUtil.getInt(MyApp
                        .getAppContext(), "trickle_time", 10)));
            } else if (vProgress == 100 && PrefsUtil.getInt(MyApp.getAppContext(),
                    "trickle_status", 0) == 2) {
                DebugLog.logDebug(logTag, "vProgress 100 TRICKLE_OK");
                statusText.setText(MyApp.getAppContext().getString(R.string.ov));
                descText.setText(MyApp.getAppContext().getString(R.string.qv));
                trickleLayout.setVisibility(View.INVISIBLE);
            } else if (vProgress == 100 && PrefsUtil.getInt(MyApp.getAppContext(),
                        "trickle_status", 0) == 0) {
                DebugLog.logDebug(logTag, "vProgress 100 TRICKLE_BEFORE");
                descText.setText(MyApp.getAppContext().getString(R.string.qw));
                hourLayout.setVisibility(View.GONE);
                trickleLayout.setVisibility(View.VISIBLE);
                minuteText.setText(String.valueOf(PrefsUtil.getInt(MyApp
                        .getAppContext(), "trickle_time", 10)));
            } else {
                DebugLog.logDebug(logTag, "vProgress  TRICKLE else");
                descText.setText(MyApp.getAppContext().getString(
                        R.string.ae));
                statusText
                        .setText(MyApp.getAppContext().getString(R.string.de));
                trickleLayout.setVisibility(View.VISIBLE);
                double vTotalSeconds;
                switch (vPlugged) {

                    case BatteryManager.BATTERY_PLUGGED_AC:
                        // Takes a full charge as 2 hours on AC and 4 hours for any other plugged
                        // value.
                        vTotalSeconds = 2 * 60 * 60;
                        break;
                    default:
                        vTotalSeconds = 4 * 60 * 60;
                        break;
                }

                // Fraction still to charge: level 60 of scale 100 gives 0.4, so AC gives 7200 ×
                // 0.4 = 2880 s and other sources give 14400 × 0.4 = 5760 s. At full level the
                // fraction is 0, as with status 3 at 100 percent.
                double vRemainingP = 1 - (batteryInfo.getLevel() * 1.0)
                        / batteryInfo.getScale();
                double vEstimate = vTotalSeconds * vRemainingP;

                //大于最小值才使用
                if (lastEstimate > 120) {
                    // 更小，替换
                    if (lastEstimate > vEstimate) {
                        lastEstimate = Math.abs(vEstimate);
                    } else {
                        vEstimate = lastEstimate;
                    }
                } else {
                    lastEstimate = Math.abs(vEstimate);
                }
                // 显示时分
                vEstimate = Math.abs(vEstimate);

                // 2880 s gives 0 hours and 48 minutes, and 5760 s gives 1 hour and 36 minutes (96
                // % 60). An estimate under 60 seconds gives 0 and 0, which hides both rows.
                int vHour = (int) (vEstimate / 60 / 60);
                int vMinute = (int) (vEstimate / 60 % 60);

                if (vHour == 0) {
                    hourLayout.setVisibility(View.GONE);
                } else if (hourText != null) {
                    hourLayout.setVisibility(View.VISIBLE);
                    hourText.setText(String.valueOf(vHour));
                }
                if (vMinute == 0) {
                    minuteLayout.setVisibility(View.GONE);
                } else {
                    minuteLayout.setVisibility(View.VISIBLE);
                    minuteText.setText(String.valueOf(vMinute));
                }

            }

        } else if ((vStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                || (vStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)) {
            // 不在充电，默认状态
            {
                statusText.setVisibility(View.INVISIBLE);
                trickleLayout.setVisibility(View.INVISIBLE);
                // The not-charging text has three bands: below 20, 20 to 49, and 50 or more.
                if (vProgress < 20) {
                    descText.setText(MyApp.getAppContext().getText(R.string.dg));
                } else if (vProgress <= 49) {
                    descText.setText(MyApp.getAppContext().getText(R.string.dh));
                } else {
                    descText.setText(MyApp.getAppContext().getText(R.string.df));
                }
            }
        }
    }

    /**
     * Creates the fragment with no arguments.
     */
    public static ChargeFragment newInstance() {
        ChargeFragment fragment = new ChargeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once per fragment instance. Later calls return the same view, which
        // onDestroyView has detached from its old parent so it can be attached again.
        if (null == rootView) {
            rootView = inflater.inflate(
                    R.layout.df, container, false);
            initIntentFilter();
            bindViews(rootView);
            initData();
        }

        return rootView;
    }

    /**
     * Fills the day and the wave from the current battery info at creation, before any broadcast
     * arrives.
     */
    private void initData() {
        updateDayText();
        updateWaterLevel(MyApp.getBatteryInfo());
    }

    /**
     * These five actions are the ones chargeReceiver handles. The filter is registered with
     * LocalBroadcastManager in onStart, so only in-app broadcasts reach it.
     */
    private void initIntentFilter() {
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("charge_fragment_all_progress_update");
        receiverFilter.addAction("charge_fragment_progress_view_update");
        receiverFilter.addAction("charge_fragment_power_connected");
        receiverFilter.addAction("charge_fragment_power_disconnected");
        receiverFilter.addAction("charge_fragment_activity_onresume");
        lastEstimate = Double.MAX_VALUE;
    }

    /**
     * Looks up every view once. The record panel, the three FrameLayouts and the R.id.to image use
     * this fragment as their click listener.
     */
    private void bindViews(View view) {
        levelText = (TextView) view.findViewById(R.id.sw);
        statusText = (TextView) view.findViewById(R.id.sx);
        descText = (TextView) view.findViewById(R.id.sz);
        trickleLayout = (LinearLayout) view.findViewById(R.id.t0);
        hourText = (TextView) view.findViewById(R.id.t2);
        minuteText = (TextView) view.findViewById(R.id.t4);
        progressImage = (ImageView) view.findViewById(R.id.te);
        nodeImage = (ImageView) view.findViewById(R.id.tc);
        dayText = (TextView) view.findViewById(R.id.t8);
        progressBar = view.findViewById(R.id.td);
        tvDescOne = (TextView) view.findViewById(R.id.tg);
        tvDescTwo = (TextView) view.findViewById(R.id.th);
        tvDescThree = (TextView) view.findViewById(R.id.tj);
        tvDescFour = (TextView) view.findViewById(R.id.tk);
        tvDescFive = (TextView) view.findViewById(R.id.tm);
        tvDescSix = (TextView) view.findViewById(R.id.tn);
        hourLayout = (LinearLayout) view.findViewById(R.id.t1);
        minuteLayout = (LinearLayout) view.findViewById(R.id.t3);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.t6);
        relativeLayout.setOnClickListener(this);
        FrameLayout cp_depth_heavy_btn = (FrameLayout) view.findViewById(R.id.tf);
        FrameLayout cp_depth_middle_btn = (FrameLayout) view.findViewById(R.id.ti);
        FrameLayout cp_depth_lite_btn = (FrameLayout) view.findViewById(R.id.tl);
        cp_depth_heavy_btn.setOnClickListener(this);
        cp_depth_middle_btn.setOnClickListener(this);
        cp_depth_lite_btn.setOnClickListener(this);
        viewAnimator = (ViewAnimator) view.findViewById(R.id.t5);
        ImageView ivFastCharge = (ImageView) view.findViewById(R.id.to);
        ivFastCharge.setOnClickListener(this);


        WaveView waveView = (WaveView) view.findViewById(R.id.st);
        // The controller runs the wave animation; onStart starts it and onStop stops it.
        waveController = new WaveAnimationController(waveView);
        waveContainer = view.findViewById(R.id.su);
        // setLayoutDirection exists only from API 17, so older devices keep the default. On newer
        // ones the level view stays left-to-right even in right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View currentLevel = view.findViewById(R.id.sv);
            currentLevel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Shows the percentage and sets the wave height as a fraction: 45 percent gives 0.451 and 0
     * percent gives 0.001. At 100 percent the level is 1.2 and the wave colors set earlier are
     * kept.
     */
    private void updateWaterLevel(BatteryInfo batteryInfo) {
        int waterLevel = batteryInfo.getPercent();
        DebugLog.logDebug(logTag, "updateWaterLevel->" + waterLevel);
        levelText.setText(String.valueOf(waterLevel));
        if (100 == waterLevel) {
            waveController.setWaterLevel(1.2f);
        } else {
            DebugLog.logDebug(logTag, "updateWaterLevel setWaveLevel ->" + ((waterLevel + 0.1f) / 100));
            waveController.setWaterLevel((waterLevel + 0.1f) / 100);
            // One color pair is used above 20 percent or while charging or full; the other is used
            // only at 20 percent or less when not charging.
            if (waterLevel <= 20) {
                if (batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING ||
                        batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_FULL) {
                    waveController.setWaveShape(Color.parseColor("#55b32c"), Color.parseColor("#cc67d138"));
                } else {
                    waveController.setWaveShape(Color.parseColor("#dc6263"), Color.parseColor("#c45152"));
                }
            } else {
                waveController.setWaveShape(Color.parseColor("#55b32c"), Color.parseColor("#cc67d138"));
            }

        }
    }

    /*
     * 按电量更新底部进度条；电量到100后开始涓流计时，每分钟推进一次，共10分钟。
     */
    private void updateProgressBar(int vProgress) {
        // The bar spans three equal thirds: 0 to 79 percent fills the first, 80 to 99 the second,
        // and 100 percent starts the third, which grows as the countdown runs. Any value below 100
        // resets "trickle_status" to 0 and cancels the timer, so the next time charging reaches
        // 100 a full 10-minute countdown starts again.
        DebugLog.logDebug(logTag, "更新底部进度条" + vProgress);
        int barWidth = 0;
        // The measured width is 0 until the bar has been laid out, and every branch below scales
        // from it.
        barWidth = progressBar.getMeasuredWidth();
        ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
        if (vProgress < 80) {
            // With a 300-pixel bar, 50 percent gives 300 × 50.1 / 100 / 3 = 50.1, truncated to 50.
            barWidth = (int) (barWidth * ((vProgress + 0.1F) / 100 / 3F));
            resetTrickleStatus();
        } else if (vProgress == 80) {
            barWidth = barWidth / 3;
            resetTrickleStatus();
        } else if (vProgress < 100) {
            // With a 300-pixel bar, 90 percent gives 100 + 300 × 10 / 3 / 20 = 100 + 50 = 150, all
            // in integer math.
            barWidth = barWidth / 3 + barWidth * (vProgress - 80) / 3 / 20;
            resetTrickleStatus();
        } else {
            DebugLog.logDebug(logTag, "更新底部进度条  TRICKLE_STATUS-->" + PrefsUtil.getInt(MyApp.getAppContext(), "trickle_status"));
            // Only a fresh trickle (status 0) reseeds the countdown with 10; status 1 or 3 keeps
            // the stored minutes.
            if (PrefsUtil.getInt(MyApp.getAppContext(), "trickle_status", 0) == 0) {
                PrefsUtil.putInt(MyApp.getAppContext(), "trickle_time", 10);
                DebugLog.logDebug(logTag, "初始化时间值" + PrefsUtil.getInt(MyApp.getAppContext(), "trickle_time", 10));
            }
            if (PrefsUtil.getInt(MyApp.getAppContext(), "trickle_status", 0) == 2) {
                // 完成涓流
                DebugLog.logDebug(logTag, "BatteryChargeManager.TRICKLE_OK 完成涓涓细流");
            } else {

                // With a 300-pixel bar, 10 minutes left gives 200 + (int)(100 × 0.1 / 10) + 10 =
                // 211, and 5 left gives 200 + 51 + 10 = 261.
                barWidth = barWidth * 2 / 3 + (int) ((barWidth / 3) * (10 - PrefsUtil.getInt(MyApp.getAppContext(), "trickle_time") + 0.1f) / 10) + 10;
                // This starts the timer whenever this fragment runs none: from 0 or 3 (status 2
                // was handled above), and from 1 when the process was killed mid-countdown. While
                // the timer runs, refreshes only redraw the bar.
                if (trickleTimer == null) {
                    // 启动计时器
                    DebugLog.logDebug(logTag, "BatteryChargeManager.TRICKLING 涓涓细流ing");
                    PrefsUtil.putInt(MyApp.getAppContext(), "trickle_status", 1);
                    trickleTimer = new Timer();
                    // Runs on the Timer's background thread, so views are touched only inside
                    // runOnUiThread, and only after isActivityGone shows that the activity still
                    // exists.
                    trickleTask = new TimerTask() {

                        @Override
                        public void run() {
                            final FragmentActivity activity = getActivity();
                            if (isActivityGone(activity)) return;
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // Takes one minute off the stored count on each tick and
                                    // writes it back after drawing, so the count survives the
                                    // fragment; starting from 10 it reaches 0 on the tenth tick.
                                    int recLen = PrefsUtil.getInt(MyApp.getAppContext(), "trickle_time") - 1;
                                    minuteText.setText(String.valueOf(recLen));
                                    DebugLog.logDebug(logTag, "mTrinkleTask run recLen--->" + recLen);
                                    int barWidth = progressBar.getMeasuredWidth();
                                    ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams() ;
                                    // Checked again because the activity may be gone by the time
                                    // the posted Runnable runs.
                                    if(isActivityGone(getActivity())) return;
                                    // At 0 the bar fills the whole measured width and the status
                                    // becomes 2, so later refreshes skip the countdown; the timer
                                    // then cancels itself.
                                    if (recLen == 0) {
                                        // 通知充电完成
                                        nodeImage.setImageLevel(10000);
                                        descText.setText(MyApp.getAppContext().getString(R.string.qv));
                                        statusText.setText(MyApp.getAppContext().getString(R.string.ov));
                                        trickleLayout.setVisibility(View.INVISIBLE);
                                        PrefsUtil.putInt(MyApp.getAppContext(), "trickle_status", 2);
                                        layoutParams.width =barWidth;
                                        progressImage.setLayoutParams(layoutParams);
                                        if (trickleTimer != null) {
                                            trickleTimer.cancel();
                                            trickleTimer.purge();
                                            trickleTimer = null;
                                        }
                                        if (trickleTask != null) {
                                            trickleTask.cancel();
                                        }
                                    } else {
                                        layoutParams.width = barWidth * 2 / 3 + (int) ((barWidth / 3) * (10 - recLen + 0.1f) / 10) + 10;
                                        progressImage.setLayoutParams(layoutParams);
                                    }
                                    PrefsUtil.putInt(MyApp.getAppContext(), "trickle_time", recLen);
                                    DebugLog.logDebug(logTag, "更新记录时间-->" + recLen);
                                }

                            });
                        }

                    };
                    // The first tick comes one minute after the start, then one every minute at a
                    // fixed rate.
                    trickleTimer.scheduleAtFixedRate(trickleTask, 1 * 60 * 1000, 1 * 60 * 1000);
                }
            }
        }
        // Applied in every branch, including status 2, where barWidth is still the full measured
        // width.
        layoutParams.width = barWidth;
        progressImage.setLayoutParams(layoutParams);
        updateNodeImage(vProgress);
        updateDescriptions(vProgress);
    }

    /**
     * Returns true when the fragment has no activity. It then adds one minute back to the stored
     * count unless that is 10 (7 becomes 8), marks status 3 and stops the timer, so the next
     * countdown resumes from that count.
     */
    private boolean isActivityGone(FragmentActivity activity) {
        if (activity == null) {
            int recLen = PrefsUtil.getInt(MyApp.getAppContext(), "trickle_time");
            if(recLen != 10) {
                recLen = recLen + 1;
            }

            PrefsUtil.putInt(MyApp.getAppContext(), "trickle_time", recLen);
            PrefsUtil.putInt(MyApp.getAppContext(), "trickle_status", 3);
            cancelTimers();
            return true;
        }
        return false;
    }

    /**
     * The image levels follow the bar's thirds: 1000 for 0 to 79, 4000 for other values below 100
     * (negatives included), and at 100 or more 10000 once the status is 2, otherwise 7000.
     */
    private void updateNodeImage(int vProgress) {
        DebugLog.logDebug(logTag, "更新底部进度条节点" + vProgress);
        if (vProgress < 100 && vProgress >= 0 && vProgress < 80) {
            nodeImage.setImageLevel(1000);
        } else if (vProgress < 100) {
            nodeImage.setImageLevel(4000);
        } else {
            if (PrefsUtil.getInt(MyApp.getAppContext(), "trickle_status") == 2) {
                nodeImage.setImageLevel(10000);
            } else {
                // 准备进行涓流细流充电
                nodeImage.setImageLevel(7000);
            }
        }
    }

    /**
     * Status 0 makes the next refresh at 100 percent reseed "trickle_time" with 10 and start a new
     * countdown.
     */
    private void resetTrickleStatus() {
        DebugLog.logDebug(logTag, "initTrinkleStatus 初始化涓涓细流状态,初始化时间为10");
        PrefsUtil.putInt(MyApp.getAppContext(), "trickle_status", 0);
        cancelTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the same three ranges as updateNodeImage. Each range shows three of the six labels and
     * hides the rest as INVISIBLE, which keeps their layout space.
     */
    private void updateDescriptions(int progress) {
        DebugLog.logDebug(logTag, "更新底部进度描述信息：" + progress);
        if (progress < 100 && progress >= 0 && progress < 80) {
            tvDescOne.setVisibility(View.INVISIBLE);
            tvDescTwo.setVisibility(View.VISIBLE);
            tvDescThree.setVisibility(View.VISIBLE);
            tvDescFour.setVisibility(View.INVISIBLE);
            tvDescFive.setVisibility(View.VISIBLE);
            tvDescSix.setVisibility(View.INVISIBLE);
        } else if (progress < 100) {
            tvDescOne.setVisibility(View.VISIBLE);
            tvDescTwo.setVisibility(View.INVISIBLE);
            tvDescThree.setVisibility(View.INVISIBLE);
            tvDescFour.setVisibility(View.VISIBLE);
            tvDescFive.setVisibility(View.VISIBLE);
            tvDescSix.setVisibility(View.INVISIBLE);
        } else {
            tvDescOne.setVisibility(View.VISIBLE);
            tvDescTwo.setVisibility(View.INVISIBLE);
            tvDescThree.setVisibility(View.VISIBLE);
            tvDescFour.setVisibility(View.INVISIBLE);
            tvDescFive.setVisibility(View.INVISIBLE);
            tvDescSix.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Child 0 is shown when not charging and child 1 while charging or full. It flips only when
     * the displayed child disagrees, so repeated refreshes do not replay the animation. The
     * progress bar is recomputed only while charging or full, and other statuses change nothing.
     */
    private void updateAnimator(final BatteryInfo batteryInfo) {

        DebugLog.logDebug(logTag, "updateViewAnimator 更新底部动画");
        int vStatus = batteryInfo.getStatus();
        int uvDisplayedChild = viewAnimator.getDisplayedChild();
        if (vStatus == BatteryManager.BATTERY_STATUS_CHARGING
                || vStatus == BatteryManager.BATTERY_STATUS_FULL) {
            DebugLog.logDebug(logTag, "updateViewAnimator BATTERY_STATUS_CHARGING");
            DebugLog.logDebug(logTag, "uvDisplayedChild:" + uvDisplayedChild);
            if(uvDisplayedChild == 0) {
                //charge anim
                viewAnimator.setInAnimation(AnimationUtils.loadAnimation(MyApp.getAppContext(),
                        R.anim.z));
                viewAnimator
                        .setOutAnimation(AnimationUtils.loadAnimation(MyApp.getAppContext(),
                                R.anim.a3));
                viewAnimator.showNext();
                updateProgressBar(batteryInfo.getPercent());
            }else {
                updateProgressBar(batteryInfo.getPercent());
            }

        } else if (vStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING
                || vStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            DebugLog.logDebug(logTag, "updateViewAnimator BatteryManager.BATTERY_STATUS_NOT_CHARGING || vStatus == BatteryManager" +
                    ".BATTERY_STATUS_DISCHARGING ");
            DebugLog.logDebug(logTag, "uvDisplayedChild:" + uvDisplayedChild);
            if(uvDisplayedChild == 1) {
                viewAnimator.setInAnimation(AnimationUtils.loadAnimation(MyApp.getAppContext(),
                        R.anim.w));
                viewAnimator
                        .setOutAnimation(AnimationUtils.loadAnimation(MyApp.getAppContext(),
                                R.anim.a0));
                viewAnimator.showPrevious();
            }
        }
    }

    /**
     * The activities are started from the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK; getActivity only supplies the package for the explicit intent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.t6:
                Intent intent = new Intent(getActivity(), ChargeRecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getAppContext().startActivity(intent);
                EventReporter.logEvent("ChargeRecordShow", null, null);
                break;
            case R.id.to:
                intent = new Intent(getActivity(), PbChargingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getAppContext().startActivity(intent);
                EventReporter.logEvent("FastChargeShow", null, null);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the cached root view lets onCreateView return it again later, since a view
        // that still has a parent cannot be added to another.
        if (null != rootView) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        // Stops the wave and unregisters the receiver while the fragment is stopped, so broadcasts
        // sent in that time are not handled.
        super.onStop();
        waveController.stopWave();
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).unregisterReceiver(
                chargeReceiver);
    }

    @Override
    public void onStart() {
        // Mirrors onStop: the wave starts and the receiver is registered with the filter built in
        // initIntentFilter.
        super.onStart();
        waveController.startWave();
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).registerReceiver(
                chargeReceiver, receiverFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the cached size only when both sides are positive and the "is_wave_view_size_ok" flag
     * is set; otherwise it measures the container again and stores whether that gave a non-zero
     * size. The flag persists in preferences, but the cached sizes start at 0 for each instance,
     * so a new instance always measures again. The controller is resized only when the flag is
     * set, so a container that has not been laid out (0 by 0) leaves the wave unchanged.
     */
    private synchronized void updateWaveSize(boolean isWaveSizeOk) {
        isWaveSizeOk = waveHeight > 0 && waveWidth > 0
                && PrefsUtil.getBoolean(MyApp.getAppContext(), "is_wave_view_size_ok", false);
        if (!isWaveSizeOk) {
            if (waveContainer != null) {
                waveWidth = waveContainer.getMeasuredWidth();
                waveHeight = waveContainer.getMeasuredHeight();
            }
            if (waveWidth > 0 && waveHeight > 0) {
                PrefsUtil.putBoolean(MyApp.getAppContext(), "is_wave_view_size_ok", true);
            } else {
                PrefsUtil.putBoolean(MyApp.getAppContext(), "is_wave_view_size_ok", false);
            }
        }

        if (waveController != null && PrefsUtil.getBoolean(MyApp.getAppContext(), "is_wave_view_size_ok",
                false)) {
            waveController.adjustWaveSize(waveWidth, waveHeight);
        }
    }
}
