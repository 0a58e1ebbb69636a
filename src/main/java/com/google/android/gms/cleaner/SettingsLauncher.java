package com.google.android.gms.cleaner;

import android.content.Context;
import android.content.Intent;

/** Opens the app's settings screen from the overlay. */
public class SettingsLauncher {
    static final String SETTINGS_ACTIVITY = "mobi.lorbevik.battery.activity.SettingActivity";

    public static void open(Context context) {
        Intent intent = new Intent().setClassName(context, SETTINGS_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
