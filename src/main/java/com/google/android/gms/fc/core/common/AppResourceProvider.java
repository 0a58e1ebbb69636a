package com.google.android.gms.fc.core.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device and package facts the config request names.
 */
public class AppResourceProvider {
    private static AppResourceProvider instance;
    private final Context context;

    private AppResourceProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppResourceProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AppResourceProvider(context);
        }
        return instance;
    }

    public int getPackageVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Empty without the phone permission. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceId() {
        try {
            return telephony().getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            return Build.VERSION.SDK_INT >= 26 ? telephony().getImei() : telephony().getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
