/*
 * Base for screens that sit under a toolbar. onCreate sets a shared layout, titles the toolbar
 * from getTitleRes, inflates getLayoutRes into the content frame, installs the toolbar as the
 * action bar and then applies layout direction. Subclass views exist only after super.onCreate
 * returns.
 */
package mobi.lorbevik.battery.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.DebugLog;

public abstract class ToolbarActivity extends BaseActivity{

    private Toolbar toolbar;
    private FrameLayout contentFrame;
    private RelativeLayout rootLayout;
    private RelativeLayout footerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);

        toolbar = (Toolbar) findViewById(R.id.ek);
        contentFrame = (FrameLayout) findViewById(R.id.df);
        rootLayout = (RelativeLayout) findViewById(R.id.dd);
        footerLayout = (RelativeLayout) findViewById(R.id.dg);
        toolbar.setTitleTextColor(getResources().getColor(R.color.h_));
        toolbar.setTitle(getTitleRes());

        // Inflated without a parent, so layout params on the XML root are dropped and the frame
        // assigns its defaults in addView.
        View contentView = LayoutInflater.from(this).inflate(getLayoutRes(), null);
        contentFrame.addView(contentView);

        setSupportActionBar(toolbar);

        adjustLayout(rootLayout);
    }

    protected void setNavigationClickListener(View.OnClickListener listener) {
        // Needs onCreate to have run, since the toolbar field is null before then.
        toolbar.setNavigationOnClickListener(listener);
    }

    protected abstract int getTitleRes();

    protected abstract int getLayoutRes();

    @Override
    public void logMessage(String msg) {
        DebugLog.logDebug(getClass().getSimpleName(), msg);
    }
}
