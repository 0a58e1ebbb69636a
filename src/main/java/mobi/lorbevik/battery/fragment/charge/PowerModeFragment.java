/*
 * Shows the estimated remaining battery time, the battery level and the name of the active
 * power-save mode, and opens PowerSaveModeActivity when the mode entry is tapped. The view tree is
 * inflated once and kept in rootView, together with the intent filter. On each resume it registers
 * a local broadcast receiver and calls refreshBattery, which writes the mode name, the time and
 * the level-based background colour. The receiver, unregistered in onStop, calls refreshState for
 * either of two BatteryModeManager actions, and that writes the percent label and the mode name.
 */
package mobi.lorbevik.battery.fragment.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.manager.BatteryModeManager;
import mobi.lorbevik.battery.manager.BatteryTimeManager;
import mobi.lorbevik.battery.mode.activity.PowerSaveModeActivity;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;

public class PowerModeFragment extends BaseFragment implements View.OnClickListener{

    private final String tag = "ModeFragment";

    private View rootView;

    private TextView modeName,percentValue, hourValue, hourLabel, minuteValue;

    /**
     * Snapshot taken from MyApp in refreshState; applyBatteryState reads its state.
     */
    private BatteryInfo batteryInfo;

    /**
     * Built once with the cached view and reused for every receiver registration in onResume,
     * which always follows onCreateView.
     */
    private IntentFilter actionFilter;

    private RelativeLayout modeEntry,levelBackground;

    public static PowerModeFragment newInstance() {
        return new PowerModeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Filter and views are set up only on the first inflation; later calls return the same
        // tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.di, container, false);
            initFilter();
            initViews(rootView);
        }

        return rootView;
    }

    private void initFilter() {
        actionFilter = new IntentFilter();
        // The action strings are read from the BatteryModeManager instance, so sender and receiver
        // share the same values.
        actionFilter.addAction(BatteryModeManager.getInstance().BATTERY_FRAGMENT_IN);
        actionFilter.addAction(BatteryModeManager.getInstance().MAIN_ACTIVITY_ONRESUME);
    }

    private void initViews(View rootView) {
        modeEntry = (RelativeLayout) rootView.findViewById(R.id.uf);
        modeEntry.setOnClickListener(this);

        hourValue = (TextView)rootView.findViewById(R.id.ua);
        hourLabel = (TextView)rootView.findViewById(R.id.ub);
        minuteValue = (TextView)rootView.findViewById(R.id.uc);
        percentValue = (TextView)rootView.findViewById(R.id.u9);
        modeName = (TextView)rootView.findViewById(R.id.uk) ;
        levelBackground = (RelativeLayout)rootView.findViewById(R.id.sq);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateModeName() {
        // With "mode_setting_enable" off the label is R.string.hp; when it is on, the saved
        // "save_mode_name" is shown, or R.string.hq if that is empty.
        if (!PrefsUtil.getBoolean(MyApp.getAppContext(), "mode_setting_enable", false)){
            modeName.setText(MyApp.getAppContext().getString(R.string.hp));
        } else {
            String name = PrefsUtil.getString(MyApp.getAppContext(), "save_mode_name", "");
            if (name.isEmpty()){
                modeName.setText(MyApp.getAppContext().getString(R.string.hq));
            }else{
                modeName.setText(name);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.uf:
                Intent intent = new Intent(MyApp.getAppContext(), PowerSaveModeActivity.class);
                // The activity is started from the application context, which Android allows only
                // with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getAppContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged once per fragment instance, not on each view recreation or resume.
        EventReporter.logEvent("SmartSaveModelShow", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onStop; refreshBattery fills the screen at once instead of
        // waiting for a broadcast.
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).registerReceiver(receiver, actionFilter);
        refreshBattery();
    }

    private void refreshBattery(){
        updateModeName();
        // Example: 135 minutes gives hour 2 and minute 15; 45 minutes gives hour 0, so the hour
        // value and label are hidden and only 45 is shown.
        int time = BatteryTimeManager.getInstance().getRemainingMinutes();
        int hour = time/60;
        int minute = time%60;
        if (hour == 0){
            hourValue.setVisibility(View.GONE);
            hourLabel.setVisibility(View.GONE);
            // The int is turned into a string first, since TextView.setText(int) would treat it as
            // a string resource id.
            minuteValue.setText(""+ minute);
        } else {
            hourLabel.setVisibility(View.VISIBLE);
            hourValue.setVisibility(View.VISIBLE);
            hourValue.setText(""+ hour);
            minuteValue.setText(""+ minute);
        }

        int level = MyApp.getBatteryInfo().getLevel();
        // Below 20 uses R.color.fu, 20 to 49 uses R.color.fs, and 50 and above uses R.color.ft;
        // for example, level 35 gets fs.
        if (level < 20){
            levelBackground.setBackgroundColor(getContext().getResources().getColor(R.color.fu));
        }else if (level >= 20 && level < 50){
            levelBackground.setBackgroundColor(getContext().getResources().getColor(R.color.fs));
        }else{
            levelBackground.setBackgroundColor(getContext().getResources().getColor(R.color.ft));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).unregisterReceiver(receiver);
    }

    private void refreshState() {
        // The percent label is written only here, so it changes only when one of the two
        // broadcasts arrives; remaining time and background are not touched.
        batteryInfo = MyApp.getBatteryInfo();

        percentValue.setText(String.valueOf(batteryInfo.getLevel()));
        updateModeName();
        applyBatteryState();
    }

    private void applyBatteryState(){
        switch (batteryInfo.getState()) {
            default:
                return;
        }
    }

    /**
     * Registered with LocalBroadcastManager, so it hears only broadcasts sent inside this app
     * through that manager.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(BatteryModeManager.getInstance().BATTERY_FRAGMENT_IN)) {
                DebugLog.logDebug(tag,"BATTERY_MODE_FRAGMENT_IN in");
                refreshState();
            }
            if (action.equalsIgnoreCase(BatteryModeManager.getInstance().MAIN_ACTIVITY_ONRESUME)){
                DebugLog.logDebug(tag,"MAIN_ACTIVITY_ONRESUME in");
                refreshState();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view so the next onCreateView can return it into a new container
        // without the already-has-a-parent exception.
        if(rootView != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }
}
