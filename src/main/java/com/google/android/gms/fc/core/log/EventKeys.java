package com.google.android.gms.fc.core.log;

/** Names of the SDK's analytics events. */
public class EventKeys {
    public static final String downloadConfig = "downloadConfig";
    public static final String showFileLockNotLimit = "showFileLockNotLimit";
    public static final String currentConfigVersion = "currentConfigVersion";
    public static final String configUpgrade = "configUpgrade";
    public static final String enforceOpen1 = "enforceOpen1";
}
