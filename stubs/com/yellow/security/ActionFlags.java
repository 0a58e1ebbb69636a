package com.yellow.security;

/** Stand-in for the security-scan SDK's flags on an app. */
public class ActionFlags {

    public enum IgnoreFlag {
        IGNORED, VIRUS, RISK
    }

    public enum SelectFlag {
        SELECTED, UNSELECTED
    }
}
