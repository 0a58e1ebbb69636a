/*
 * Binds three check boxes to their stored settings and three rows to other screens. onCreate first
 * finds the rows and the NotificationCreateManager. refreshStatus then sets the boxes from stored
 * state, and only afterwards does bindListeners attach the change listeners, so the initial
 * setChecked calls do not write the values back. After that each box writes straight through: the
 * two notification boxes to the manager, and the auto-clean box to CleanerSwitch, whose state is
 * read back through CleanerPrefs on the next start.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.android.gms.cleaner.CleanerSwitch;
import com.google.android.gms.cleaner.prefs.CleanerPrefs;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;

/**
 * Settings screen with the two notification toggles, the cleaner overlay's auto-clean switch and
 * links to the whitelist, language and agreement screens.
 */
public class SettingActivity extends ToolbarActivity  implements View.OnClickListener {

    private RelativeLayout languageLayout;
    private RelativeLayout agreementLayout;
    private NotificationCreateManager notificationManager;
    private RelativeLayout whiteListLayout;

    // find view
    private CheckBox findNormalCheckBox() {
        // The check boxes are looked up by id on every call instead of being cached in fields.
        return (CheckBox) findViewById(R.id.kq);
    }

    private CheckBox findResidentCheckBox() {
        return (CheckBox) findViewById(R.id.kt);
    }

    private CheckBox findAutoCleanCheckBox() {
        return (CheckBox) findViewById(R.id.setting_auto_clean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        initViews();
        initNotificationManager();
        refreshStatus();
        bindListeners();
    }

    @Override
    protected int getTitleRes() {
        return R.string.qk;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setting;
    }
    private void initNotificationManager() {
        this.notificationManager = NotificationCreateManager.getInstance();
    }

    private void refreshStatus() {
        // The manager is queried twice for each setting: once for the box and once for the daily
        // status event.
        findNormalCheckBox().setChecked(this.notificationManager.isAllowPopNormalNotification());
        // Goes through logEventOncePerDay, with the status text "on" or "off".
        EventReporter.logEventOncePerDay("SettingNotifactionStatus", statusText(this.notificationManager.isAllowPopNormalNotification()),null);

        findResidentCheckBox().setChecked(this.notificationManager.isAllowPopResidentNotification());
        EventReporter.logEventOncePerDay("SettingStateBarStatus", statusText(this.notificationManager.isAllowPopResidentNotification()),null);
        // Auto-clean is read from CleanerPrefs but written through CleanerSwitch in bindListeners.
        findAutoCleanCheckBox().setChecked(CleanerPrefs.isEnabled(this));

    }

    private String statusText(boolean b) {
        return b?"on":"off";
    }

    /**
     * The three row fields must already be set by initViews, which onCreate runs earlier.
     */
    private void bindListeners() {
        languageLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        whiteListLayout.setOnClickListener(this);
        findNormalCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingActivity.this.notificationManager.setAllowPopNormalNotification(SettingActivity.this, isChecked);
            }
        });

        findResidentCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingActivity.this.notificationManager.setAllowPopResidentNotification(SettingActivity.this, isChecked);
            }
        });

        findAutoCleanCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                CleanerSwitch.setEnabled(isChecked);
            }
        });
    }

    private void initViews() {
        languageLayout = (RelativeLayout) findViewById(R.id.kw);
        agreementLayout = (RelativeLayout) findViewById(R.id.ky);
        whiteListLayout = (RelativeLayout) findViewById(R.id.ku);
    }

    private void initToolbar() {
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One intent object is reused for the whitelist and agreement rows, while the language row
        // builds its own; clicks from any other view start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ku:
                EventReporter.logEvent("SettingWhiteListClick","",null);
                intent.setClass(this , WhiteListSaveActivity.class);
                startActivity(intent);
                break;
            case R.id.kw:
                EventReporter.logEvent("SettingLanguageClick","",null);
                startActivity(new Intent(this, LanguageSettingActivity.class));
                break;
            case R.id.ky:
                EventReporter.logEvent("SettingUserAgreementClick","",null);
                intent.setClass(this ,TermsAndPrivacyActivity.class);
                startActivity(intent);
                break;
        }
    }
}
