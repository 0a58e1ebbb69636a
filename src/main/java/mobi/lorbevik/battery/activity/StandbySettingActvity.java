/*
 * Settings screen whose checkbox mirrors an on/off switch stored by the imported SDK. onCreate
 * reads the stored value into the box, and each click writes the box's new state back. The
 * toolbar's back navigation finishes the screen.
 */
package mobi.lorbevik.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import mobi.rendalia.defender.lib.DefenderSDK;
import mobi.lorbevik.battery.R;

public class StandbySettingActvity extends ToolbarActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBackButton();
        boolean isOpen = DefenderSDK.getDefenderSwitch(this);
        // CompoundButton toggles itself before calling the click listener, so isChecked inside the
        // listener is already the new state.
        getSwitchView().setChecked(isOpen);
        getSwitchView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefenderSDK.setDefenderSwitch(StandbySettingActvity.this,getSwitchView().isChecked());
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    private void initBackButton() {
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.qb;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_standby_setting;
    }

    private CheckBox getSwitchView() {
        // Looks the view up again on every call; it lives in the layout that ToolbarActivity
        // inflates into its content frame.
        return (CheckBox)findViewById(R.id.l0);
    }
}
