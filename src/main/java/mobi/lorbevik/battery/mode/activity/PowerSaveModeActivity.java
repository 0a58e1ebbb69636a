/*
 * Shows the list of power-save modes and a checkbox that turns the manager's auto mode on or off.
 * While auto mode is off a mask view is shown, and its do-nothing click listener swallows taps
 * that would otherwise reach views below it. Each checkbox change writes the new state to
 * BatteryTimeManager, toggles the mask and rebinds the adapter so the rows follow the manager's
 * current state.
 */
package mobi.lorbevik.battery.mode.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.ToolbarTitleActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.BatteryTimeManager;
import mobi.lorbevik.battery.mode.adapter.PowerSaveModeAdapter;

public class PowerSaveModeActivity extends ToolbarTitleActivity {

    private RecyclerView recyclerView;
    private CheckBox checkBox;

    private PowerSaveModeAdapter adapter;
    private View maskView;

    @Override
    protected int getTitleRes() {
        return R.string.qu;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_power_save_mode;
    }

    @Override
    protected int getLabelRes() {
        return R.string.li;
    }

    @Override
    protected String getFallbackLabel() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first, because initAdapter attaches the adapter to the RecyclerView
        // that initViews looks up.
        initViews();
        initAdapter();
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        EventReporter.logEvent("PowerSaveModelShow", null, null);
    }

    private void getLabelText() {
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.dc);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // 1 is the vertical orientation constant, matching the vertical layout manager above.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        maskView = findViewById(R.id.io);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing..
            }
        });

        checkBox = (CheckBox) findViewById(R.id.in);

        boolean auto = BatteryTimeManager.getInstance().isAutoMode();
        checkBox.setChecked(auto);

        // Visible when auto mode is off; INVISIBLE when on, which keeps its space in the layout
        // but stops it taking taps.
        maskView.setVisibility(BatteryTimeManager.getInstance().isAutoMode() ? View.INVISIBLE : View.VISIBLE);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already toggled, so this reads the new
                // value.
                boolean auto = checkBox.isChecked();

                // Reports the new state as the string "true" or "false".
                EventReporter.logEventOncePerDay("PowerSaveModelStatus", auto + "", null);

                if (auto) {
                    BatteryTimeManager.getInstance().setAutoMode(true);
                    maskView.setVisibility(View.INVISIBLE);

                    getLabelText();
                } else {
                    BatteryTimeManager.getInstance().setAutoMode(false);
                    maskView.setVisibility(View.VISIBLE);
                }

                // Rebinds every row so titles, colors and icons are redrawn from the manager's
                // state.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initAdapter() {
        adapter = new PowerSaveModeAdapter(this);
        recyclerView.setAdapter(adapter);
    }


}
