package com.google.android.gms.fc.core.config.jsonbean;

import com.google.android.gms.fc.core.annotation.NotProguard;

/**
 * What the host app hands the SDK: the config server's address and its publisher id.
 */
public class FcSdkConfig implements NotProguard {
    private String configDomain;
    private String pubid;

    public FcSdkConfig(String configDomain, String pubid) {
        this.configDomain = configDomain;
        this.pubid = pubid;
    }

    public String getConfigDomain() {
        return configDomain;
    }

    public String getPubid() {
        return pubid;
    }
}
