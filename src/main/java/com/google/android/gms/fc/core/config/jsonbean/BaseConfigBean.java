package com.google.android.gms.fc.core.config.jsonbean;

import com.google.android.gms.fc.core.annotation.NotProguard;

/**
 * A config file's common part: a config is valid only with a non-empty version.
 */
public class BaseConfigBean implements NotProguard {
    private String version;

    public String getVersion() {
        return version;
    }
}
