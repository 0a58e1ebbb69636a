package com.yellow.security;

/**
 * Stand-in for the security-scan SDK's trusted list: the engine trusts the app that hosts it, so
 * the host never shows among the apps it reports.
 */
public class WhiteListManager {

    private static final WhiteListManager instance = new WhiteListManager();

    public static WhiteListManager getInstance() {
        return instance;
    }

    public boolean isWhiteListed(String packageName) {
        SecurityEngine engine = SecurityEngine.getInstance();
        return engine != null && engine.getContext().getPackageName().equals(packageName);
    }
}
