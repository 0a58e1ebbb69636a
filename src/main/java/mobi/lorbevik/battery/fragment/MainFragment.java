/*
 * Shows the main battery screen: a circular level gauge, the estimated remaining time, a count of
 * recorded apps and a one-tap area that opens the optimization screen. A MainHeadPresenter is
 * created once the view exists and feeds data back through the MainHeadView callbacks. EventBus
 * battery events arrive only between onStart and onStop and are passed on to the presenter.
 * onResume asks the presenter whether things are healthy, stores state 3 or 1 in MyApp and
 * restyles the view through applyMode. The click handler reads that same state to pick the launch
 * source and analytics event.
 */
package mobi.lorbevik.battery.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.PowerOptimizationActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.fragment.mainhead.BatteryTitle;
import mobi.lorbevik.battery.fragment.mainhead.HeadCircularProgressBar;
import mobi.lorbevik.battery.fragment.mainhead.MainHeadPresenter;
import mobi.lorbevik.battery.fragment.mainhead.MainHeadView;
import mobi.lorbevik.battery.fragment.mainhead.TimeIncreaseView;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.manager.BatteryTimeManager;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements View.OnClickListener, MainHeadView {

    private BatteryTitle titleView;

    /**
     * Created in onViewCreated; onResume and every event handler use it without a null check, so
     * they rely on the view having been created first.
     */
    MainHeadPresenter presenter;

    private TimeIncreaseView timeView;

    private HeadCircularProgressBar progressBar;

    private RelativeLayout headerLayout;
    private RelativeLayout problemLayout;
    private RelativeLayout oneTapLayout;
    private RelativeLayout warningLayout;
    private Button oneTapButton;
    private TextView runningAppsText;

    /**
     * Last info pushed through setBatteryInfo, sent as an extra when the optimization screen
     * opens; null until the first update.
     */
    private BatteryInfo batteryInfo;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.h4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ty).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tx).setVisibility(View.GONE);
        titleView = (BatteryTitle) view.findViewById(R.id.tw);



        headerLayout = (RelativeLayout) view.findViewById(R.id.u2);

        // Width is the screen minus 26dp on each side, height one eighth of that, capped at 50dp;
        // e.g. a 2048 px screen at density 2 gives 2048-104=1944 wide and 243 high, clamped to 100
        // px.
        int headerWidth=DisplayUtil.getScreenWidth(getContext())-DisplayUtil.dipToPx(getContext(),26)*2;
        int headerHeight=headerWidth/8;
        int maxHeight=DisplayUtil.dipToPx(getContext(),50);
        if(headerHeight>maxHeight){
            headerHeight=maxHeight;
        }

        // The existing layout params are changed in place, so requestLayout is needed for the new
        // size to take effect.
        headerLayout.getLayoutParams().height=headerHeight;
        headerLayout.getLayoutParams().width=headerWidth;
        headerLayout.requestLayout();


        timeView = (TimeIncreaseView) view.findViewById(R.id.u1);
        warningLayout = (RelativeLayout) view.findViewById(R.id.ty);



        progressBar = (HeadCircularProgressBar) view.findViewById(R.id.tv);

        oneTapButton = (Button) view.findViewById(R.id.u5);
        oneTapLayout = (RelativeLayout) view.findViewById(R.id.u3);
        oneTapLayout.setOnClickListener(this);
        problemLayout = (RelativeLayout) view.findViewById(R.id.u4);

        runningAppsText = (TextView) view.findViewById(R.id.tz);
        runningAppsText.setText("");
        oneTapButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the button clickable again; once it is
        // not clickable, taps are not consumed by the button and reach the one-tap layout's
        // listener.
        oneTapButton.setClickable(false);
        presenter = new MainHeadPresenter(MyApp.getAppContext(), this);
        presenter.setSource(2);

        // Seeds the presenter with the last known info so the screen fills in before the next
        // battery event arrives.
        if (MyApp.getBatteryInfo() != null) {
            presenter.updateBatteryInfo(MyApp.getBatteryInfo());
        }

        progressBar.setOnClickListener(this);
        titleView.setOnClickListener(this);
        runningAppsText.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the state and styling are refreshed whenever the screen comes
        // back into view.
        if (presenter.isHealthy()) {
            MyApp.setState(3);
            applyMode(MyApp.getState());
        } else {
            MyApp.setState(1);
            applyMode(MyApp.getState());
        }



    }

    @Override
    public void setBatteryInfo(BatteryInfo batteryInfo, boolean anim) {
        this.batteryInfo = batteryInfo;
        logMessage("setBatteryInfo");
        // Null info or a level of 0 leaves the gauge as it was; any other level animates the gauge
        // to that value over 2000 ms.
        if (batteryInfo != null && batteryInfo.getLevel() != 0) {
            progressBar.setProgressWithAnimation(batteryInfo.getLevel(), 2000);
        }
    }

    @Override
    public void setAvailable(int hour, int min, boolean anim, BatteryInfo batteryInfo) {

        logMessage("setAvailable,hour=="+hour+",min=="+min);
        // Animation length in ms: 1500 when anim is set, 0 for an immediate change.
        int time = 0;
        if (anim) {
            time = 1500;
        }


        // With smart mode on, the given hour and min are ignored and the manager's minutes are
        // split instead, e.g. 135 becomes 2 h 15 min.
        if(BatteryTimeManager.getInstance().isSmartModeOn()){
            logMessage("智能模式打开");
            int avaTime=BatteryTimeManager.getInstance().getAvailableMinutes();
            timeView.setTime(avaTime/60, avaTime % 60, time);

        }else{
            timeView.setTime(hour, min, time);

        }


    }

    @Override
    public void setRunAppModels(List<ChargeRecord> list) {
        logMessage("setRunAppModels");
        // A null list keeps the previous text, which starts out empty.
        if (list != null) {
            runningAppsText.setText(String.format(MyApp.getAppContext().getString(R.string.g6), list.size()));
        }
    }

    @Override
    public void setCheckTitle(String title, boolean running, boolean anim) {
        logMessage("setCheckTitle");

        // The title is only replaced when it differs, but applyMode runs on every call so the
        // colors keep following the stored state.
        if (!titleView.getTitle().equals(title)) {
            titleView.setTitle(title, false);
        }

        applyMode(MyApp.getState());


    }

    @Override
    public void setCheckDetail(String msg, int progress, int res, boolean showApkIcon) {

    }

    /**
     * Delivered on the main thread; each of the three battery events only passes its info on to
     * the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryEvents.BatteryChangedEvent event) {
        presenter.updateBatteryInfo(event.batteryInfo);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryEvents.BatteryLowEvent event) {
        presenter.updateBatteryInfo(event.batteryInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryEvents.BatteryOkayEvent event) {

        presenter.updateBatteryInfo(event.batteryInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryEvents.OneTapSaveEvent event) {

        // Clears the presenter's state before starting a fresh check with false.
        presenter.reset();
        presenter.startCheck(false);

        logMessage("OneTabSaveEvent");

    }
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so events stop while the fragment is stopped and
        // it does not stay registered.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onClick(View v) {
        // All four views lead to the same action; clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.tz:
            case R.id.u3:
            case R.id.tw:
            case R.id.tv:
                AdManager.preloadAd();
                Intent intent = new Intent(getContext(), PowerOptimizationActivity.class);
                intent.putExtra("batteryInfo", batteryInfo);
                intent.putExtra("fromMain", true);
                // Source is 0 for the healthy state 3 and 1 for any other state, and it is passed
                // to ActivityLauncher with the intent.
                int source=1;
                if(MyApp.getState()==3){
                    source=0;
                }else{
                    source=1;
                }
                ActivityLauncher.startActivityWithSource(getActivity(),intent,source);
                if(MyApp.getState()==3){
                    EventReporter.logEvent("MainHealthyOneTapSaveClick", null, null);
                }else{
                    EventReporter.logEvent("MainProblemOneTapSaveClick",null,null);
                }
        }
    }


    /**
     * 更改UI样式
     *
     * @param stateId
     */
    public void applyMode(int stateId) {
        // Only states 1 and 3 change the look: state 1 shows the app count text and state 3 hides
        // it. Any other value leaves the views as they are.
        switch (stateId) {
            case 1:

                oneTapLayout.setClickable(true);
                runningAppsText.setVisibility(View.VISIBLE);
                setTitleColor(MyApp.getAppContext().getResources().getColor(R.color.gs));
                applyOneTapStyle(MyApp.getAppContext().getResources().getDrawable(R.drawable.js), MyApp.getAppContext().getResources().getColor(R.color.gu));
                break;

            case 3:
                oneTapLayout.setClickable(true);
                runningAppsText.setVisibility(View.GONE);
                setTitleColor(MyApp.getAppContext().getResources().getColor(R.color.go));
                applyOneTapStyle(MyApp.getAppContext().getResources().getDrawable(R.drawable.ju), MyApp.getAppContext().getResources().getColor(R.color.gu));
                break;

            default:
                break;
        }

    }

    /**
     * Both styles hide the problem layout and show the one-tap layout, so that layout stays hidden
     * once any known state is applied.
     */
    private void applyOneTapStyle(Drawable drawable, int textColor) {
        oneTapLayout.setBackground(drawable);
        problemLayout.setVisibility(View.GONE);
        oneTapLayout.setVisibility(View.VISIBLE);
        oneTapButton.setTextColor(textColor);

    }

    /**
     * The title and the gauge always share one color.
     */
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        progressBar.setColor(color);
    }
}
