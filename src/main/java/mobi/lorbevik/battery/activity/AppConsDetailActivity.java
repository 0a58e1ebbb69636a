/*
 * Shows the power-use details of one app passed in by the ranking screen under the extra key
 * "appinfo", and lets the user open that app's page through AppUtil.
 */
package mobi.lorbevik.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.AppPowerConsInfoParcelable;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.util.AppUtil;

/**
 * One app's use today (extra "appinfo"), with a button to the system's page of the app.
 */
public class AppConsDetailActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one AppConsListActivity uses; the object is final so the click
        // listener below can capture it.
        final AppPowerConsInfoParcelable app = getIntent().getParcelableExtra("appinfo");
        ((ImageView) findViewById(R.id.app_cons_icon)).setImageDrawable(new ChargeRecord(this, app.packageName).getIcon());
        ((TextView) findViewById(R.id.app_cons_name)).setText(app.appName);
        ((TextView) findViewById(R.id.app_cons_percent)).setText(getString(R.string.app_cons_percent, app.percent));
        ((TextView) findViewById(R.id.app_cons_usage)).setText(
                getString(R.string.app_cons_usage, app.runTime / 60, app.cpuTime));
        findViewById(R.id.app_cons_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the package name captured when the screen was created.
                AppUtil.handleAppClick(app.packageName);
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_cons_detail_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.app_cons_detail;
    }
}
