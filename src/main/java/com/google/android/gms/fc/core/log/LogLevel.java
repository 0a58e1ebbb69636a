package com.google.android.gms.fc.core.log;

/** Which SDK events are sent: the main ones only, or all. */
public enum LogLevel {
    MAIN,
    ALL
}
