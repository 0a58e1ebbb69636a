/*
 * Shows a fixed description layout under a toolbar title, with back navigation closing the screen.
 * The model the adapter puts in the "bean" extra is not read here.
 */
package mobi.lorbevik.battery.mode.activity;

import android.os.Bundle;
import android.view.View;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.ToolbarActivity;

public class PowerSaveModeDescActivity extends ToolbarActivity {
    @Override
    protected int getTitleRes() {
        return R.string.o6;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_power_save_mode_desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
