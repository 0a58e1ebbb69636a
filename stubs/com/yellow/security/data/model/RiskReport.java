package com.yellow.security.data.model;

import java.util.List;

/** Stand-in for the security-scan SDK's risk types: the device level and a permission's risk. */
public class RiskReport {

    public enum Level {
        DANGER, RISK, OPTIMIZABLE, SAFETY
    }

    /** type 3 is dangerous, 2 suspicious. */
    public static class RiskItem {
        public int type;
        public String name;
        public List<RiskDetail> details;
    }

    public static class RiskDetail {
        public String description;
    }
}
