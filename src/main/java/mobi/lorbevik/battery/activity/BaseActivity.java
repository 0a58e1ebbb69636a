/*
 * Shared base for the app's activities, tracking the current lifecycle stage and doing common
 * startup work. Each overridden lifecycle callback stores one of the STATE_ codes after calling
 * super, and getLifecycleState exposes it. onCreate applies the locale, reports activity to
 * analytics, stores a timestamp, sends a status event and may tint the status bar. onStart and
 * onStop forward to the same analytics instance, and onDestroy passes the activity to the stats
 * helper when there is one. Subclasses call adjustLayout, the launch helpers and getPageLabel from
 * their own code.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.helper.stats.StatsHelper;
import com.stat.analytics.StatAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.manager.notification.NotiUtil;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.LayoutDirectionUtil;
import mobi.lorbevik.battery.util.PrefsUtil;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Starts at STATE_INITIAL and is overwritten by each overridden callback, so it reflects the
     * most recent of those that ran; callbacks not overridden here, such as onRestart, leave it as
     * it was.
     */
    private int lifecycleState ;

    /**
     * The codes are plain ints compared by value and do not follow lifecycle order: STATE_STARTED
     * is 4 while STATE_RESUMED is 2.
     */
    public static int STATE_INITIAL = -1;
    public static int STATE_CREATED = 0;
    public static int STATE_DESTROYED = 1;
    public static int STATE_RESUMED = 2;
    public static int STATE_PAUSED = 3;
    public static int STATE_STARTED = 4;
    public static int STATE_STOPPED = 5;

    public BaseActivity(){
        super();
        lifecycleState = STATE_INITIAL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleState = STATE_CREATED;

        // Runs before any subclass inflates its layout, because subclasses call setContentView
        // only after super.onCreate returns.
        LayoutDirectionUtil.applyLocale(this);

        StatAnalytics.getInstance(this).reportActive();
        // Written on every activity creation, so the key holds the wall-clock milliseconds of the
        // latest one.
        PrefsUtil.putLong(this, "notification_last_use_time",System.currentTimeMillis());

        NotiUtil.getInstance().sendSystemStatusEvent();

        // Requires a version newer than KitKat and a class that is not excluded by
        // usesTransparentStatusBar; the translucent flag lets content draw under the status bar,
        // and the tint manager paints a colour behind it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && usesTransparentStatusBar()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.gv));
            // Keeps every screen's content below the translucent bar.
            findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getPixelInsetTop(false), 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleState = STATE_DESTROYED;
        // MyApp may return null here, in which case the destroy is not reported.
        StatsHelper statsHelper = MyApp.getStatsHelper(this);
        if (statsHelper != null) {
            statsHelper.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleState = STATE_RESUMED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleState = STATE_PAUSED;
    }

    public void adjustLayout(View rootView) {
        // setLayoutDirection exists only from API 17, so on older versions the root keeps its
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (LayoutDirectionUtil.isRtl(this)) {
                rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    public int getLifecycleState() {
        return lifecycleState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityStop in onStop so the analytics instance sees every visible
        // period.
        StatAnalytics.getInstance(this).onActivityStart(this);
        lifecycleState = STATE_STARTED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatAnalytics.getInstance(this).onActivityStop(this);
        lifecycleState = STATE_STOPPED;
    }

    private boolean usesTransparentStatusBar() {
        // Compares exact runtime classes, so a subclass of SplashActivity or GuideActivity would
        // still get the translucent bar.
        return this.getClass() != SplashActivity.class && this.getClass() != GuideActivity.class;
    }

    protected void startActivityWithExtras(Class<?> clazz ,Bundle savedbundle){
        Intent intent = new Intent(this,clazz);
        // Copies every entry of the given bundle into the new intent's extras.
        intent.putExtras(savedbundle);
        startActivity(intent);
    }

    public void startMainActivity() {
        Intent intent = new Intent();
        // The class is resolved by name against the application context. CLEAR_TOP finishes any
        // activities above an existing MainActivity in its task instead of stacking a new copy on
        // top.
        intent.setClassName(MyApp.getAppContext(), MainActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void logMessage(String msg) {
        DebugLog.logDebug(getClass().getSimpleName(), msg);
    }

    // Maps an entry point id to its analytics label; unknown ids use the "label" extra.
    protected String getPageLabel(int defaultPageId){
        String pageName="";
        switch (defaultPageId){
            case 0:
                pageName="MainHeaderHealthy";
                break;
            case 1:
                pageName="MainHeaderProblem";
                break;
            case 2:
                pageName="MainFuncRecom";
                break;
            case 3:
                pageName="MainMoreFuncCard";
                break;
            case 4:
                pageName="SiderBar";
                break;
            case 5:
                pageName="Push";
                break;
            case 6:
                pageName="WhiteResultCard";
                break;
            case 7:
                pageName="BlackResultCard";
                break;
            case 8:
                pageName="ResultMoreFuncCard";
                break;
            case 9:
                pageName="NotiBar";
                break;
            case 10:
                pageName="notification";
                break;
            case 11:
                pageName="MainCard";
                break;
            case 12:
                pageName="Pop";
                break;
            default:
                // Falls back to the launching intent; a missing extra returns null, which becomes
                // "". For example, 5 gives "Push", and 42 with no "label" extra gives "".
                pageName=getIntent().getStringExtra("label");
                if(pageName==null)
                    pageName="";
                break;
        }
        return pageName;
    }

}
