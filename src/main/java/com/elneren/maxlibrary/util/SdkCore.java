package com.elneren.maxlibrary.util;

import com.elneren.maxlibrary.config.RemoteConfig;

import org.json.JSONObject;

/**
 * The SDK's hub: unwraps the config server's answers and passes configs, requests, errors and
 * events on to the listener the host app registered.
 */
public class SdkCore {
    /** The SDK's module on the config server. */
    public static final String MODULE_ID = "3100";
    private static final SdkCore instance = new SdkCore();
    private volatile ConfigListener listener;

    /** What the host app hears from the SDK. */
    public interface ConfigListener {
        void onConfigLoaded(RemoteConfig config, boolean fromRemote);

        void onEvent(String event);
    }

    public static SdkCore getInstance() {
        return instance;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public void onConfigLoaded(RemoteConfig config, boolean fromRemote) {
        SdkLogger.log("SdkCore", "config loaded, remote " + fromRemote + ": " + config);
        ConfigListener l = listener;
        if (l != null) {
            l.onConfigLoaded(config, fromRemote);
        }
    }

    public void onConfigRequest(String url) {
        SdkLogger.log("SdkCore", "config request " + url);
    }

    public void onConfigError(Exception error) {
        SdkLogger.log("SdkCore", "config error " + error);
    }

    public void trackEvent(String event) {
        ConfigListener l = listener;
        if (l != null) {
            l.onEvent(event);
        }
    }

    /**
     * The config in a server answer ({"code":0,"content":"{...}"}); null when the server has
     * nothing newer (102) or the answer is broken. A plain config (a local file) is taken as is.
     */
    public JSONObject extractConfig(JSONObject json) {
        if (json == null || !json.has("code")) {
            return json;
        }
        try {
            return json.optInt("code", -1) == 0 ? new JSONObject(json.getString("content")) : null;
        } catch (Exception e) {
            onConfigError(e);
            return null;
        }
    }
}
