package com.google.android.gms.fc.core.config.jsonbean;

import com.google.android.gms.fc.core.annotation.NotProguard;

/**
 * The charging-screen config's common part: analytics settings and the enforce count.
 */
public class BaseChargeConfigBean extends BaseConfigBean {
    private String eid;
    /** 1: main events only; otherwise all events. */
    private int analytics_level;
    private Charge charge;

    public String getEid() {
        return eid;
    }

    public int getAnalytics_level() {
        return analytics_level;
    }

    public Charge getCharge() {
        if (charge == null) {
            charge = new Charge();
        }
        return charge;
    }

    public static class Charge implements NotProguard {
        /** Raised by the server to switch the charging screen back on. */
        private int enforceCount;

        public int getEnforceCount() {
            return enforceCount;
        }
    }
}
