/*
 * Shows a first-run screen where the start button works only while the agreement box is ticked,
 * and where the user picks which optional features to turn on. onCreate turns the fast-charge
 * default off, binds the views, and shows or hides each feature row according to the config's
 * visibility flags. Pressing start copies each checkbox state to its feature's switch, records the
 * agreement, logs the choices and replaces this screen with MainActivity. Tapping the terms text
 * opens the terms screen instead.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cleaner.CleanerSwitch;
import com.google.android.gms.fc.sdk.FastCharge;
import com.elneren.maxlibrary.SdkInitializer;

import mobi.rendalia.defender.lib.DefenderSDK;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.util.FormatUtil;
import mobi.lorbevik.battery.util.PrefsUtil;

/**
 * 引导页.
 */

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its look and enabled state follow agreeBox through the listener set in onCreate.
     */
    private Button startButton;
    private TextView termsText;

    private CheckBox agreeBox;
    private CheckBox standbyBox;
    private CheckBox fastChargeBox;
    private CheckBox cleanBox;
    private CheckBox coverBox;

    private LinearLayout fastChargeLayout;
    private LinearLayout cleanLayout;
    private LinearLayout standbyLayout;
    private LinearLayout fastScanLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Writes only the FastCharge default, so it does not depend on initViews having run; the
        // user's real choice is applied later from fastChargeBox when start is pressed.
        setDefaultFastChargeSwitch(false);
        initViews();

        // The listener fires only when the checked state changes, so before the first toggle the
        // button keeps whatever look and enabled state the layout gives it.
        agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    startButton.setBackgroundResource(R.drawable.am);
                } else {
                    startButton.setBackgroundResource(R.drawable.ak);
                }
                startButton.setEnabled(isChecked);
            }
        });
        // These flags only hide rows; a hidden row's checkbox still exists, and its state is still
        // applied when start is pressed.
        boolean fastCharge = AppConfig.getConfig(MyApp.getAppContext()).getIfShow().isFastCharge();
        boolean autoClean = AppConfig.getConfig(MyApp.getAppContext()).getIfShow().isAutoClean();
        boolean standbyGuardian = AppConfig.getConfig(MyApp.getAppContext()).getIfShow().isStandbyGuardian();

        // This row goes with coverBox, whose state is passed to SdkInitializer.setFunctionEnabled
        // when start is pressed.
        if (AppConfig.getConfig(MyApp.getAppContext()).getIfShow().isFastScan()) {
            fastScanLayout.setVisibility(View.VISIBLE);
        } else {
            fastScanLayout.setVisibility(View.GONE);
        }

        if (fastCharge) {
            fastChargeLayout.setVisibility(View.VISIBLE);
        } else {
            fastChargeLayout.setVisibility(View.GONE);
        }
        if (autoClean) {
            cleanLayout.setVisibility(View.VISIBLE);
        } else {
            cleanLayout.setVisibility(View.GONE);
        }
        if (standbyGuardian) {
            standbyLayout.setVisibility(View.VISIBLE);
        } else {
            standbyLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        agreeBox = (CheckBox) findViewById(R.id.ha);

        standbyBox = (CheckBox) findViewById(R.id.h8);
        fastChargeBox = (CheckBox) findViewById(R.id.h2);
        cleanBox = (CheckBox) findViewById(R.id.h5);
        coverBox = (CheckBox) findViewById(R.id.gz);

        termsText = (TextView) findViewById(R.id.hb);
        startButton = (Button) findViewById(R.id.h_);

        fastChargeLayout = (LinearLayout) findViewById(R.id.gy);
        cleanLayout = (LinearLayout) findViewById(R.id.h1);
        standbyLayout = (LinearLayout) findViewById(R.id.h4);
        fastScanLayout = (LinearLayout) findViewById(R.id.gx);

        termsText.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.hb:
                intent.setClass(GuideActivity.this, TermsAndPrivacyActivity.class);
                startActivity(intent);
                break;
            case R.id.h_:
                // The states are read at click time, including boxes in hidden rows, so a hidden
                // box passes on whatever state the layout gave it.
                boolean standbySwitch = standbyBox.isChecked();
                boolean fastChargeSwitch = fastChargeBox.isChecked();
                boolean cleanSwitch = cleanBox.isChecked();
                boolean fastScanSwitch = coverBox.isChecked();
                FastCharge.setUserSwitchEnable(this, fastChargeSwitch);
                DefenderSDK.setDefenderSwitch(this, standbySwitch);
                CleanerSwitch.setEnabled(cleanSwitch);
                SdkInitializer.setFunctionEnabled(this, fastScanSwitch);
                // Agreement is recorded twice: under access_user_agreement in preferences and
                // through FormatUtil.markAgreed.
                PrefsUtil.putBoolean(this, "access_user_agreement", true);
                logCheckBoxStates();
                FormatUtil.markAgreed(MyApp.getAppContext());
                intent.setClass(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                // Removes the guide so that Back from MainActivity does not return to it.
                finish();

                break;
            default:
                break;
        }
    }

    /**
     * Writes through the application context rather than through this activity.
     */
    public void setDefaultFastChargeSwitch(boolean on) {
        FastCharge.setDefaultUserSwitchEnable(MyApp.getAppContext(), on);
    }

    /**
     * Sends one click event and then one open or close event for each of the four feature boxes,
     * read at the moment their switches were set.
     */
    private void logCheckBoxStates() {
        EventReporter.logEvent("SplashCheckBoxNowOpenClick", null, null);
        EventReporter.logEvent("SplashCheckBoxFastCharge", fastChargeBox.isChecked() ? "open" : "close", null);
        EventReporter.logEvent("SplashCheckBoxCover", coverBox.isChecked() ? "open" : "close", null);
        EventReporter.logEvent("SplashCheckBoxClean", cleanBox.isChecked() ? "open" : "close", null);
        EventReporter.logEvent("SplashCheckBoxStandby", standbyBox.isChecked() ? "open" : "close", null);
    }

}
