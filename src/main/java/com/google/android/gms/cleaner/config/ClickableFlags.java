package com.google.android.gms.cleaner.config;

/** Bit flags telling when the click area takes clicks. */
public class ClickableFlags {
    public static final int ENABLED_DURING_ENTER = 1;
    public static final int DISABLED_AFTER_ENTER = 2;
}
