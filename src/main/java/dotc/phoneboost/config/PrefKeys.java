/*
 * Holds the tag string that PhoneBoostLauncher.init stores for shared use.
 */
package dotc.phoneboost.config;

public class PrefKeys {
    public static String tag;
}
