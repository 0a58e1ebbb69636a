/*
 * Decides which, if any, permission or rating prompt to show on a result screen and shows it on
 * the supplied activity. showDialog applies two gates: a per-day count stored in preferences as
 * "dayOfYear_count", and an attempt schedule built from the configured interval array.
 * showNextDialog then rotates through noti-clean, battery-guard, usage-access and rate-app
 * prompts, starting after the one recorded last time and passing over any that cannot show. Each
 * prompt raises the daily count; the noti-clean and battery-guard prompts also report to the
 * listener; and every PromptDialog button calls release, clearing activity and listener.
 */
package mobi.lorbevik.battery.fragment.normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.config.PromptDialog;
import mobi.lorbevik.battery.dialog.RateAppDialog;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

import org.norralor.notiaggregatelib.NotiAggregate;

import com.elneren.maxlibrary.SdkInitializer;

public class ResultDialogHelper{
    private Activity activity;
    /**
     * Used only as the set of allowed prompt types; the rotation order comes from the switch in
     * showNextDialog.
     */
    List<Integer> dialogOrder;
    DialogActionListener listener;
    private String popUpName;
    /**
     * Passed to every PromptDialog and RateAppDialog constructor built here.
     */
    private int dialogStyle=0;

    private void log(String msg){
        DebugLog.logDebug("ResultDialogHelper",msg);
    }
    /**
     * After this, showDialog on the same instance returns at once because activity is null.
     */
    public void release(){
        listener=null;
        activity = null;
    }

    public interface DialogActionListener {
        void onPopUpClick(int dialogStyle);
        void onPopUpShow(int dialogStyle);
    }


    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    public ResultDialogHelper(Activity context) {
        // The field has no initializer, so it is always null here and each helper gets its own
        // list.
        if (dialogOrder == null) {
            // 2: usage access (cover), 0: noti clean, 1: battery guard, 3: rate app
            dialogOrder = new ArrayList<>();
            dialogOrder.add(2);
            dialogOrder.add(0);
            dialogOrder.add(1);
            dialogOrder.add(3);
        }

        activity = context;

    }


    public synchronized void showDialog() {
         if (activity == null) {
            return;
        }
        log("showDialog");
        log("之前展示弹窗次数"+getTodayShowCount());
        log("配置的当天最大次数"+AppConfig.getConfig(MyApp.getAppContext()).getDialog().getOneday_max_times());
        // A stored count equal to the configured maximum fails, so at most that many prompts
        // show a day. canShowOpenPermissionDialog comes second, so its persisted attempt counter
        // advances only on calls that pass the daily cap.
        if (getTodayShowCount()<AppConfig.getConfig(MyApp.getAppContext()).getDialog().getOneday_max_times()
                && canShowOpenPermissionDialog()) {
            log("canshowDialog");
            // -1 when no prompt has been recorded, which the switch treats like 3 and so tries
            // noti clean first.
            int lastShow = PrefsUtil.getInt(getActivity(), "lastShowDialogKey", -1);
            List<Integer>excludeDialogs=new ArrayList<>();
            // A fresh exclusion list per call, so each showDialog considers all four types again.
            showNextDialog(excludeDialogs,lastShow);
        }

    }

    /**
     * 从上次没展示的类型者接着展示 到最后一个的优先级最低
     * 开始的时候lastShow传-1
     */
    private void showNextDialog(List<Integer>excludeDialogs,int lastShow){
        List<Integer>currentAllowShow =new ArrayList<>();
        for(int item:dialogOrder){
            if(!excludeDialogs.contains(item)){
                currentAllowShow.add(item);
            }
        }
        // All four types excluded: nothing shows, and clearing activity makes later showDialog
        // calls on this instance return early.
        if (currentAllowShow.size()==0){
            activity = null;
            return;
        }
        //一旦有弹窗展示或着是可以展示但最后被排除掉不展示了，都退出
        log("getNextDialog==="+Arrays.toString(currentAllowShow.toArray()));
        // Each case tries the type after lastShow: -1 or 3 gives 0, 0 gives 1, 1 gives 2, 2 gives
        // 3. A failing type is excluded and passed on as the new lastShow. Example: stored 0,
        // battery guard refused, cover refused, rate refused, noti refused, then the fifth call
        // finds the list empty.
        switch (lastShow) {
            case -1:
            case 3: {
                // noti clean dialog
                if (SystemGuardUtil.shouldOpenNotiAggregateDialog()&&currentAllowShow.contains(0)) {

                    showNotiCleanDialog();
                    // Stored whenever this branch is taken, whether or not showNotiCleanDialog's
                    // own NotiAggregate check lets the dialog appear.
                    PrefsUtil.putInt(getActivity(),"lastShowDialogKey",0);

                }else {
                    excludeDialogs.add(0);
                    showNextDialog(excludeDialogs,0);
                }


                break;
            }
            case 0: {
                // battery guard dialog
                if (SystemGuardUtil.shouldShowBatteryGuardDialog()&&currentAllowShow.contains(1)) {

                    showBatteryGuardDialog();
                    PrefsUtil.putInt(getActivity(),"lastShowDialogKey",1);

                }else {
                    excludeDialogs.add(1);
                    showNextDialog(excludeDialogs,1);
                }

                break;
            }
            case 1: {
                // usage access (cover) dialog
                if (SystemGuardUtil.shouldShowCoverDialog()&&currentAllowShow.contains(2)) {

                    showCoverDialog();
                    PrefsUtil.putInt(getActivity(),"lastShowDialogKey",2);

                }else {
                    excludeDialogs.add(2);
                    showNextDialog(excludeDialogs,2);
                }

                break;
            }
            case 2: {
                // rate app dialog
                if (RateAppDialog.canShow(getActivity())&&currentAllowShow.contains(3)) {

                    RateAppDialog rateAppDialog = new RateAppDialog(getActivity(), dialogStyle);
                    showDialogSafely(rateAppDialog,getActivity());
                    // The rate dialog is shown directly here, so its daily count increment is done
                    // here rather than in a prompt method.
                    PrefsUtil.putString(MyApp.getAppContext(), "one_day_max_times",getDayOfYear()+"_"+(getTodayShowCount()+1));
                    PrefsUtil.putInt(getActivity(),"lastShowDialogKey",3);

                }else {
                    log("不能展示好评弹窗==="+ RateAppDialog.canShow(getActivity()));
                    excludeDialogs.add(3);
                    showNextDialog(excludeDialogs,3);
                }
                break;
            }
            default:
                break;

        }
    }


    public void showCoverDialog() {
        log("展示cover弹窗");
        // Below Lollipop, or with usage access already granted, nothing shows, though the caller
        // still records type 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SdkInitializer.hasUsageStatsAccess(MyApp.getAppContext())) {
                // The count rises before the dialog is shown, so a show that fails later inside
                // showDialogSafely still counts.
                PrefsUtil.putString(MyApp.getAppContext(), "one_day_max_times",getDayOfYear()+"_"+(getTodayShowCount()+1));
                PromptDialog promptDialog = new PromptDialog(getActivity(), 2,dialogStyle);
                promptDialog.setListener(new PromptDialog.ActionListener() {
                    @Override
                    public void onLeftClick(PromptDialog d) {
                        if (SdkInitializer.canOpenUsageAccessSettings(getActivity())) {
                            SdkInitializer.openUsageAccessSettings(getActivity());
                            // The overlay is added after launching the settings screen so it sits
                            // on top of it.
                            showFloatingView();
                        }

                        d.cancel();
                        release();
                    }

                    @Override
                    public void onRightClick(PromptDialog d) {
                        d.cancel();
                        release();
                    }
                });
                showDialogSafely(promptDialog, getActivity());


            }
        }
    }

    private int getDayOfYear(){
        // Day of year in the default time zone; getTodayShowCount compares it with the stored day
        // to decide on a reset.
        return Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_YEAR);
    }

    private void showFloatingView() {
        final WindowManager windowManager = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE overlay. Without overlay permission, or on Android 8 and later, addView
        // throws SecurityException or BadTokenException, which are caught below.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View view = layoutInflater.inflate(R.layout.ft, null, false);

        try {
            windowManager.addView(view, layoutParams);
            // Slides the overlay for 2000 ms; the end listener then removes it.
            ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY",
                    new float[]{view.getHeight(), 0});
            oa.setDuration(2000).start();

            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    WindowManager windowManager = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                    // Removes only if the view is still attached, so removeView is not called on a
                    // view already gone.
                    if (windowManager != null && view != null && view.getParent() != null) {
                        windowManager.removeView(view);
                    }
                }
            });


        } catch (SecurityException | WindowManager.BadTokenException e) {
            log(e.getMessage());

        }

    }

    public void showBatteryGuardDialog() {
        log("展示checkBatteryGuard");
        // Shown only while device admin is inactive for CustomDeviceAdminReceiver and the
        // battery-guard card is wanted.
        if (!SystemGuardUtil.isDeviceAdminActive(MyApp.getAppContext(), CustomDeviceAdminReceiver.class)&&SystemGuardUtil.shouldOpenBatteryGuardCard()) {
            if (listener!=null){
                listener.onPopUpShow(1);
            }
            EventReporter.logEvent("BatteryDefenderPopUpShow",null,null);
            PrefsUtil.putString(MyApp.getAppContext(), "one_day_max_times",getDayOfYear()+"_"+(getTodayShowCount()+1));
            PromptDialog promptDialog = new PromptDialog(getActivity(),1,dialogStyle);
            promptDialog.setListener(new PromptDialog.ActionListener() {
                @Override
                public void onLeftClick(PromptDialog d) {
                    if (!SystemGuardUtil.isDeviceAdminActive(MyApp.getAppContext(), CustomDeviceAdminReceiver.class)) {
                        SystemGuardUtil.requestDeviceAdmin(getActivity());
                    }
                    if (listener!=null){
                        // Marks the admin request as coming from the popup, but only while a
                        // listener is set.
                        CustomDeviceAdminReceiver.source="Pop";
                    }
                    EventReporter.logEvent("BatteryDefenderPopUpClickTrue",null,null);
                    d.cancel();
                    release();
                }

                @Override
                public void onRightClick(PromptDialog d) {

                    if (listener!=null){
                        listener.onPopUpClick(1);
                    }
                    d.cancel();
                    release();
                }
            });
            showDialogSafely(promptDialog, getActivity());

        }
    }

    public void showNotiCleanDialog() {
        log("展示通知聚合弹窗");
        // Without SDK support nothing shows and the daily count is left unchanged.
        if (NotiAggregate.canUseSDK(getActivity())) {
            PrefsUtil.putString(MyApp.getAppContext(), "one_day_max_times",getDayOfYear()+"_"+(getTodayShowCount()+1));


            if (listener!=null){
                listener.onPopUpShow(0);
            }
            EventReporter.logEvent("NotiCleanPopUpShow",null,null);
            PromptDialog promptDialog = new PromptDialog(getActivity(), 0,dialogStyle);
            promptDialog.setListener(new PromptDialog.ActionListener() {
                @Override
                public void onLeftClick(PromptDialog d) {
                    if (NotiAggregate.canUseSDK(getActivity())) {
                        // With permission, an ad is preloaded and the aggregate screen opened;
                        // otherwise the permission is requested instead.
                        if (NotiAggregate.checkPermission(getActivity())) {
                            AdManager.preloadAd();
                            ActivityLauncher.startNotiAggregate(getActivity(),12);

                        } else {
                            NotiAggregate.requestPermission(getActivity());
                        }
                    }
                    if (listener!=null){
                    }
                    EventReporter.logEvent("NotiCleanPopUpClickTrue",null,null);
                    d.cancel();
                    release();
                }

                @Override
                public void onRightClick(PromptDialog d) {

                    if (listener!=null){
                        listener.onPopUpClick(0);
                    }
                    d.cancel();
                    release();
                }
            });
            showDialogSafely(promptDialog, getActivity());

        }
    }


    /**
     * Example: stored "45_2" read on day 45 returns 2; read on day 46 it writes "46_0" and returns
     * 0. An empty or unparsable value lands in the catch and returns 0 without writing.
     */
    private int getTodayShowCount() {
        String timesLimit = PrefsUtil.getString(MyApp.getAppContext(), "one_day_max_times", "");
        int times;
        try {
            String[] vals = timesLimit.split("_");
            int oldDay = Integer.parseInt(vals[0]);
            times = Integer.parseInt(vals[1]);
            if (oldDay != getDayOfYear()) {
                times = 0;
                PrefsUtil.putString(MyApp.getAppContext(), "one_day_max_times",getDayOfYear()+"_"+0);
            }
        } catch (Exception e) {
            times = 0;
        }
        return times;
    }
    /**
     * Every call raises the persisted attempt counter before deciding. Example with interval
     * {1,3,5}: prefix sums 1, 4, 9, so attempts 1, 4 and 9 pass, then every fifth attempt after 9,
     * such as 14 and 19.
     */
    private boolean canShowOpenPermissionDialog() {
        boolean canShow=false;
        int[] interval = AppConfig.getConfig(MyApp.getAppContext()).getDialog().getInterval();
        log("interval=="+Arrays.toString(interval));
        int tryShowIndex=PrefsUtil.getInt(MyApp.getAppContext(), "openPermission_show_conunt",0);
        tryShowIndex++;
        log("tryShowIndex=="+tryShowIndex);
        PrefsUtil.putInt(MyApp.getAppContext(), "openPermission_show_conunt",tryShowIndex);
        for (int i=0;i<interval.length;i++){
            int count = sumIntervalUpTo(i);
            log("canShowOpenPermissionDialog===count==="+count);
            if (count ==tryShowIndex){
                canShow=true;
                return canShow;
            }
        }
        if(tryShowIndex>sumIntervalUpTo( interval.length-1)){
            if ((tryShowIndex-sumIntervalUpTo(interval.length-1))%interval[interval.length-1]==0){
                canShow=true;
            }
        }

        return canShow;
    }
    /**
     * Sums entries 0 through index, rereading the config on every call; an index past the end sums
     * the whole array.
     */
    private int sumIntervalUpTo(int index) {
        int[] interval = AppConfig.getConfig(MyApp.getAppContext()).getDialog().getInterval();
        int count = 0;
        for (int i = 0; i < interval.length; i++) {
            if (i<=index){
                count += interval[i];
            }
        }
        return count;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setPopUpName(String popUpName) {
        this.popUpName = popUpName;
    }
    /**
     * Shows only for a live activity that is not finishing; any exception from show, such as a bad
     * window token, is logged instead of thrown.
     */
    private void showDialogSafely(Dialog dialog,Activity activity){
        try {
            if (activity != null&&!activity.isFinishing()) {
                dialog.show();
            }
        }catch (Exception e){
            Log.e("ResultDialogHelper",e.getMessage());
        }
    }

    public void setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
    }
}
