/*
 * Fills its views once in onCreate from the charge config and the downloaded GIF. A receiver, held
 * for the activity's whole life, then keeps the battery text current. One showBattery handles both
 * the sticky intent returned at registration and every later battery broadcast, so the text is set
 * before the first update arrives.
 */
package com.google.android.gms.fc.sdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.fc.R;
import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.sdk.config.ChargeConfigBean;
import com.google.android.gms.fc.sdk.task.GiftResDownloadTask;

import java.io.File;

/**
 * The charging screen, shown over the lock screen: battery level and charging state, kept up to
 * date, with the config's title and icon (the downloaded GIF when there is one) where the config
 * shows them. Settings sends GO_SETTINGS to the host app; close finishes.
 */
public class PbChargingActivity extends Activity implements View.OnClickListener {
    /**
     * Sent with setPackage, so only receivers in this same package get it.
     */
    public static final String ACTION_GO_SETTINGS = "com.google.android.gms.fc.action.GO_SETTINGS";

    private TextView levelView;
    private TextView stateView;

    /**
     * Registered in onCreate and unregistered in onDestroy; each battery change redraws the level
     * and the state.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBattery(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear over the lock screen without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.fc_charging);
        levelView = (TextView) findViewById(R.id.fc_level);
        stateView = (TextView) findViewById(R.id.fc_state);
        findViewById(R.id.fc_settings).setOnClickListener(this);
        findViewById(R.id.fc_close).setOnClickListener(this);

        ChargeConfigBean.UiBean ui = FastChargeManager.getChargeConfig(this).getUi();
        TextView titleView = (TextView) findViewById(R.id.fc_title);
        titleView.setVisibility(ui.isTitleVisiable() ? View.VISIBLE : View.GONE);
        // An empty config title keeps the layout's own text; visibility is applied whatever the
        // text.
        if (!TextUtils.isEmpty(ui.getTitle())) {
            titleView.setText(ui.getTitle());
        }
        ImageView iconView = (ImageView) findViewById(R.id.fc_icon);
        iconView.setVisibility(ui.isIconVisiable() ? View.VISIBLE : View.GONE);
        File gift = new File(getFilesDir(), GiftResDownloadTask.GIFT_FILE);
        // A missing or undecodable file leaves the layout's image in place.
        Bitmap bitmap = gift.exists() ? BitmapFactory.decodeFile(gift.getPath()) : null;
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        }

        // registerReceiver returns the current sticky battery intent, which fills the views at
        // once; it can be null, and showBattery then does nothing.
        showBattery(registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private void showBattery(Intent battery) {
        if (battery == null) {
            return;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Percent of scale in integer math: level 3 with scale 4 gives 300 / 4 = 75; a scale of 0
        // or below is taken as 100, so there is never a division by zero.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
        levelView.setText(getString(R.string.fc_level, level));
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Full is checked before plugged, so a full battery on the charger reads full; otherwise
        // any plug type reads charging.
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            stateView.setText(R.string.fc_full);
        } else if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            stateView.setText(R.string.fc_charging);
        } else {
            stateView.setText(R.string.fc_not_charging);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fc_settings) {
            // addressed to this app, so that its manifest receiver gets it on Android 8+ too
            sendBroadcast(new Intent(ACTION_GO_SETTINGS).setPackage(getPackageName()));
        }
        // Close and settings both end the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
