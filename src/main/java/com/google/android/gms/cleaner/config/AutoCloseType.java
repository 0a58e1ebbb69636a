package com.google.android.gms.cleaner.config;

/** Bit flags of the auto-close setting. */
public class AutoCloseType {
    public static final int ENABLED = 1;
}
