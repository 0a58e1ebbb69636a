/*
 * Each call fetches the ChargePrefs singleton and writes one setting: the user switch, its
 * default, or whether FcLog logs; nothing is started or stopped here.
 */
package com.google.android.gms.fc.sdk;

import android.content.Context;

import com.google.android.gms.fc.core.state.ChargePrefs;

/**
 * The charging-screen SDK's calls for the host app.
 */
public class FastCharge {
    public static void setUserSwitchEnable(Context context, boolean enable) {
        // Every call from here passes false as the second argument.
        ChargePrefs.getInstance(context).setUserSwitchEnable(enable, false);
    }

    public static void setDefaultUserSwitchEnable(Context context, boolean enable) {
        ChargePrefs.getInstance(context).setDefaultUserSwitchEnable(enable);
    }

    public static void setLogAble(Context context, boolean loggable) {
        ChargePrefs.getInstance(context).setLoggable(loggable);
    }
}
