/*
 * Displays the settings of one PowerSaveModel passed as a Serializable "bean" extra. onCreate
 * loads the model, stops if it is missing, then getLabelText fills ten read-only text views and
 * replaces the toolbar title with the mode's name. Each value is turned into text by a small
 * helper: an on/off string pair for flags, a three-way switch for the tri-state fields, and
 * formatted strings for timeout, percent and duration.
 */
package mobi.lorbevik.battery.mode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.ToolbarTitleActivity;
import mobi.lorbevik.battery.mode.bean.PowerSaveModel;

//修改省电模式页面
public class PowerSaveModeUpdateActivity extends ToolbarTitleActivity {
    private PowerSaveModel mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // finish() inside loadMode only schedules the close, so onCreate checks mode itself and
        // returns before getLabelText would dereference null.
        loadMode(getIntent());
        if (mode == null) {
            return;
        }
        getLabelText();
    }

    private void loadMode(Intent intent) {
        mode = (PowerSaveModel) intent.getSerializableExtra("bean");
        if (mode == null) {
            finish();
            return;
        }
    }

    private void getLabelText() {

        TextView tvClosePerScrTime, tvClosePerBattery, tvCpuFreq, tvMobileForbid,
                tvClose3g, tvTouchSwitch, tvVibrateSwitch, tvBigLightSwitch, tvBTSwitch,
                tvWifiSwitch;

        tvClosePerScrTime = (TextView) findViewById(R.id.is);
        tvClosePerBattery = (TextView) findViewById(R.id.iw);
        tvCpuFreq = (TextView) findViewById(R.id.j0);
        tvMobileForbid = (TextView) findViewById(R.id.j4);
        tvClose3g = (TextView) findViewById(R.id.j8);
        tvTouchSwitch = (TextView) findViewById(R.id.jb);
        tvVibrateSwitch = (TextView) findViewById(R.id.jf);
        tvBigLightSwitch = (TextView) findViewById(R.id.jj);
        tvBTSwitch = (TextView) findViewById(R.id.jn);
        tvWifiSwitch = (TextView) findViewById(R.id.jr);

        // Each view is null-checked, so a layout that lacks one of these ids just skips that row
        // instead of crashing.
        if (tvClosePerScrTime != null) {
            tvClosePerScrTime.setText(getTimeText());
        }

        if (tvClosePerBattery != null) {
            tvClosePerBattery.setText(getPercentText());
        }

        if (tvCpuFreq != null) {
            tvCpuFreq.setText(getDurationText());
        }

        if (tvMobileForbid != null) {
            tvMobileForbid.setText(getTypeText());
        }

        if (tvClose3g != null) {
            // For on/off flags ht is shown when true and hs when false; the touch row uses its own
            // pair, hq and hp.
            tvClose3g.setText(mode.isClose3g() ? getApplicationContext().getText(R.string.ht) : getApplicationContext().getText(R.string.hs));
        }

        if (tvTouchSwitch != null) {
            tvTouchSwitch.setText(mode.isTouchSwitchOn() ? getApplicationContext().getText(R.string.hq) : getApplicationContext().getText(R.string.hp));
        }

        if (tvVibrateSwitch != null) {
            tvVibrateSwitch.setText(mode.isVibrateOn() ? getApplicationContext().getText(R.string.ht) : getApplicationContext().getText(R.string.hs));
        }

        if (tvBigLightSwitch != null) {
            tvBigLightSwitch.setText(getStatusText());
        }

        if (tvBTSwitch != null) {
            tvBTSwitch.setText(mode.isBluetoothOn() ? getApplicationContext().getText(R.string.ht) : getApplicationContext().getText(R.string.hs));
        }

        if (tvWifiSwitch != null) {
            tvWifiSwitch.setText(mode.isWifiOn() ? getApplicationContext().getText(R.string.ht) : getApplicationContext().getText(R.string.hs));
        }

        // Overrides the title from getTitleRes with the mode's own name.
        getTitleView().setText(mode.getName());


    }

    private CharSequence getStatusText() {
        String text = "";
        // States 0, 1 and 2 map to hs, ht and ho, the on/off pair plus a third choice; any other
        // value leaves the text empty.
        switch (mode.getBigLightState()) {
            case 0:
                text = getApplicationContext().getString(R.string.hs);
                break;
            case 1:
                text = getApplicationContext().getString(R.string.ht);
                break;
            case 2:
                text = getApplicationContext().getString(R.string.ho);
                break;
            default:
                break;
        }
        return text;
    }

    private CharSequence getDurationText() {
        // Appends a literal "s", e.g. a duration of 30 gives "30s".
        return mode.getDuration() + "s";
    }

    private CharSequence getPercentText() {
        String text = "";
        //格式化字符串
        int percnet = mode.getPercent();
        try {
            // The percent sign is added here and the result fills the hr template, e.g. 20 becomes
            // "20%"; if the template's placeholders do not match, the exception is logged and an
            // empty string is shown.
            text = String.format(getApplicationContext().getString(R.string.hr), percnet + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    private CharSequence getTimeText() {
        int ts = mode.getTimeout();
        String text;

        // -1 selects the fixed hn text instead of a count.
        if (ts == -1) {
            text = getApplicationContext().getString(R.string.hn);
        } else {
            // Integer division by 60 truncates: 90 gives 1 and uses hl, 150 gives 2 and uses hm,
            // and anything under 60 gives 0, which also goes to hm.
            int hour = ts / 60;
            if (hour == 1) {
                text = String.format(getApplicationContext().getString(R.string.hl), String.valueOf(hour));
            } else {
                text = String.format(getApplicationContext().getString(R.string.hm), String.valueOf(hour));
            }
        }
        return text;
    }

    private CharSequence getTypeText() {
        String text = "";
        // Same 0/1/2 mapping as getStatusText, applied to the mobile-forbid state.
        switch (mode.getMobileForbidState()) {
            case 0:
                text = getApplicationContext().getString(R.string.hs);
                break;
            case 1:
                text = getApplicationContext().getString(R.string.ht);
                break;
            case 2:
                text = getApplicationContext().getString(R.string.ho);
                break;
            default:
                break;
        }
        return text;
    }

    @Override
    protected int getTitleRes() {
        return R.string.qu;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_power_save_mode_update;
    }

    @Override
    protected int getLabelRes() {
        return -1;
    }

    @Override
    protected String getFallbackLabel() {
        return "";
    }
}
