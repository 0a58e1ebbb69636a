/*
 * Shows one checkbox bound to the charging screen's user switch: its start state is read from
 * FastChargeManager and each tap writes the new state through FastCharge.
 */
package mobi.lorbevik.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.sdk.FastCharge;

import mobi.lorbevik.battery.R;

/**
 * The charging screen's settings, opened by its settings action (GO_SETTINGS): the user switch.
 */
public class BatteryInfoSettingActvity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar's navigation button just closes the screen.
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final CheckBox switchView = (CheckBox) findViewById(R.id.fc_switch);
        switchView.setChecked(FastChargeManager.checkUserSwitchEnabled(this));
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before the click listener runs, so isChecked is
                // already the new state to save.
                FastCharge.setUserSwitchEnable(BatteryInfoSettingActvity.this, switchView.isChecked());
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.fc_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fc_setting;
    }
}
