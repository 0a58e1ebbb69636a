/*
 * Supplies the fallback priority list as a one-entry list, built fresh on each call, so a caller
 * may change its copy without affecting later calls.
 */
package mobi.rendalia.defender.lib.config;

import java.util.ArrayList;

/**
 * Built-in rules, used until the config server sends its own.
 */
public class DefenderConfig {

    /**
     * The package-name parts of the apps that carry this module, highest priority first. Only
     * this app is known here, so no other app outranks it until the server sends a list.
     */
    public static ArrayList<String> getDefaultPriority() {
        ArrayList<String> list = new ArrayList<>();
        list.add("mobi.lorbevik.battery");
        return list;
    }
}
