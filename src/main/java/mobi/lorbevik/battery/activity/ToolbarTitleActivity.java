/*
 * Same toolbar and content-frame shell as ToolbarActivity, with an extra title TextView. onCreate
 * fills the TextView from a label resource or a fallback string. Subclasses supply the title,
 * layout, label resource and fallback. These are wired in onCreate before the toolbar becomes the
 * action bar and layout direction is applied. startMainActivity is overridden so the main screen
 * is launched only when this activity is the root of its task.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.DebugLog;

public abstract class ToolbarTitleActivity extends BaseActivity{

    private Toolbar toolbar;
    private FrameLayout contentFrame;
    private RelativeLayout rootLayout;
    private RelativeLayout footerLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_title);

        toolbar = (Toolbar) findViewById(R.id.ek);
        titleView = (TextView) findViewById(R.id.lf);
        contentFrame = (FrameLayout) findViewById(R.id.df);
        rootLayout = (RelativeLayout) findViewById(R.id.dd);
        footerLayout = (RelativeLayout) findViewById(R.id.dg);
        toolbar.setTitleTextColor(getResources().getColor(R.color.h_));
        toolbar.setTitle(getTitleRes());
        // The label hooks are called from onCreate here, so they cannot rely on fields that a
        // subclass sets after its super.onCreate call.
        titleView.setText(getLabelText());
        View contentView = LayoutInflater.from(this).inflate(getLayoutRes(), null);
        contentFrame.addView(contentView);

        setSupportActionBar(toolbar);

        adjustLayout(rootLayout);
    }

    // A label resource of -1 means the text comes from getFallbackLabel().
    private String getLabelText(){
        // getLabelRes is called twice. A return of -1 uses the fallback; any other id is resolved
        // through the application context, and Resources.getString throws NotFoundException for an
        // id that does not exist.
        String labelStr = getLabelRes()==-1?getFallbackLabel():getApplicationContext().getString(getLabelRes());
        return labelStr;
    }

    public TextView getTitleView(){
        // Null until onCreate has run.
        return titleView;
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent();
        intent.setClassName(MyApp.getAppContext(), MainActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Launches only when nothing sits below this activity in its task; otherwise the call
        // starts nothing.
        if(isTaskRoot()) {
            startActivity(intent);
        }
    }

    protected void setNavigationClickListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    protected abstract int getTitleRes();

    protected abstract int getLayoutRes();

    protected abstract int getLabelRes();

    protected abstract String getFallbackLabel();

    @Override
    public void logMessage(String msg) {
        DebugLog.logDebug(getClass().getSimpleName(), msg);
    }
}
