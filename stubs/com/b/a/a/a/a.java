/*
 * Stand-in for the outside region/channel gate that the standby module asks whether it is
 * blocked here. It blocks nowhere.
 */
package com.b.a.a.a;

import android.content.Context;

public class a {
    /** True when the module is blocked in this region or channel. */
    public static boolean a(Context context) {
        return false;
    }
}
