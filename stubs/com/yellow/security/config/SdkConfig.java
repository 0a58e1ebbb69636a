package com.yellow.security.config;

/** Stand-in for the security-scan SDK's switch; it only keeps the flag. */
public class SdkConfig {

    private static boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
